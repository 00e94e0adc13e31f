/*
 * Covers the marker on verses. Selected verses are marked with a colour button of the marker
 * dialog, and pressing the marker again on a marked verse removes its mark. A removed mark is
 * checked to stay off the page when the page's HTML is loaded again. A long press on a colour
 * button opens a picker whose chosen colour is saved as that button's preference and used for
 * later marks. Storage, the list adapter and the last loaded page HTML are checked against each
 * other.
 */
package rgv.project.bible;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.ListView;

import org.junit.Test;

import rgv.project.bible.base.BaseMarks;
import rgv.project.bible.dialogs.ColorPanelView;
import rgv.project.bible.dialogs.ColorPickerDialog;
import rgv.project.bible.dialogs.ColorPickerView;
import rgv.project.bible.dialogs.MarkerDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 5: marks on verses, the marker colours and the marks list. */
public class MarksTest extends AppTestBase {

    /**
     * Reads marks back from storage, not from the page.
     */
    private MarkList stored() {
        return new BaseMarks(activity).readMarks();
    }

    @Test
    public void markerMarksAndUnmarksVersesAndTheListOpensAndDeletes() throws Exception {
        start();
        tapVerse(2);
        tapVerse(3);
        click(R.id.btnmarker);
        Dialog colours = dialog();
        assertTrue(colours instanceof MarkerDialog);
        colours.findViewById(R.id.imageButton1).performClick();
        idle();
        // Two selected verses give two marks, and the colour is stored as the web colour string.
        assertEquals(2, stored().size());
        assertEquals("rgba(255, 240, 80, 0.3137255)", stored().get(0).color);
        // Moving away and back loads the chapter again, so the page shows the stored mark.
        click(R.id.nextbtn);
        click(R.id.prevbtn);
        assertTrue(page().contains("<span class=\"vn\">2</span> <span style=\"background: rgba(255, 240, 80, 0.3137255)\">"));

        // With only the marked verse 3 selected, the marker removes that one mark and verse 2
        // keeps its own.
        tapVerse(3);
        click(R.id.btnmarker);
        assertEquals(1, stored().size());
        assertEquals(2, stored().get(0).verse);

        click(R.id.nextbtn);
        tapVerse(1);
        click(R.id.btnmarker);
        // A second colour on verse 1 of the next chapter makes a mark in a second chapter.
        dialog().findViewById(R.id.imageButton2).performClick();
        idle();
        click(R.id.prevbtn);

        drawer(R.id.nav_marklist);
        ListView list = dialog().findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is the mark made in the second chapter; opening it goes to that verse.
        clickRow(list, 1);
        assertEquals("SRT Gen 2:1", title());

        drawer(R.id.nav_marklist);
        Dialog marks = dialog();
        list = marks.findViewById(R.id.listview);
        longClickRow(list, 0);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, stored().size());
        marks.findViewById(R.id.deletebtn).performClick();
        idle();
        // The delete button asks once and then clears every mark; storage then reads back null.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, list.getAdapter().getCount());
        assertNull(stored());
    }

    /** A mark added and removed in one session stays off when the chapter is drawn again. */
    @Test
    public void removedMarkStaysOffThePage() throws Exception {
        start();
        // A note gives the note list a row to delete; after that deletion and the list's closing,
        // the last loaded HTML must not hold the removed mark's colour.
        writeNote(1, "note");
        tapVerse(2);
        click(R.id.btnmarker);
        dialog().findViewById(R.id.imageButton1).performClick();
        idle();
        tapVerse(2);
        click(R.id.btnmarker);
        // Pressing the marker on the one marked verse removes the only mark, so storage reads
        // null.
        assertNull(stored());
        drawer(R.id.nav_notelist);
        Dialog notes = dialog();
        longClickRow(notes.findViewById(R.id.listview), 0);
        answer(DialogInterface.BUTTON_POSITIVE);
        notes.dismiss();
        idle();
        assertFalse(page().contains("background: rgba(255, 240, 80"));
    }

    @Test
    public void longPressOnColourPicksAndKeepsNewColour() throws Exception {
        start();
        tapVerse(1);
        click(R.id.btnmarker);
        Dialog colours = dialog();
        ImageButton first = colours.findViewById(R.id.imageButton1);
        first.performLongClick();
        idle();
        ColorPickerDialog picker = (ColorPickerDialog) dialog();
        ColorPickerView view = picker.findViewById(R.id.color_picker_view);
        // A non-zero width shows layout has run, so the picker's part rectangles exist before the
        // touch.
        assertTrue(view.getWidth() > 0);
        // The point is 5 px inside the right edge of the hue bar and 1 px below its top, so the
        // hue becomes about 1/barHeight of 360 degrees.
        touch(view, view.getWidth() - view.getDrawingOffset() - 5, view.getDrawingOffset() + 1);
        int picked = picker.getColor();
        assertNotEquals(0x50FFF050, picked);
        // The new-colour panel shows the same colour the picker reports.
        assertEquals(picked, ((ColorPanelView) picker.findViewById(R.id.new_color_panel)).getColor());
        // Clicking the new-colour panel accepts the colour, which is then saved as the first
        // button's preference.
        picker.findViewById(R.id.new_color_panel).performClick();
        idle();
        assertEquals(picked, PreferenceManager.getDefaultSharedPreferences(activity).getInt("marker_color_0", 0));

        first.performClick();
        idle();
        // A plain click on the first button now marks with the picked colour, stored in its web
        // string form.
        assertEquals(WebViewStyle.ColorToWeb(picked), stored().get(0).color);
    }

    /**
     * Sends a down and then an up 10 ms later at one point; the down picks the part, and both
     * events set the value there.
     */
    static void touch(android.view.View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}
