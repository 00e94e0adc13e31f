/*
 * Adds bookmarks from the drawer and from a selected verse, and stores two more directly, one
 * under a module id not installed and one 60 days old. It then switches to another module, opens
 * the bookmarks list and checks that a bookmark reopens its own module, or raises an alert when
 * that module is gone. Finally it deletes rows by long press and through the delete menu, checking
 * the list and storage after each step.
 */
package rgv.project.bible;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ListView;

import org.junit.Test;

import java.util.ArrayList;

import rgv.project.bible.adapters.BookMarksAdapter;
import rgv.project.bible.base.BaseBookMark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Job 7: bookmarks from the drawer and from a selected verse, and the bookmarks list. */
public class BookmarksTest extends AppTestBase {

    /**
     * Reads from storage, not from the list, so each assert checks what was saved.
     */
    private ArrayList<BaseBookMark.BookMark> stored() {
        return BaseBookMark.getBookMarks(activity);
    }

    /**
     * Rows are found by link prefix, so the test does not depend on list order; a missing row
     * fails the test.
     */
    private static int row(ListView list, String link) {
        BookMarksAdapter adapter = (BookMarksAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.getBookMark(i).getLink().startsWith(link))
                return i;
        throw new AssertionError("no row " + link);
    }

    private void addOld(long moduleId, String book, int daysAgo) {
        BaseBookMark.BookMark bm = new BaseBookMark.BookMark();
        bm.moduleId = moduleId;
        bm.modulePath = "SRT";
        bm.bookfolder = "gen";
        bm.bookname = book;
        // 24L makes the sum long. 60 days is 5,184,000,000 ms, past the int range.
        bm.date.set(System.currentTimeMillis() - daysAgo * 24L * 3600 * 1000);
        new BaseBookMark(activity).addBookMark(bm, true);
    }

    @Test
    public void bookmarksAreAddedOpenedAndDeleted() throws Exception {
        start();
        click(R.id.nextbtn);
        drawer(R.id.nav_addbookmark);
        assertEquals("Bookmark added", toast());
        drawer(R.id.nav_addbookmark);
        // A second add from the drawer for the same place still leaves one stored bookmark.
        assertEquals(1, stored().size());
        tapVerse(4);
        click(R.id.btnaddbookmark);
        assertEquals(2, stored().size());
        addOld(99, "Gone", 1);
        addOld(activity.biblioteka.currentModule.id, "Old", 60);

        drawer(R.id.nav_modules);
        // Row 1 of the modules list switches module, which the title then shows.
        clickRow((ListView) dialog().findViewById(R.id.lv), 1);
        assertEquals("MRT Gn 2", title());

        drawer(R.id.nav_bookmarks);
        ListView list = dialog().findViewById(R.id.listview);
        // Two bookmarks made through the screen plus the two stored directly.
        assertEquals(4, list.getAdapter().getCount());
        clickRow(list, row(list, "Genesis 2:4"));
        // Opening a bookmark from the other module brings back its module and verse.
        assertEquals("SRT Gen 2:4", title());

        drawer(R.id.nav_bookmarks);
        Dialog bookmarks = dialog();
        list = bookmarks.findViewById(R.id.listview);
        clickRow(list, row(list, "Gone"));
        assertEquals("The module of this place is not installed", alert());

        // The " (" after the chapter number picks the chapter row, not the "Genesis 2:4" row.
        longClickRow(list, row(list, "Genesis 2 ("));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(3, stored().size());

        bookmarks.findViewById(R.id.deletebtn).performClick();
        idle();
        // Item 0 of the delete menu removes one bookmark here, leaving two.
        clickRow(items(), 0);
        list = bookmarks.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(2, stored().size());

        bookmarks.findViewById(R.id.deletebtn).performClick();
        idle();
        // Item 3 asks for confirmation, then empties the list; storage then reads back null rather
        // than an empty list.
        clickRow(items(), 3);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, list.getAdapter().getCount());
        assertNull(stored());
    }
}
