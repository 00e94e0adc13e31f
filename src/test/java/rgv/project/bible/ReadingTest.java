package rgv.project.bible;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import android.support.design.widget.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import rgv.project.bible.base.BaseModules;
import rgv.project.bible.base.BaseWebViewStyle;
import rgv.project.bible.dialogs.ChapterDialog;
import rgv.project.bible.dialogs.VerseDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 1 to 3: start, chapter navigation, going to a place. */
public class ReadingTest extends AppTestBase {

    @Test
    public void firstStartLoadsBuiltInModulesAndLaterStartReturnsToPlace() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        activity = first.get();
        idle();
        assertEquals("SRT Gen 1", title());
        assertTrue(page().contains("In the beginning God created the heaven and the earth."));
        ModuleList stored = new ModuleList();
        new BaseModules(activity).readModules(stored);
        assertEquals(2, stored.size());
        assertEquals("MRT", stored.get(1).shortname);
        assertEquals("Default", new BaseWebViewStyle(activity).readStyleNames()[0]);
        MenuItem library = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.library);
        assertEquals("Old Testament", library.getSubMenu().getItem(0).getTitle());
        assertEquals("New Testament", library.getSubMenu().getItem(1).getTitle());

        click(R.id.nextbtn);
        click(R.id.nextbtn);
        first.pause().stop();

        start();
        assertEquals("SRT Ps 1", title());
        assertEquals(stored.get(0).id, activity.biblioteka.currentModule.id);
        new BaseModules(activity).readModules(stored);
        assertEquals(2, stored.size());
    }

    @Test
    public void nextAndPreviousStepAcrossBooksAndPartsAndStopAtBothEnds() {
        start();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            click(R.id.nextbtn);
            titles.add(title());
        }
        assertEquals("[SRT Gen 2, SRT Ps 1, SRT Ps 2, SRT John 1, SRT John 2, SRT John 3, SRT Rom 1, "
                + "SRT Rom 2, SRT Rom 2, SRT Rom 2]", titles.toString());
        for (int i = 0; i < 5; i++)
            click(R.id.prevbtn);
        assertEquals("SRT Ps 2", title());
        for (int i = 0; i < 5; i++)
            click(R.id.prevbtn);
        assertEquals("SRT Gen 1", title());
    }

    @Test
    public void flingAndVolumeKeysChangeChapter() {
        android.preference.PreferenceManager.getDefaultSharedPreferences(
                org.robolectric.RuntimeEnvironment.getApplication()).edit()
                .putBoolean(Settings.VOLUME_KEY_CHAPTER_PREFKEY, true).commit();
        start();
        MotionEvent from = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 200, 0);
        MotionEvent to = MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 20, 210, 0);
        activity.webView.onFling(from, to, -1000, 0);
        assertEquals("SRT Gen 2", title());
        activity.webView.onFling(to, from, 1000, 0);
        assertEquals("SRT Gen 1", title());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals("SRT Gen 1", title());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals("SRT Gen 2", title());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals("SRT Gen 1", title());
    }

    @Test
    public void libraryBookChapterAndVerseOpenThePlace() {
        start();
        library(1);
        ListView books = dialog().findViewById(R.id.lv);
        assertEquals(2, books.getCount());
        clickRow(books, 1);
        Dialog keypad = dialog();
        assertTrue(keypad instanceof ChapterDialog);
        keypad.findViewById(R.id.keypad_2).performClick();
        keypad.findViewById(R.id.bok).performClick();
        idle();
        assertEquals("SRT Rom 2", title());
        assertTrue(page().contains("Therefore thou art inexcusable"));

        click(R.id.chapterbutton);
        keypad = dialog();
        assertEquals(View.VISIBLE, keypad.findViewById(R.id.versesel).getVisibility());
        keypad.findViewById(R.id.keypad_1).performClick();
        keypad.findViewById(R.id.versesel).performClick();
        idle();
        Dialog verses = dialog();
        assertTrue(verses instanceof VerseDialog);
        GridView grid = verses.findViewById(R.id.grid);
        assertEquals(5, grid.getCount());
        grid.performItemClick(null, 3, 3);
        idle();
        assertEquals("SRT Rom 1:4", title());
    }

    /** Digits are appended while the number stays in range, else the digit starts anew; OK clamps. */
    @Test
    public void chapterKeypadEntryAndClamping() {
        start();
        int[] chosen = new int[1];
        ChapterDialog d = new ChapterDialog(activity, 1, 50, (chapter, verse) -> chosen[0] = chapter);
        d.show();
        TextView shown = d.findViewById(R.id.twNubm);
        d.findViewById(R.id.keypad_4).performClick();
        d.findViewById(R.id.keypad_2).performClick();
        assertEquals("Chapter: 42", shown.getText().toString());
        d.findViewById(R.id.keypad_7).performClick();
        assertEquals("Chapter: 7", shown.getText().toString());
        d.findViewById(R.id.keypad_5).performClick();
        d.findViewById(R.id.keypad_3).performClick();
        assertEquals("Chapter: 3", shown.getText().toString());
        d.findViewById(R.id.clear).performClick();
        d.findViewById(R.id.bok).performClick();
        assertEquals(1, chosen[0]);

        d = new ChapterDialog(activity, 1, 9, (chapter, verse) -> chosen[0] = chapter);
        d.show();
        assertFalse(d.findViewById(R.id.keypad_0).isEnabled());
        d = new ChapterDialog(activity, 3, 12, (chapter, verse) -> chosen[0] = chapter);
        d.show();
        d.findViewById(R.id.keypad_1).performClick();
        d.findViewById(R.id.bok).performClick();
        assertEquals(3, chosen[0]);
    }
}
