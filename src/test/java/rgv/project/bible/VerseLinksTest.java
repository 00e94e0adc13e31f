package rgv.project.bible;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;

import rgv.project.bible.adapters.CrossrefAdapter;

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
        clickRow(list, 0);
        assertEquals("SRT John 1:1", title());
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
        assertEquals("MRT Gn 1:3", title());
        assertEquals(View.GONE, activity.findViewById(R.id.crossref_btn).getVisibility());
    }

    /** A verse's line: a book folder carries on to references without one, a verse right after a range extends it. */
    @Test
    public void crossReferenceLinesParseRangesAndRuns() {
        start();
        CrosrefHelper helper = new CrosrefHelper();
        helper.list.add("1. gen 1:2,4-5,6; psa 2:1; 2:2");
        helper.list.add("");
        ArrayList<CrossrefAdapter.BookMark> refs = helper.parse(activity, activity.biblioteka, 1);
        assertEquals(3, refs.size());
        assertEquals("Genesis 1:2", refs.get(0).getLink());
        assertEquals("Genesis 1:4-6", refs.get(1).getLink());
        assertEquals("Psalms 2:1-2", refs.get(2).getLink());
        assertTrue(refs.get(1).text.startsWith("4 And God saw the light"));
        assertTrue(refs.get(1).text.contains("6 And God said, Let there be a firmament"));
        assertEquals(0, helper.parse(activity, activity.biblioteka, 2).size());
        assertEquals(0, helper.parse(activity, activity.biblioteka, 3).size());
    }
}
