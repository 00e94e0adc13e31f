/*
 * Drives the module dialog under Robolectric: modules are laid out on storage as a folder or a
 * zip, each with a books.json description and per-book chapter files, then imported through the
 * dialog's file browser, switched to and deleted. BOOKS_JSON and CHAPTER describe one small
 * module, and SettingsTest reuses both. importModule walks the file dialog by row names, and zip
 * packs name and content pairs into an archive. Each test writes its files first and calls start()
 * after them.
 */
package rgv.project.bible;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import android.support.design.widget.NavigationView;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import rgv.project.bible.base.BaseBookMark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 11 and 12: modules, their import and deletion, and commentaries of a module on storage. */
public class ModulesTest extends AppTestBase {

    /**
     * The two %s slots take the module name, then its short name. The module has one part holding
     * one book, short name Let in folder let, with only chapter 1, so its first page is titled
     * "<short> Let 1".
     */
    static final String BOOKS_JSON = "{\"version\": 2, \"name\": \"%s\", \"description\": \"test module\", "
            + "\"short\": \"%s\", \"verses\": 1, \"cross-references\": 0, \"parts\": [{\"name\": \"Letters\", "
            + "\"type\": 0, \"books\": [{\"name\": \"Letter\", \"short\": \"Let\", \"dir\": \"let\", "
            + "\"firstchapter\": 1, \"lastchapter\": 1, \"uid\": 100}]}]}";
    /**
     * Two verses; the comm:1 link in verse 1 is the one moduleFromFolderShowsCommentaries follows
     * to open comment 1 from let/com_1.txt.
     */
    static final String CHAPTER = "<h3>Letter 1</h3>\n<span>1</span> Grace to you <a href=\"comm:1\">[1]</a><br>\n"
            + "<span>2</span> and peace.<br>\n";

    /**
     * Rows 0 and 1 of the returned list are the two built-in modules, so an imported module lands
     * at row 2 or later.
     */
    private ListView modules() {
        drawer(R.id.nav_modules);
        return dialog().findViewById(R.id.lv);
    }

    /** Opens the module dialog's file dialog and taps the rows named by path, folder by folder. */
    private void importModule(String... path) {
        // Called only to open the module dialog, whose add button starts the file dialog.
        modules();
        dialog().findViewById(R.id.addmodule_btn).performClick();
        idle();
        // The file dialog is fetched once, but its list is looked up again on each pass, because a
        // tap on a folder row changes what the list holds.
        Dialog files = dialog();
        for (String name : path) {
            ListView rows = files.findViewById(R.id.lv);
            int i = 0;
            // The loop has no upper bound, so a name missing from the folder ends the test in an
            // error from the adapter rather than a failed assertion.
            while (!rows.getAdapter().getItem(i).equals(name))
                i++;
            clickRow(rows, i);
        }
    }

