/*
 * Exercises verse selection on the reading screen. Each tapVerse call toggles a verse id in the
 * web view's selectedVerses, kept in tap order, and the selection panel stays visible while any
 * verse is selected. Copy and Share get the verse text back from the page through onGetVerseText
 * callbacks, one per selected verse with its index. Done, Back and a chapter change each leave the
 * selection empty. The last test checks the panel's layout on a narrow phone.
 */
package rgv.project.bible;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: verse selection, copy, share, done and Back. */
public class VerseSelectionTest extends AppTestBase {

    @Test
    public void selectedVersesAreCopiedSharedAndCleared() throws Exception {
        start();
        tapVerse(3);
        tapVerse(5);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnselverse).getVisibility());
        assertEquals("[verse_3, verse_5]", activity.webView.selectedVerses.toString());
        // Each selection is also sent to the page as a script call naming the verse id.
        assertTrue(shadowOf(activity.webView).getLastLoadedUrl().contains("selectVerse('verse_5')"));

        activity.findViewById(R.id.copy_btn).performClick();
        // The page's answers are simulated with indexes 0 and 1; the clipboard joins the two texts
        // with a newline and no trailing newline.
        script("onGetVerseText", "3 And God said, Let there be light", 0);
        script("onGetVerseText", "5 And God called the light Day", 1);
        idle();
        assertEquals("3 And God said, Let there be light\n5 And God called the light Day", clipboard());
        assertEquals("Text copied", toast());
        // Copying ends the selection and brings the navigation buttons back.
        assertTrue(activity.webView.selectedVerses.isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.navbuttons).getVisibility());

        tapVerse(2);
        activity.findViewById(R.id.share_btn).performClick();
        script("onGetVerseText", "2 And the earth was without form", 0);
        idle();
        // Share puts an ACTION_SEND intent carrying the verse text inside a chooser.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("2 And the earth was without form", send.getStringExtra(Intent.EXTRA_TEXT));

        tapVerse(4);
        click(R.id.btndone);
        assertTrue(activity.webView.selectedVerses.isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.navbuttons).getVisibility());

        tapVerse(4);
        activity.onBackPressed();
        idle();
        assertTrue(activity.webView.selectedVerses.isEmpty());
        // Back with a selection clears it and tells the page to deselect the verse.
        assertTrue(shadowOf(activity.webView).getLastLoadedUrl().contains("deselectVerse('verse_4','verse')"));
    }

    /** A second tap on a selected verse deselects it; the last one closes the panel. */
    @Test
    public void tappingSelectedVerseDeselectsIt() throws Exception {
        start();
        tapVerse(1);
        tapVerse(2);
        tapVerse(1);
        assertEquals("[verse_2]", activity.webView.selectedVerses.toString());
        tapVerse(2);
        assertTrue(activity.webView.selectedVerses.isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.navbuttons).getVisibility());
    }

    /** A chapter opened while verses are selected starts with none selected. */
    @Test
    public void nextChapterStartsWithNoSelection() throws Exception {
        start();
        tapVerse(2);
        // A fling that starts at x 300 and ends at x 20, with horizontal velocity -1000, is a
        // right-to-left swipe, which moves from Gen 1 to Gen 2.
        activity.webView.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 200, 0),
                MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 20, 210, 0), -1000, 0);
        idle();
        assertEquals("SRT Gen 2", title());
        tapVerse(3);
        // Only the verse tapped in the new chapter is selected; verse_2 from before is gone.
        assertEquals("[verse_3]", activity.webView.selectedVerses.toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnselverse).getVisibility());
    }

    /** On a phone's 320 dp width all seven panel buttons lie inside the row, none squeezed. */
    @Test
    @Config(qualifiers = "w320dp-h640dp-xxhdpi")
    public void selectionPanelFitsNarrowScreen() throws Exception {
        start();
        tapVerse(1);
        View row = activity.findViewById(R.id.btnselverse);
        for (int id : new int[]{R.id.share_btn, R.id.copy_btn, R.id.btnmarker, R.id.btnaddbookmark,
                R.id.verse_modules, R.id.crossref_btn, R.id.btndone}) {
            View button = activity.findViewById(id);
            assertTrue(button.getRight() <= row.getWidth());
            // Each of the seven buttons must end inside the row and be wider than an eighth of it.
            // At xxhdpi, 3 px per dp, a row spanning 320 dp is 960 px, so each button needs more
            // than 120 px.
            assertTrue(button.getWidth() * 8 > row.getWidth());
        }
    }
}
