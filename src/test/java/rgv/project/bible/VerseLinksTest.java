/*
 * Checks the verse panel's two lookup buttons. Cross-references of a selected verse are listed as
 * BookMark rows with a link and the verse text, and clicking a row opens the passage. The same
 * verse in another module switches the reading screen to that module. refs() collects the links
 * shown for one verse, and the last test feeds CrosrefHelper lines directly to check how
 * references are parsed.
 */
package rgv.project.bible;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import rgv.project.bible.adapters.CrossrefAdapter;
import rgv.project.bible.dialogs.CrossrefDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 9 and 10: cross-references and the same verse in other modules. */
public class VerseLinksTest extends AppTestBase {

    @Test
    public void crossReferencesOfSelectedVerseListAndOpen() throws Exception {
        start();
        tapVerse(1);
        click(R.id.crossref_btn);
        ListView list = dialog().findViewById(R.id.lv);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("John 1:1-3", ((TextView) row.findViewById(R.id.scripture)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.versetext)).getText().toString()
                .startsWith("1 In the beginning was the Word"));
        // Verse 1 has one reference, a range of three verses; opening it lands on the range's
        // first verse.
        clickRow(list, 0);
        assertEquals("SRT John 1:1", title());
    }

    /** The links listed for a verse of the chapter on screen; none shows no list. */
    private List<String> refs(int verse) throws Exception {
        tapVerse(verse);
        click(R.id.crossref_btn);
        List<String> links = new ArrayList<>();
        // dialog() may still return an earlier dialog, so only a showing CrossrefDialog counts;
        // dismissing it stops a later call that opens no list from reading it again.
        if (dialog() instanceof CrossrefDialog && dialog().isShowing()) {
            ListView list = dialog().findViewById(R.id.lv);
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                links.add(((CrossrefAdapter.BookMark) list.getAdapter().getItem(i)).getLink());
            dialog().dismiss();
        }
        return links;
    }

    /** After every chapter load the list is that chapter's; a run stays in its book; no references clear the selection. */
    @Test
    public void crossReferencesFollowTheChapterOnScreen() throws Exception {
        start();
        click(R.id.nextbtn);
        // One Next from the start chapter reaches a chapter whose verse 1 has no references, and
        // the tap that asked for them leaves nothing selected.
        assertEquals("[]", refs(1).toString());
        assertTrue(activity.webView.selectedVerses.isEmpty());
        for (int i = 0; i < 3; i++)
            click(R.id.nextbtn);
        // Four Next presses from the start chapter reach John 1 in this module.
        assertEquals("SRT John 1", title());
        assertEquals("[Genesis 1:1, John 1:2]", refs(1).toString());
        click(R.id.nextbtn);
        click(R.id.nextbtn);
        assertEquals("[John 3:3, Genesis 1:2]", refs(5).toString());
    }

    @Test
    public void sameVerseInOtherModuleSwitchesModule() throws Exception {
        start();
        tapVerse(3);
        click(R.id.verse_modules);
        ListView list = dialog().findViewById(R.id.lv);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("MRT World English Bible", ((TextView) row.findViewById(R.id.bookname)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.Verse)).getText().toString()
                .contains("God said, \"Let there be light,\" and there was light."));
        clickRow(list, 0);
        // The switch keeps book, chapter and verse, Gn 1:3, under the other module's abbreviation,
        // and leaves the cross-reference button hidden.
        assertEquals("MRT Gn 1:3", title());
        assertEquals(View.GONE, activity.findViewById(R.id.crossref_btn).getVisibility());
    }

    /** A verse's line: a book folder carries on to references without one, a verse right after a range extends it, a chapter alone opens at its first verse. */
    @Test
    public void crossReferenceLinesParseRangesAndRuns() {
        start();
        CrosrefHelper helper = new CrosrefHelper();
        helper.list.add("1. gen 1:2,4-5,6; psa 2:1; 2:2");
        helper.list.add("");
        helper.list.add("3. psa 2; gen 1:1");
        // For verse 1, "gen 1:2,4-5,6" gives Genesis 1:2, then 4-5 grows to 4-6 because 6 follows
        // it directly. "2:2" has no book, so it stays in Psalms and, coming right after 2:1, joins
        // it as 2:1-2.
        ArrayList<CrossrefAdapter.BookMark> refs = helper.parse(activity, activity.biblioteka, 1);
        assertEquals(3, refs.size());
        assertEquals("Genesis 1:2", refs.get(0).getLink());
        assertEquals("Genesis 1:4-6", refs.get(1).getLink());
        assertEquals("Psalms 2:1-2", refs.get(2).getLink());
        // A range's text holds every verse in it, here 4 through 6.
        assertTrue(refs.get(1).text.startsWith("4 And God saw the light"));
        assertTrue(refs.get(1).text.contains("6 And God said, Let there be a firmament"));
        // An empty line gives no references.
        assertEquals(0, helper.parse(activity, activity.biblioteka, 2).size());
        refs = helper.parse(activity, activity.biblioteka, 3);
        assertEquals("Psalms 2:1", refs.get(0).getLink());
        assertEquals("Genesis 1:1", refs.get(1).getLink());
        // Verse 4 has no line in the three-entry list and yields an empty result rather than an
        // exception.
        assertEquals(0, helper.parse(activity, activity.biblioteka, 4).size());
    }
}
