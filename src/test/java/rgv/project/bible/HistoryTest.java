/*
 * Opens chapters by the next button and the verse picker, then checks that each opening is
 * recorded, and stores one extra record dated 60 days back. In the history list it checks the day
 * separators and the verse text shown, and that opening a listed row navigates without adding a
 * record. It then deletes by long press, by delete-menu item 0 and by item 3 after confirmation,
 * checking list and storage each time.
 */
package rgv.project.bible;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import rgv.project.bible.adapters.HistBMAdapter;
import rgv.project.bible.base.BaseHist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 8: the history of opened chapters. */
public class HistoryTest extends AppTestBase {

    private ArrayList<BaseHist.BookMark> stored() {
        return BaseHist.getBookMarks(activity);
    }

    private static int row(ListView list, String link) {
        HistBMAdapter adapter = (HistBMAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.getBookMark(i).getLink().startsWith(link))
                return i;
        throw new AssertionError("no row " + link);
    }

    private static View rowView(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    @Test
    public void openedChaptersAreListedByDayOpenedAndDeleted() {
        start();
        // Starting the app alone leaves no history record.
        assertNull(stored());
        click(R.id.nextbtn);
        click(R.id.nextbtn);
        click(R.id.chapterbutton);
        dialog().findViewById(R.id.versesel).performClick();
        idle();
        ((android.widget.GridView) dialog().findViewById(R.id.grid)).performItemClick(null, 2, 2);
        idle();
        assertEquals(3, stored().size());
        BaseHist.BookMark old = new BaseHist.BookMark();
        old.moduleid = activity.biblioteka.currentModule.id;
        old.modulePath = "SRT";
        old.bookfolder = "jhn";
        old.bookname = "John";
        // 60 days back puts this record on a day of its own, so it sorts last with its own
        // separator.
        old.date.set(System.currentTimeMillis() - 60L * 24 * 3600 * 1000);
        new BaseHist(activity).addBookMark(old);

        drawer(R.id.nav_histlist);
        Dialog history = dialog();
        ListView list = history.findViewById(R.id.listview);
        assertEquals(4, list.getAdapter().getCount());
        // The first row of a day shows a separator holding the date; the following rows of that
        // day hide it.
        TextView day = rowView(list, 0).findViewById(R.id.separator);
        assertEquals(View.VISIBLE, day.getVisibility());
        // The separator uses the dd.MM.yyyy pattern with today's date, since the three new records
        // were made today.
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(new Date()), day.getText().toString());
        assertEquals(View.GONE, rowView(list, 1).findViewById(R.id.separator).getVisibility());
        // Row 3 is the old record, starting a new day group.
        assertEquals(View.VISIBLE, rowView(list, 3).findViewById(R.id.separator).getVisibility());
        // A row for a verse also shows the verse's text.
        TextView verse = rowView(list, row(list, "Psalms 1:3")).findViewById(R.id.versetext);
        assertTrue(verse.getText().toString().startsWith("3 And he shall be like a tree planted"));

        clickRow(list, row(list, "Genesis 2"));
        assertEquals("SRT Gen 2", title());
        // The count stays 4, so reopening a listed chapter adds no new record.
        assertEquals(4, stored().size());

        drawer(R.id.nav_histlist);
        history = dialog();
        list = history.findViewById(R.id.listview);
        // The " (" after the chapter number picks the chapter row rather than the verse row
        // "Psalms 1:3".
        longClickRow(list, row(list, "Psalms 1 ("));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(3, stored().size());

        history.findViewById(R.id.deletebtn).performClick();
        idle();
        // Item 0 of the delete menu removes one record without a confirmation step.
        clickRow(items(), 0);
        assertEquals(2, stored().size());
        list = history.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());

        history.findViewById(R.id.deletebtn).performClick();
        idle();
        // Item 3 needs the confirmation below and empties the history; storage then reads back
        // null.
        clickRow(items(), 3);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, list.getAdapter().getCount());
        assertNull(stored());
    }
}