    /**
     * entries holds name and content pairs, written as UTF-8. Try-with-resources closes the
     * stream, which finishes the archive before the app reads it.
     */
    private static void zip(File zip, String... entries) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                // Folder entries ending in "/" pass null and get no bytes.
                if (entries[i + 1] != null)
                    out.write(entries[i + 1].getBytes("UTF-8"));
                out.closeEntry();
            }
        }
    }

    @Test
    public void moduleFromFolderShowsCommentaries() throws Exception {
        // readme.txt sits on storage beside the module folder as a file that is not a module.
        File dir = new File(storage(), "letters");
        write(new File(dir, "books.json"), String.format(BOOKS_JSON, "Letters module", "LTR"));
        write(new File(dir, "let/ch1.txt"), CHAPTER);
        write(new File(dir, "let/com_1.txt"), "1 Grace is favour.\n2 Other note.\n");
        write(new File(storage(), "readme.txt"), "not a module");
        start();
        // This only opens the folder without picking a file, so the dialog still shows that
        // folder's contents.
        importModule("letters");
        ListView rows = dialog().findViewById(R.id.lv);
        // The folder let is listed ahead of books.json even though "b" sorts before "l", and
        // readme.txt, being outside the folder, does not appear.
        assertEquals("[let, books.json]", "[" + rows.getAdapter().getItem(0) + ", " + rows.getAdapter().getItem(1) + "]");
        assertEquals(2, rows.getAdapter().getCount());
        // Tapping books.json inside the folder is the import itself; the whole path is walked
        // again because importModule starts from a fresh dialog.
        importModule("letters", "books.json");
        ListView list = modules();
        assertEquals(3, list.getAdapter().getCount());
        clickRow(list, 2);
        assertEquals("LTR Let 1", title());
        // The library submenu now holds the imported module's single part, named Letters in its
        // books.json.
        MenuItem library = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.library);
        assertEquals(1, library.getSubMenu().size());
        assertEquals("Letters", library.getSubMenu().getItem(0).getTitle());

        // Loading comm:1 through the WebView client opens the comment dialog with the text after
        // the number 1 in com_1.txt, leading space kept.
        shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, "comm:1");
        idle();
        Dialog comment = dialog();
        assertEquals(" Grace is favour.", ((TextView) comment.findViewById(R.id.tw_comment)).getText().toString());
        // Copy puts the same text on the clipboard and closes the dialog.
        comment.findViewById(R.id.iv_copy).performClick();
        idle();
        assertEquals(" Grace is favour.", clipboard());
        assertFalse(comment.isShowing());
        // comm:2 opens the second line's comment, and the close icon dismisses it.
        shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, "comm:2");
        idle();
        comment = dialog();
        comment.findViewById(R.id.iv_close).performClick();
        assertFalse(comment.isShowing());

        // After the links, a new chapter's load still ends in pageLoaded, which scrolls it to the top.
        shadowOf(activity.webView).performSuccessfulPageLoadClientCallbacks();
        // A scroll of 400 is set before switching to the first built-in module, so the reset to 0
        // comes from the new page load.
        activity.webView.setScrollY(400);
        clickRow(modules(), 0);
        assertEquals("SRT Gen 1", title());
        assertEquals(0, activity.webView.getScrollY());
    }

    @Test
    public void moduleFromZipIsSwitchedToAndDeletedWithItsData() throws Exception {
        // The zip has explicit folder entries, with null content, before the files inside them.
        zip(new File(storage(), "psalter.zip"), "psalter/", null,
                "psalter/books.json", String.format(BOOKS_JSON, "Psalter", "PST"),
                "psalter/let/", null, "psalter/let/ch1.txt", CHAPTER);
        start();
        importModule("psalter.zip");
        ListView list = modules();
        assertEquals(3, list.getAdapter().getCount());
        clickRow(list, 2);
        assertEquals("PST Let 1", title());
        // Adds a bookmark while the imported module is current, so the deletion can be checked to
        // remove it too.
        drawer(R.id.nav_addbookmark);
        // The id and folder are read while the module is current, before switching back to the
        // first built-in module.
        long id = activity.biblioteka.currentModule.id;
        File moduleDir = new File(activity.biblioteka.currentModule.path);
        assertTrue(moduleDir.isDirectory());

        clickRow(modules(), 0);
        assertEquals("SRT Gen 1", title());
        list = modules();
        Dialog dialog = dialog();
        // A long press marks row 2, the delete button asks for confirmation, and the positive
        // answer removes the module from the list, from the stored modules and from disk, along
        // with its only bookmark, which leaves getBookMarks returning null.
        longClickRow(list, 2);
        dialog.findViewById(R.id.delmodule_btn).performClick();
        idle();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(2, activity.biblioteka.modules.size());
        assertFalse(moduleDir.exists());
        assertNull(BaseBookMark.getBookMarks(activity));

        // Row 1 is a built-in module: delete shows an alert and both rows stay.
        longClickRow(list, 1);
        dialog.findViewById(R.id.delmodule_btn).performClick();
        idle();
        assertEquals("Built-in modules cannot be deleted", alert());
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(id > 0);
    }

    /** With more modules than rows on screen, a long press far down marks that module, the buttons show the marks after scrolling, and it is deleted. */
    @Test
    public void moduleBelowTheScreenIsMarkedAndDeleted() throws Exception {
        start();
        // Twelve modules, m0 to m11, are written under the app's external files folder and stored
        // directly; the second start() reloads them, so the list has 14 rows.
        for (int i = 0; i < 12; i++) {
            File dir = new File(activity.getExternalFilesDir(null), "m" + i);
            write(new File(dir, "books.json"), String.format(BOOKS_JSON, "Module " + i, "M" + i));
            Module module = new Module();
            module.loadFromJson(activity, dir.getPath() + "/");
            new rgv.project.bible.base.BaseModules(activity).addModule(module);
        }
        start();
        ListView list = modules();
        Dialog dialog = dialog();
        // Fewer than 14 children on screen means row 13 must be scrolled to, which is the case
        // under test.
        assertTrue(list.getChildCount() < 14);
        longClickRow(list, 1);
        list.setSelection(13);
        idle();
        // Row 1 was marked first; this second long press on row 13 replaces that mark, as the
        // radio-button check below shows with only row 13 checked.
        longClickRow(list, 13);
        // Scrolling to the top and back rebuilds the visible rows, so the checks read the marks as
        // shown after rebinding.
        list.setSelection(0);
        idle();
        list.setSelection(13);
        idle();
        for (int i = 0; i < list.getChildCount(); i++)
            assertEquals(list.getFirstVisiblePosition() + i == 13,
                    ((android.widget.RadioButton) list.getChildAt(i).findViewById(R.id.cb_itemcheck)).isChecked());
        dialog.findViewById(R.id.delmodule_btn).performClick();
        idle();
        answer(DialogInterface.BUTTON_POSITIVE);
        // Row 13 held m11; after its removal m10 is last, at index 12, and the m11 folder is gone.
        assertEquals(13, list.getAdapter().getCount());
        assertEquals("Module 10", activity.biblioteka.modules.get(12).name);
        assertFalse(new File(activity.getExternalFilesDir(null), "m11").exists());
    }

    /** Each zip is judged by its own entries, with or without folder entries, whatever already stands there. */
    @Test
    public void everyZipImportsBesideEarlierOnes() throws Exception {
        // lighthouse.zip has folder entries. orchard-notes.zip has only file entries, under a top
        // folder orchard whose name differs from the zip's.
        zip(new File(storage(), "lighthouse.zip"), "lighthouse/", null,
                "lighthouse/books.json", String.format(BOOKS_JSON, "Lighthouse", "LHT"),
                "lighthouse/let/", null, "lighthouse/let/ch1.txt", CHAPTER);
        zip(new File(storage(), "orchard-notes.zip"),
                "orchard/books.json", String.format(BOOKS_JSON, "Orchard", "ORC"), "orchard/let/ch1.txt", CHAPTER);
        start();
        importModule("lighthouse.zip");
        importModule("orchard-notes.zip");
        ListView list = modules();
        assertEquals(4, list.getAdapter().getCount());
        clickRow(list, 3);
        assertEquals("ORC Let 1", title());
        // The module folder takes the name of the top folder inside the zip, not of the zip file,
        // and the stored path ends in a slash.
        assertEquals(new File(activity.getExternalFilesDir(null), "orchard") + "/", activity.biblioteka.currentModule.path);
    }

    /** An entry that would land outside the target folder stops the whole import. */
    @Test
    public void zipEntryLeavingTargetFolderIsRefused() throws Exception {
        // "../escaped.txt" resolves to the parent of the target folder.
        zip(new File(storage(), "evil.zip"), "evil/", null,
                "evil/books.json", String.format(BOOKS_JSON, "Evil", "EVL"),
                "../escaped.txt", "outside");
        start();
        importModule("evil.zip");
        // Only the two built-in modules remain, so even the valid books.json in the same zip
        // yields no module.
        assertEquals(2, activity.biblioteka.modules.size());
        assertFalse(new File(activity.getExternalFilesDir(null).getParentFile(), "escaped.txt").exists());
    }
}
