/*
 * Drives the search dialog of the current module. The helpers share the dialog kept in search:
 * open fetches it from the drawer, find types a text and starts a search, choose ticks a part
 * checkbox, mode picks a mode from a list, and results reads the place names from the result
 * adapter. Most tests make AsyncTask run tasks at once, so each find completes before its
 * assertions; one step queues tasks instead to stop a search midway.
 */
package rgv.project.bible;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import rgv.project.bible.dialogs.SearchDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 13: search in the current module. */
public class SearchTest extends AppTestBase {
    /**
     * Set by open(); the other helpers assume it is the dialog on screen.
     */
    private Dialog search;

    private void open() {
        drawer(R.id.nav_search);
        search = dialog();
        assertTrue(search instanceof SearchDialog);
    }

    private void find(String text) {
        ((EditText) search.findViewById(R.id.sd_text)).setText(text);
        search.findViewById(R.id.sd_start_find).performClick();
        idle();
    }

    /**
     * part indexes the checkboxes under sd_select_place; 0 is the Old Testament part, as
     * storedResultsStayWithTheirModule shows.
     */
    private void choose(int part, boolean checked) {
        ((CheckBox) ((LinearLayout) search.findViewById(R.id.sd_select_place)).getChildAt(part)).setChecked(checked);
    }

    private void mode(int mode) {
        search.findViewById(R.id.search_mode).performClick();
        idle();
        clickRow(items(), mode);
    }

    private List<String> results() {
        ListView list = search.findViewById(R.id.sd_find_list);
        SearchDialog.SearchAdapter adapter = (SearchDialog.SearchAdapter) list.getAdapter();
        List<String> places = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            places.add(adapter.getString(i));
        return places;
    }

    @Test
    public void searchFindsOpensContinuesStopsAndKeepsHistory() {
        // Tasks run on the calling thread, so the results are in place when find returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        start();
        open();
        assertEquals("Search in SRT King James Version", ((TextView) search.findViewById(R.id.sd_title)).getText().toString());
        // A two-letter text leaves the info layout hidden; with no part ticked, a toast asks for
        // one.
        find("li");
        assertEquals(View.GONE, search.findViewById(R.id.findinfoLayout).getVisibility());
        find("light");
        assertEquals("Choose where to search", toast());
        choose(0, true);
        choose(1, true);
        find("light");
        // All eight hits fit one page, so find next stays disabled; tapping row 4 opens John 1:4.
        assertEquals("[Genesis 1:3, Genesis 1:4, Genesis 1:5, Psalms 1:2, John 1:4, John 1:5, John 1:7, John 1:8]",
                results().toString());
        assertFalse(search.findViewById(R.id.sd_findnext).isEnabled());
        clickRow(search.findViewById(R.id.sd_find_list), 4);
        assertEquals("SRT John 1:4", title());

        // Reopening the dialog keeps the last results.
        open();
        assertEquals(8, results().size());
        // "the" has 55 hits: a first page of 40 ending at John 2:4, then find next loads the other
        // 15, John 2:5 to Romans 2:4, and disables itself.
        find("the");
        assertEquals(40, results().size());
        assertEquals("John 2:4", results().get(39));
        assertTrue(search.findViewById(R.id.sd_findnext).isEnabled());
        search.findViewById(R.id.sd_findnext).performClick();
        idle();
        assertEquals(15, results().size());
        assertEquals("John 2:5", results().get(0));
        assertEquals("Romans 2:4", results().get(14));
        assertFalse(search.findViewById(R.id.sd_findnext).isEnabled());

        find("the");
        // Back closes the dialog; reopening restores the 40 results, with find next enabled and
        // continuing from John 2:5.
        search.findViewById(R.id.sd_back).performClick();
        idle();
        open();
        assertEquals(40, results().size());
        assertTrue(search.findViewById(R.id.sd_findnext).isEnabled());
        search.findViewById(R.id.sd_findnext).performClick();
        idle();
        assertEquals("John 2:5", results().get(0));

        List<Runnable> queued = new ArrayList<>();
        // Queued tasks wait until forEach runs them, so stop is pressed while the info layout
        // still shows; once they have run, the layout is hidden and find next is enabled.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        find("god");
        assertEquals(View.VISIBLE, search.findViewById(R.id.findinfoLayout).getVisibility());
        search.findViewById(R.id.stopfindbtn).performClick();
        idle();
        queued.forEach(Runnable::run);
        idle();
        assertEquals(View.GONE, search.findViewById(R.id.findinfoLayout).getVisibility());
        assertTrue(search.findViewById(R.id.sd_findnext).isEnabled());

        search.findViewById(R.id.sd_search_hist).performClick();
        idle();
        ListView history = items();
        // Three distinct texts, newest first: god, the, light. The two-letter li is absent.
        assertEquals(3, history.getAdapter().getCount());
        assertEquals("god", history.getAdapter().getItem(0));
        clickRow(history, 2);
        assertEquals("light", ((EditText) search.findViewById(R.id.sd_text)).getText().toString());
        // A second tap, then two confirmations, empty the history, so the next tap shows a toast
        // instead of a list.
        search.findViewById(R.id.sd_search_hist).performClick();
        idle();
        answer(DialogInterface.BUTTON_POSITIVE);
        answer(DialogInterface.BUTTON_POSITIVE);
        search.findViewById(R.id.sd_search_hist).performClick();
        idle();
        assertEquals("The search history is empty", toast());
    }

