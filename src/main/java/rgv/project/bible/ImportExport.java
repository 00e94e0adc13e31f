/*
 * Backs up and restores the app's data: preferences, the database files, style background images
 * and module folders kept under the external files directory. exportAll writes everything into one
 * folder as preferences.txt, fixed .db file names, .jpg images and one subfolder per module, and
 * importAll reads the same layout back. Import restores the databases before the modules, because
 * the restored module table is what says which saved folders to copy back and where. The private
 * helpers do all file work through copyFile and copyDir.
 */
package rgv.project.bible;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.FileUtils;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import rgv.project.bible.base.BaseBookMark;
import rgv.project.bible.base.BaseBooks;
import rgv.project.bible.base.BaseCustom;
import rgv.project.bible.base.BaseFind;
import rgv.project.bible.base.BaseHist;
import rgv.project.bible.base.BaseMarks;
import rgv.project.bible.base.BaseModules;
import rgv.project.bible.base.BaseNotes;
import rgv.project.bible.base.BaseParts;
import rgv.project.bible.base.BaseSearchHist;
import rgv.project.bible.base.BaseWebViewStyle;
import rgv.project.bible.dialogs.BackgrImageCrop;

public class ImportExport {
    /**
     * pathto may lack a trailing slash; one is added so file names can be appended directly.
     */
    public static void exportAll(Context c,String pathto){
        if (!pathto.endsWith("/"))
            pathto+="/";
        //export настроек
        exportPref(PreferenceManager.getDefaultSharedPreferences(c),pathto+"preferences.txt");
        // Each database is copied from the app's database path under its TableName to the given
        // file name; a database that does not exist yet is skipped.
        exportBase(c,new BaseBookMark(c),pathto+"bookmark.db");
        exportBase(c,new BaseFind(c),pathto+"find.db");
        exportBase(c,new BaseHist(c),pathto+"hist.db");
        exportBase(c,new BaseMarks(c),pathto+"marks.db");
        exportBase(c,new BaseModules(c),pathto+"modules.db");
        exportBase(c,new BaseNotes(c),pathto+"notes.db");
        exportBase(c,new BaseParts(c),pathto+"parts.db");
        exportBase(c,new BaseBooks(c),pathto+"books.db");
        exportBase(c,new BaseSearchHist(c),pathto+"searchhist.db");
        exportBase(c,new BaseWebViewStyle(c),pathto+"webviewstyle.db");

        //export файлов со стилями
        String[] stls = WebViewStyle.getStyle().getBaseStyle().readStyleNames();
        for(String s:stls){
            File f = new File(c.getFilesDir(), BackgrImageCrop.getValidFileName(s)+".jpg");
            if (f.exists()){
                File ft = new File(pathto, BackgrImageCrop.getValidFileName(s)+".jpg");
                try {
                    copyFile(f,ft);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // export модулей
        BaseModules baseModules = new BaseModules(c);
        ModuleList modules = new ModuleList();
        if (baseModules.readModules(modules)){
            // The external files directory is created if missing so its absolute path can serve as
            // the prefix that marks modules stored there.
            File dir = c.getExternalFilesDir(null);
            if (!dir.exists())
                dir.mkdirs();
            String extModulesPath = dir.getAbsolutePath();
            if (!extModulesPath.endsWith("/"))
                extModulesPath+="/";
            File pathToFile;
            for (Module m:modules){
                // Only modules under that prefix are copied, each into pathto under its folder
                // name, so a module at <ext>/kjv goes to pathto/kjv; modules stored elsewhere,
                // such as in assets, stay out of the backup.
                if (m.path.startsWith(extModulesPath)){
                    pathToFile = new File(m.path);
                    File pathFileTo = new File(pathto,pathToFile.getName());
                    copyDir(pathToFile,pathFileTo);
                }
            }
        }
    }

    /**
     * pathfrom must end with a slash, since file names are appended to it directly; it is read in
     * the layout that exportAll writes.
     */
    public static void importAll(Context c,String pathfrom){
        //из настроек
        importPref(pathfrom+"preferences.txt",PreferenceManager.getDefaultSharedPreferences(c));
        // Each database file present in the backup replaces the app's current one; a missing file
        // leaves that database untouched.
        importBase(c,new BaseBookMark(c),pathfrom+"bookmark.db");
        importBase(c,new BaseFind(c),pathfrom+"find.db");
        importBase(c,new BaseHist(c),pathfrom+"hist.db");
        importBase(c,new BaseMarks(c),pathfrom+"marks.db");
        importBase(c,new BaseModules(c),pathfrom+"modules.db");
        importBase(c,new BaseNotes(c),pathfrom+"notes.db");
        importBase(c,new BaseParts(c),pathfrom+"parts.db");
        importBase(c,new BaseBooks(c),pathfrom+"books.db");
        importBase(c,new BaseSearchHist(c),pathfrom+"searchhist.db");
        importBase(c,new BaseWebViewStyle(c),pathfrom+"webviewstyle.db");

        // Module folders that exportAll saved go back where the restored module rows point.
        String extModulesPath = c.getExternalFilesDir(null).getAbsolutePath() + "/";
        // Each module row pointing under the external files directory gets its saved folder of the
        // same name copied back to its path, when that folder exists in the backup.
        ModuleList modules = new ModuleList();
        if (new BaseModules(c).readModules(modules)){
            for (Module m:modules){
                File saved = new File(pathfrom, new File(m.path).getName());
                if (m.path.startsWith(extModulesPath) && saved.isDirectory())
                    copyDir(saved, new File(m.path));
            }
        }

        //из файлов
        File d = new File(pathfrom);
        // Every .jpg in the folder, matched case-insensitively, is copied into the internal files
        // directory under the same name, where exportAll took the style images from.
        File[] files = d.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.toLowerCase().endsWith(".jpg");
            }
        });
        // listFiles gives null when pathfrom is not a readable directory; by then the preferences,
        // databases and modules have already been handled.
        if (files == null)
            return;
        for (File f:files){
            File newImgFile = new File(c.getFilesDir(), f.getName());
            copyFile(f,newImgFile);
        }
    }

