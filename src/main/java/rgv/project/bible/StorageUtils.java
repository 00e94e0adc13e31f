package rgv.project.bible;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The mounted storage roots: the primary external storage first, then each other volume mounted
 * under /storage.
 */
public class StorageUtils {

    public static class StorageInfo {
        public final String path;

        StorageInfo(String path) {
            this.path = path;
        }
    }

    public static List<StorageInfo> getStorageList() {
        List<StorageInfo> list = new ArrayList<>();
        File primary = Environment.getExternalStorageDirectory();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(primary)))
            list.add(new StorageInfo(primary.getAbsolutePath()));
        File[] volumes = new File("/storage").listFiles();
        if (volumes == null)
            return list;
        for (File volume : volumes) {
            // "emulated" holds the primary storage and "self" links to it.
            String name = volume.getName();
            if (name.equals("emulated") || name.equals("self") || volume.equals(primary))
                continue;
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(volume)))
                list.add(new StorageInfo(volume.getAbsolutePath()));
        }
        return list;
    }
}
