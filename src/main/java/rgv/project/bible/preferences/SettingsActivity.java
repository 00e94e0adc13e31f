/*
 * Hosts the app's preference screen, built from an XML resource, and adds an entry that either
 * saves or restores a backup through a folder picker. Clicking the "restore_backup" preference
 * opens a two-item choice dialog. The choice is stored in savebackup, and write-storage permission
 * is then checked or requested. importExport runs either right away or from the permission
 * callback, and in both cases it reads that stored flag. While the activity is resumed, it
 * forwards every shared-preference change to the listener held by the shared Settings object, when
 * one is set.
 */
package rgv.project.bible.preferences;

import android.Manifest;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;

import rgv.project.bible.ImportExport;
import rgv.project.bible.MessageHelper;
import rgv.project.bible.R;
import rgv.project.bible.Settings;
import rgv.project.bible.dialogs.FileDialog;

public class SettingsActivity extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    private Settings settings;
    /**
     * Keeps the picked item across the asynchronous permission request so that importExport,
     * reached from either path, knows whether to save (true) or restore (false).
     */
    private boolean savebackup;
    /**
     * Only permission results carrying this code lead to importExport.
     */
    private static final int PERMISSION_WRITEMEMORY_REQUEST = 3;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.mainprefs);
        // onSharedPreferenceChanged dereferences this field, so it must be assigned here, before
        // onResume registers the listener.
        this.settings = Settings.getSettings();

        @SuppressWarnings("deprecation") Preference backupdialog =
                findPreference("restore_backup");
        // Returning true from this handler marks the click as handled.
        backupdialog.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                final String[] selectdlg = getResources().getStringArray(R.array.restoreselect);
                AlertDialog.Builder askbackupdlg = new AlertDialog.Builder(SettingsActivity.this)
                        .setTitle(getResources().getString(R.string.restorebackuptitle))
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                askbackupdlg.setCancelable(true);
                askbackupdlg.setItems(selectdlg,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                // First item saves a backup, the other restores one
                                savebackup = (item == 0);
                                // When permission is already granted, importExport runs at once.
                                // Otherwise it runs later from onRequestPermissionsResult, which
                                // depends on savebackup having been set just above.
                                if (ContextCompat.checkSelfPermission(SettingsActivity.this,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                                        PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(SettingsActivity.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            PERMISSION_WRITEMEMORY_REQUEST);
                                } else {
                                    importExport();
                                }
                                // The choice list is closed in both branches, after the next step
                                // has been started.
                                dialog.dismiss();
                            }
                        });
                askbackupdlg.show();
                return true;
            }
        });
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Results for any other request code are ignored.
            case PERMISSION_WRITEMEMORY_REQUEST:
                // An empty results array is handled like a denial, so the alert is shown instead
                // of starting the backup step.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    importExport();
                } else {
                    MessageHelper.ShowAlertMsg(SettingsActivity.this,
                            getResources().getString(R.string.nopermissionwrite));
                }
        }
    }

    private void importExport() {
        if (savebackup) {
            FileDialog exportdialog = new FileDialog(SettingsActivity.this, null, true,
                    new FileDialog.SelectListener() {
                        @Override
                        public void select(ArrayList<String> selStrings) {
                            // Only the first selected entry is used.
                            String selectedPath = selStrings.get(0);
                            // The trailing slash makes the suffix test and the appended subfolder
                            // form a proper path. For example, "/sdcard" becomes "/sdcard/".
                            if (!selectedPath.endsWith("/")) {
                                selectedPath += "/";
                            }
                            String savePath = getString(R.string.bible_backup)
                                    + "/";
                            // If the chosen folder is already the backup folder, nothing is
                            // nested. Otherwise the backup folder name plus "/" is appended and
                            // that single level is created with mkdir. When mkdir fails, a message
                            // is shown and the export stops.
                            if (!selectedPath.endsWith(savePath)) {
                                selectedPath += savePath;
                                File file = new File(selectedPath);
                                if (!file.exists()) {
                                    if (!file.mkdir()) {
                                        MessageHelper.ShowMsg(SettingsActivity.this, R.string.error_create_dir);
                                        return;
                                    }
                                }
                            }
                            // At this point selectedPath always ends with the backup folder name
                            // followed by "/".
                            ImportExport.exportAll(SettingsActivity.this, selectedPath);
                            // The message shows the full folder path the backup was written to.
                            MessageHelper.ShowAlertMsg(SettingsActivity.this, String.format(
                                    getString(R.string.bible_backup_saved),
                                    selectedPath));
                        }
                    });
            exportdialog.show();
        } else {
            FileDialog restoredialog = new FileDialog(SettingsActivity.this, null, true,
                    new FileDialog.SelectListener() {
                        @Override
                        public void select(ArrayList<String> selStrings) {
                            String selectedPath = selStrings.get(0);
                            if (!selectedPath.endsWith("/")) {
                                selectedPath += "/";
                            }
                            // Unlike export, restore reads from the chosen folder exactly as
                            // picked and appends no backup subfolder.
                            ImportExport.importAll(SettingsActivity.this, selectedPath);
                            MessageHelper.ShowAlertQuery(SettingsActivity.this,
                                    R.string.bible_backup_restore_info,
                                    new MessageHelper.QueryListiner() {
                                @Override
                                public void queryAnswer(boolean answer) {
                                    // Whatever the answer, the activity is finished and the whole
                                    // process is ended with System.exit(0).
                                    finish();
                                    System.exit(0);
                                }
                            });
                        }
                    });
            restoredialog.show();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The listener is optional. When it is null, changes are not forwarded anywhere.
        if (settings.changeListener != null) {
            settings.changeListener.SettingsChange(sharedPreferences, key);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set up a listener whenever a key changes
        getPreferenceManager().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        // Stop listening for preference changes
        getPreferenceManager().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(
                        this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Nothing is released here, because the preference listener is already removed in onPause.
        super.onDestroy();
    }
}