    /** The dialog lists only the stored results of the current module; the others stay stored. */
    @Test
    public void storedResultsStayWithTheirModule() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        start();
        open();
        choose(0, true);
        find("light");
        // Four Old Testament hits for light in SRT; MRT then shows none, and SRT's results come
        // back on return.
        assertEquals(4, results().size());
        search.cancel();
        drawer(R.id.nav_modules);
        clickRow(dialog().findViewById(R.id.lv), 1);
        open();
        assertEquals(0, results().size());
        search.cancel();
        drawer(R.id.nav_modules);
        clickRow(dialog().findViewById(R.id.lv), 0);
        open();
        assertEquals("[Genesis 1:3, Genesis 1:4, Genesis 1:5, Psalms 1:2]", results().toString());
    }

    /** Default mode matches text as typed; mode 1 whole words in any order; mode 2 in the given order. */
    @Test
    public void searchModes() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        start();
        open();
        choose(0, true);
        choose(1, true);
        // As typed, "ligh" matches inside words and finds all eight places, while "light god" as
        // one phrase finds nothing.
        find("ligh");
        assertEquals(8, results().size());
        find("light god");
        assertEquals("Nothing found", toast());
        mode(1);
        // Mode 1 matches whole words; ligh* finds 7, and "light god" finds verses holding both
        // words in any order.
        find("ligh*");
        assertEquals(7, results().size());
        find("light god");
        assertEquals("[Genesis 1:3, Genesis 1:4, Genesis 1:5]", results().toString());
        mode(2);
        // Mode 2 keeps the given order: the three verses have god before light.
        find("light god");
        assertEquals(0, results().size());
        find("god light");
        assertEquals(3, results().size());
    }

    /** Newest first, a repeated text moves to the top, and the oldest drops out past 32. */
    @Test
    public void searchHistoryOrderAndLimit() {
        start();
        rgv.project.bible.base.BaseSearchHist hist = new rgv.project.bible.base.BaseSearchHist(activity);
        for (int i = 1; i <= 3; i++)
            hist.addToSearchHist("text " + i);
        // "TEXT 1" matches text 1 regardless of case and moves it to the top, keeping the earlier
        // spelling and adding no duplicate.
        hist.addToSearchHist("TEXT 1");
        assertEquals("[text 1, text 3, text 2]", hist.getHist().toString());
        // Thirty more texts make 33. The oldest, text 2, drops out, leaving text 33 first and text
        // 3 last.
        for (int i = 4; i <= 33; i++)
            hist.addToSearchHist("text " + i);
        List<String> texts = hist.getHist();
        assertEquals(32, texts.size());
        assertEquals("text 33", texts.get(0));
        assertEquals("text 3", texts.get(31));
    }
}
