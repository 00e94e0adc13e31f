/*
 * Checks MainActivity's storage-access flow with Robolectric. With the all-files app op reset,
 * startup launches the system settings screen for this package under request code 501. A style
 * whose background is a file picture then raises an alert. Once the permission is granted and the
 * result is delivered, the same style change puts a bitmap on the main layout. The picture helpers
 * write small one-colour PNGs, and StyleTest reuses them.
 */
package rgv.project.bible;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 17: storage access is asked at start; without it a picture background is refused. */
public class StorageAccessTest extends AppTestBase {

    static File picture(File file) throws Exception {
        return picture(file, 40, 60);
    }

    /**
     * Draws a bitmap of the given size filled with one colour and writes it as PNG, a lossless
     * format, so the quality argument has no effect. Parent folders are made first so a file under
     * a new folder can be written. Returns the same file so callers can pass it on as a path or
     * Uri.
     */
    static File picture(File file, int width, int height) throws Exception {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF336699);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void startAsksForAllFilesAccessAndPictureBackgroundNeedsIt() throws Exception {
        // The host grants all-files access unless told otherwise; a new install has none.
        android.content.Context app = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) app.getSystemService(android.content.Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid, app.getPackageName(),
                AppOpsManager.MODE_DEFAULT);
        // The mode has to be reset before start(), because the request is expected to be the first
        // activity started for a result.
        start();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, asked.intent.getAction());
        assertEquals("package:rgv.project.bible", asked.intent.getDataString());
        assertEquals(501, asked.requestCode);

        // Setting galleryUri directly and firing a style change stands in for choosing a picture
        // background, before any permission exists.
        activity.webViewStyle.galleryUri = picture(new File(storage(), "sky.png")).getPath();
        activity.webViewStyle.onStyleChangeListener.StyleChange("Default");
        idle();
        assertEquals("No permission to read the storage", alert());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        // The grant is made before the result arrives, and the result reuses the captured intent
        // so its request code 501 reaches the activity.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
        idle();
        assertEquals("permission granted", alert());
        activity.webViewStyle.onStyleChangeListener.StyleChange("Default");
        idle();
        assertTrue(activity.mainLayout.getBackground() instanceof BitmapDrawable);
    }
}
