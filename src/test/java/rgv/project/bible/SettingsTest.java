/*
 * Checks that changes made in SettingsActivity reach the MainActivity already running, then saves
 * a backup and restores from it. openSettings builds SettingsActivity from the intent the drawer
 * item started, and pref finds preferences on it by key. The backup test grants the storage
 * permission, saves twice into BibleBackup on storage, wipes what was saved and restores it by
 * picking that folder.
 */
package rgv.project.bible;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.WindowManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Comparator;

import rgv.project.bible.base.BaseBookMark;
import rgv.project.bible.base.BaseModules;
import rgv.project.bible.preferences.SettingsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 14 and 15: the preference screen and the backup. */
public class SettingsTest extends AppTestBase {
    /**
     * Set by openSettings; pref reads from it.
     */
    private SettingsActivity settings;

    @SuppressWarnings("deprecation")
    private Preference pref(String key) {
        return settings.findPreference(key);
    }

    private void openSettings() {
        drawer(R.id.nav_settings);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    @Test
    public void preferencesReachTheRunningReadingScreen() throws Exception {
        start();
        writeNote(3, "note");
        openSettings();

        ((ListPreference) pref("orientation")).setValue("1");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        ((ListPreference) pref("orientation")).setValue("2");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        ((CheckBoxPreference) pref("wakelock")).setChecked(true);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        ((CheckBoxPreference) pref("wakelock")).setChecked(false);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ((CheckBoxPreference) pref("scrlfrombottom")).setChecked(false);
        assertFalse(activity.settings.scrlfrombottom);

        // Leaving the chapter and coming back reloads it, so the page reflects show_note_icon:
        // nverse while on, plain verse once it is unchecked.
        click(R.id.nextbtn);
        click(R.id.prevbtn);
        assertTrue(page().contains("<div class=\"nverse\" id=\"verse_3\">"));
        ((CheckBoxPreference) pref("show_note_icon")).setChecked(false);
        click(R.id.nextbtn);
        click(R.id.prevbtn);
        assertTrue(page().contains("<div class=\"verse\" id=\"verse_3\">"));

        // Volume up does nothing until volume_key_chapter_change is checked.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals("SRT Gen 1", title());
        ((CheckBoxPreference) pref("volume_key_chapter_change")).setChecked(true);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals("SRT Gen 2", title());
    }

    @Test
    public void backupSavesAndRestores() throws Exception {
        start();
        // Setup: one bookmark, a style image Default.jpg in internal files, an added module folder
        // letters and a marker colour, then a direct onStop.
        drawer(R.id.nav_addbookmark);
        File styleImage = write(new File(activity.getFilesDir(), "Default.jpg"), "jpeg");
        File moduleDir = new File(activity.getExternalFilesDir(null), "letters");
        write(new File(moduleDir, "books.json"), String.format(ModulesTest.BOOKS_JSON, "Letters", "LTR"));
        write(new File(moduleDir, "let/ch1.txt"), ModulesTest.CHAPTER);
        Module module = new Module();
        module.loadFromJson(activity, moduleDir.getPath() + "/");
        new BaseModules(activity).addModule(module);
        activity.settings.lastMarkerColor = "rgba(1, 2, 3, 0.5)";
        activity.onStop();
        drawer(R.id.nav_search);
        dialog().cancel();

        openSettings();
        pref("restore_backup").getOnPreferenceClickListener().onPreferenceClick(pref("restore_backup"));
        idle();
        // Row 0 of the chooser saves. It first requests WRITE_EXTERNAL_STORAGE, and the result is
        // answered as granted with request code 3.
        clickRow(items(), 0);
        String[] write = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(write);
        settings.onRequestPermissionsResult(3, write, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        dialog().findViewById(R.id.btnready).performClick();
        idle();
        File backup = new File(storage(), "BibleBackup");
        assertEquals("Backup saved to " + backup + "/", alert());
        for (String name : new String[]{"preferences.txt", "bookmark.db", "modules.db", "webviewstyle.db",
                "Default.jpg", "letters/books.json", "letters/let/ch1.txt"})
            assertTrue(name, new File(backup, name).exists());
        // A second bookmark, on Gen 2, and a second save into the same folder, so the backup holds
        // two bookmarks.
        click(R.id.nextbtn);
        drawer(R.id.nav_addbookmark);
        pref("restore_backup").getOnPreferenceClickListener().onPreferenceClick(pref("restore_backup"));
        idle();
        clickRow(items(), 0);
        dialog().findViewById(R.id.btnready).performClick();
        idle();

        new BaseBookMark(activity).clear();
        styleImage.delete();
        // Files.walk sorted in reverse visits children before their folders, so each folder is
        // empty by the time it is deleted.
        Files.walk(moduleDir.toPath()).sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("lastMarkerColor", "red").commit();
        pref("restore_backup").getOnPreferenceClickListener().onPreferenceClick(pref("restore_backup"));
        idle();
        // Row 1 restores; BibleBackup is found by name in the folder list.
        clickRow(items(), 1);
        android.widget.ListView folders = dialog().findViewById(R.id.lv);
        int i = 0;
        while (!folders.getAdapter().getItem(i).equals("BibleBackup"))
            i++;
        clickRow(folders, i);
        dialog().findViewById(R.id.btnready).performClick();
        idle();
        // Both bookmarks, the image, the module chapter and the saved marker colour come back, and
        // the app asks to be started again.
        assertEquals(2, BaseBookMark.getBookMarks(activity).size());
        assertTrue(styleImage.exists());
        assertTrue(new File(moduleDir, "let/ch1.txt").exists());
        assertEquals("rgba(1, 2, 3, 0.5)",
                PreferenceManager.getDefaultSharedPreferences(activity).getString("lastMarkerColor", null));
        assertEquals("The backup is restored. The app closes now; start it again.", alert());
    }
}