    /**
     * Replaces the app's database file named TableName with the backup copy at pathfrom.
     */
    private static void importBase(Context ctx,BaseCustom base,String pathfrom){
        File f = new File(pathfrom);
        if (!f.exists()) {
            Log.v("BACKUP","source "+pathfrom+" not exists");
            return;
        }
        File oldf = ctx.getDatabasePath(base.TableName);
        base.reset();
        // If the old file cannot be deleted, this database's import stops and the old file stays.
        if (oldf.exists()){
            if (!oldf.delete()){
                Log.v("BACKUP","can not delete dest exists file "+oldf+".db");
                return;
            }
        }
        try {
            copyFile(f,oldf);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the database file to pathto, creating the target first; when the target cannot be
     * created nothing is copied.
     */
    private static void exportBase(Context ctx,BaseCustom base,String pathto){
        File f = ctx.getDatabasePath(base.TableName);
        if (!f.exists())
            return;
        base.reset();
        File fto = new File(pathto);
        boolean succes = true;
        try {
            if (!fto.exists())
                succes = fto.createNewFile();
            if (succes){
                copyFile(f,fto);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // If creating the target throws, any target file left behind is deleted.
            if (fto.exists())
                fto.delete();
        }
    }

    /**
     * Writes every preference as one line key,type,value, where type is the simple class name of
     * the value; for example an int 5 under key size becomes size,Integer,5. An existing file is
     * deleted first, and if that delete fails nothing is written.
     */
    private static void exportPref(SharedPreferences pref,String pathto){
        File f = new File(pathto);
        boolean succes = true;
        try {
            if (!f.exists())
                succes = true;
            else
                succes = f.delete();
            if (succes) {
                FileWriter fwrite = new FileWriter(f);
                PrintWriter pwrite = new PrintWriter(fwrite);
                Map<String,?> prefMap = pref.getAll();
                Set<? extends Map.Entry<String, ?>> s = prefMap.entrySet();
                Iterator<? extends Map.Entry<String, ?>> it = s.iterator();
                String key;
                String type;
                while (it.hasNext()){
                    Map.Entry<String, ?> entry = it.next();
                    key = entry.getKey();
                    type = entry.getValue().getClass().toString();
                    // Class.toString gives "class java.lang.Integer"; keeping the text after the
                    // last dot leaves "Integer".
                    type = type.substring(type.lastIndexOf(".") + 1);
                    pwrite.println(key+","+type+","+entry.getValue().toString());
                }
                pwrite.close();
                fwrite.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads lines in the format exportPref writes and puts each value back with the setter for its
     * type.
     */
    private static void importPref(String pathfrom, SharedPreferences pref){
        Log.v("ERROR","import pref from "+pathfrom);
        File f = new File(pathfrom);
        if (!f.exists()) return;
        SharedPreferences.Editor editor = pref.edit();
        BufferedReader r;
        try {
            r = new BufferedReader(new FileReader(f));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            String line;
            String[] arr;
            String key;
            String type;
            while ((line = r.readLine())!=null){
                // The limit of 3 keeps commas inside the value, so "title,String,a,b" stores
                // "a,b".
                arr = line.split(",", 3);
                key = arr[0];
                type = arr[1];
                // Types other than Integer, Boolean, Long and Float are put back as strings.
                if (type.equals("Integer"))
                    editor.putInt(key,Integer.parseInt(arr[2]));
                else if (type.equals("Boolean"))
                    editor.putBoolean(key,Boolean.parseBoolean(arr[2]));
                else if (type.equals("Long"))
                    editor.putLong(key,Long.parseLong(arr[2]));
                else if (type.equals("Float"))
                    editor.putFloat(key,Float.parseFloat(arr[2]));
                else
                    editor.putString(key,arr[2]);
            }
            r.close();
        } catch (Exception e) {
            // A line that fails to parse, such as one with no comma or a bad number, ends the
            // import before apply, so none of the values read are saved.
            e.printStackTrace();
            try {
                r.close();
            } catch (Exception e2) {
                Log.v("ERROR",e2.getMessage());
            }
            return;
        }
        Log.v("ERROR","close all buffers");
        // apply saves all collected values together and writes them to disk in the background.
        editor.apply();
    }

    /**
     * копирование файла
     * @param from что
     * @param to куда
     */
    static boolean copyFile(File from,File to){
        // Any existing target is deleted before copying; the try-with-resources closes both
        // streams even when the copy fails.
        if (to.exists()) {
            to.delete();
        }
        boolean succes = true;
        try {
            try (FileInputStream in = new FileInputStream(from); FileOutputStream out = new FileOutputStream(to)) {
                FileUtils.copy(in, out);
            }
        } catch (Exception e) {
            // Errors are logged and reported as false instead of thrown, so callers get a result
            // rather than an exception.
            succes = false;
            Log.d("BACKUP", "Error copying file: "+e.getMessage());
        }
        return succes;
    }

    /**
     * копирование директории
     * @param from откуда
     * @param to куда
     * @return успешность
     */
    private static boolean copyDirectory(String from, String to){
        // Copies the folder into a subfolder of to with the same name: from a/b and to c give c/b.
        File f = new File(from);
        return copyDir(f,new File(to,f.getName()));
    }

    /**
     * Recursively mirrors from into to, creating directories as needed. For a directory the result
     * is that of the last child copied, or false when it has no children; for a file it is
     * copyFile's result.
     */
    private static boolean copyDir(File from,File to){
        if (from.isDirectory() && !to.exists()){
            to.mkdirs();
        }
        boolean succes = false;
        if (from.isDirectory()){
            String[] children = from.list();
            for (int i = 0; i < children.length; i++) {
                succes = copyDir(new File(from, children[i]), new File(to, children[i]));
            }
        }else{
            String val;
            // When to is an existing directory the file goes inside it under its own name;
            // otherwise to is the target file itself.
            if (to.isDirectory())
                val = new File(to,from.getName()).getPath();
            else
                val = to.getPath();
            return copyFile(from,new File(val));
        }
        return succes;
    }
}
