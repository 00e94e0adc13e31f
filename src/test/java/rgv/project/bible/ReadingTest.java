/*
 * Covers reading: the first start storing the two built-in modules and a later start returning to
 * the last place, and chapter stepping by buttons, flings and volume keys. It also drives the
 * library, chapter and verse keypads, and Biblioteka's fallbacks when updateCurrent gets ids that
 * do not match. The last two tests call BookLoadHelper directly: chapter files become page HTML
 * with numbered verse divs, or verse text found by the numbers written in the file.
 */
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

import java.io.File;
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
        // Built here instead of through start(), so the controller can be paused and stopped;
        // after that the next start opens at Ps 1.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        activity = first.get();
        idle();
        assertEquals("SRT Gen 1", title());
        assertTrue(page().contains("In the beginning God created the heaven and the earth."));
        ModuleList stored = new ModuleList();
        new BaseModules(activity).readModules(stored);
        // Two built-in modules are stored, MRT second, and the library lists SRT's two parts.
        assertEquals(2, stored.size());
        assertEquals("MRT", stored.get(1).shortname);
        assertEquals("Default", new BaseWebViewStyle(activity).readStyleNames()[0]);
        MenuItem library = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.library);
        assertEquals("Old Testament", library.getSubMenu().getItem(0).getTitle());
        assertEquals("New Testament", library.getSubMenu().getItem(1).getTitle());

        // Gen 1, then Gen 2, then Ps 1: Genesis has two chapters in SRT.
        click(R.id.nextbtn);
        click(R.id.nextbtn);
        first.pause().stop();

        start();
        assertEquals("SRT Ps 1", title());
        // The restart reopens the same module and stores no second copies of the built-ins.
        assertEquals(stored.get(0).id, activity.biblioteka.currentModule.id);
        new BaseModules(activity).readModules(stored);
        assertEquals(2, stored.size());
    }

    @Test
    public void nextAndPreviousStepAcrossBooksAndPartsAndStopAtBothEnds() {
        start();
        List<String> titles = new ArrayList<>();
        // Next crosses from Genesis into Psalms, then into John in the second part, and reaches
        // Rom 2 on the seventh step; the last three steps do nothing there.
        for (int i = 0; i < 10; i++) {
            click(R.id.nextbtn);
            titles.add(title());
        }
        assertEquals("[SRT Gen 2, SRT Ps 1, SRT Ps 2, SRT John 1, SRT John 2, SRT John 3, SRT Rom 1, "
                + "SRT Rom 2, SRT Rom 2, SRT Rom 2]", titles.toString());
        // Five steps back from Rom 2 reach Ps 2. Of the next five, three reach Gen 1 and the last
        // two do nothing.
        for (int i = 0; i < 5; i++)
            click(R.id.prevbtn);
        assertEquals("SRT Ps 2", title());
        for (int i = 0; i < 5; i++)
            click(R.id.prevbtn);
        assertEquals("SRT Gen 1", title());
    }

    @Test
    public void flingAndVolumeKeysChangeChapter() {
        // Volume keys change chapters only with this preference on, so it is set before start.
        android.preference.PreferenceManager.getDefaultSharedPreferences(
                org.robolectric.RuntimeEnvironment.getApplication()).edit()
                .putBoolean(Settings.VOLUME_KEY_CHAPTER_PREFKEY, true).commit();
        start();
        // A fling from x 300 to x 20 with velocity -1000 moves forward one chapter; swapping the
        // events and the sign moves back.
        MotionEvent from = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 200, 0);
        MotionEvent to = MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 20, 210, 0);
        activity.webView.onFling(from, to, -1000, 0);
        assertEquals("SRT Gen 2", title());
        activity.webView.onFling(to, from, 1000, 0);
        assertEquals("SRT Gen 1", title());

        // Key down does nothing; the chapter changes on key up, volume up forward and volume down
        // back.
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
        // Part 1 is the New Testament, with two books; row 1, Romans, opens the chapter keypad.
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

        // From the chapter button the keypad also offers verse selection. Chapter 1 is chosen, and
        // its verse grid has five cells.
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
        // Positions count from 0, so position 3 is verse 4.
        grid.performItemClick(null, 3, 3);
        idle();
        assertEquals("SRT Rom 1:4", title());
    }

    /** Digits are appended while the number stays in range, else the digit starts anew; OK clamps. */
    @Test
    public void chapterKeypadEntryAndClamping() {
        start();
        int[] chosen = new int[1];
        // Range 1 to 50. Typing 4 then 2 gives 42. A 7 would make 427, out of range, so 7 starts
        // anew. Then 5 (75) and 3 (53) each start anew as well, and clear followed by OK clamps
        // the empty entry to the minimum, 1.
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

        // With a maximum of 9 no number can start with or grow by a 0, so that key is disabled.
        d = new ChapterDialog(activity, 1, 9, (chapter, verse) -> chosen[0] = chapter);
        d.show();
        assertFalse(d.findViewById(R.id.keypad_0).isEnabled());
        // Range 3 to 12: an entry of 1 is below the minimum, and OK raises it to 3.
        d = new ChapterDialog(activity, 3, 12, (chapter, verse) -> chosen[0] = chapter);
        d.show();
        d.findViewById(R.id.keypad_1).performClick();
        d.findViewById(R.id.bok).performClick();
        assertEquals(3, chosen[0]);
    }

    /** An unknown module id falls back to the first module; a module switch keeps the book by uid; a part and book id pair that does not match falls back to the first book; a chapter out of range to the first. */
    @Test
    public void updateCurrentFallbacks() {
        start();
        Biblioteka b = activity.biblioteka;
        Module srt = b.modules.get(0), mrt = b.modules.get(1);
        // changeCurrent(1, 1) opens SRT Romans, and chapter 2 is set by hand.
        b.changeCurrent(1, 1);
        b.currentChapter = 2;
        // MRT's id with -1 for part and book keeps Romans, found by uid in MRT as Ro, and keeps
        // chapter 2.
        b.updateCurrent(mrt.id, -1, -1);
        assertEquals("MRT Ro 2", b.currentModule.shortname + " " + b.currentBook.shortname + " " + b.currentChapter);
        // An unknown id, 12345, falls back to the first module, still at Romans.
        b.updateCurrent(12345, -1, -1);
        assertEquals(srt, b.currentModule);
        assertEquals("Rom", b.currentBook.shortname);
        b.currentChapter = 7;
        // Part 1's id with book id 999 is no match, so the book falls back to Genesis, and chapter
        // 7, out of range there, becomes 1.
        b.updateCurrent(srt.id, srt.booksParts.get(1).id, 999);
        assertEquals("Gen 1", b.currentBook.shortname + " " + b.currentChapter);
        b.updateCurrent(srt.id, srt.booksParts.get(0).id, srt.booksParts.get(0).books.get(1).id);
        assertEquals("Ps", b.currentBook.shortname);
        // Part 0 has two books, so index 5 is refused and nothing changes.
        assertFalse(b.changeCurrent(0, 5));
    }

    /** Verses are numbered by their order in the file; marks colour the text and notes give the class nverse. */
    @Test
    public void chapterPageNumbersVersesAndDrawsMarksAndNotes() throws Exception {
        // The file numbers its verses 7, 9 and 3, but they become verse_1, verse_2 and verse_3 by
        // order.
        File chapter = write(new File(storage(), "m/b/ch1.txt"),
                "<h3>Head</h3>\n<span>7</span> first<br>\n<span>9</span> second<br>\n<span>3</span> third\n");
        start();
        Module module = new Module();
        // path is the folder above b, so the book folder "b" resolves under it for
        // getChapterVerseCount.
        module.path = chapter.getParentFile().getParent();
        // The mark and the note are added straight to the activity's lists: verse 2 gets a red
        // background span, and verse 3 gets the nverse class.
        rgv.project.bible.base.BaseMarks.Mark mark = new rgv.project.bible.base.BaseMarks.Mark();
        mark.verse = 2;
        mark.color = "red";
        activity.bases.marklist.add(mark);
        rgv.project.bible.base.BaseNotes.Note note = new rgv.project.bible.base.BaseNotes.Note();
        note.verse = 3;
        activity.bases.notelist.add(note);
        String html = BookLoadHelper.loadtext(activity, module, chapter.getPath());
        assertTrue(html.startsWith("<h3>Head</h3><div class=\"verse\" id=\"verse_1\"><img id=\"img_1\""));
        assertTrue(html.contains("<span class=\"vn\">7</span> first</div>"));
        // The icon width is 16 times GlobalVars.dpik, rounded.
        assertTrue(html.contains("id=\"verse_2\"><img id=\"img_2\" width=\"" + Math.round(16 * GlobalVars.dpik) + "\""));
        assertTrue(html.contains("<span class=\"vn\">9</span> <span style=\"background: red\"> second</span></div>"));
        assertTrue(html.contains("<div class=\"nverse\" id=\"verse_3\">"));
        assertTrue(html.endsWith("<span class=\"vn\">3</span> third</div>"));
        assertEquals(3, BookLoadHelper.getChapterVerseCount(activity, module, bookIn("b"), 1));
        // With itHasVerses off the verse count is 0 and the file comes back as written; a missing
        // file gives a text starting "Error opening file".
        module.itHasVerses = false;
        assertEquals(0, BookLoadHelper.getChapterVerseCount(activity, module, bookIn("b"), 1));
        assertTrue(BookLoadHelper.loadtext(activity, module, chapter.getPath()).startsWith("<h3>Head</h3>\n<span>7</span>"));
        assertTrue(BookLoadHelper.loadtext(activity, module, chapter.getPath() + "x").startsWith("Error opening file"));
    }

    /**
     * Only the folder is set, which is all getChapterVerseCount uses here.
     */
    private static Book bookIn(String folder) {
        Book book = new Book();
        book.folder = folder;
        return book;
    }

    /** Verse text by the numbers written in the file, tags dropped; a reversed range gives the first verse. */
    @Test
    public void verseTextRanges() {
        start();
        // The result holds the verse number, then the text with tags dropped and a trailing space.
        assertEquals("3 And God said, Let there be light: and there was light. ",
                BookLoadHelper.loadVerseText(activity, 3, "SRT/gen/ch1.txt", "SRT"));
        String two = BookLoadHelper.loadVerseText(activity, 4, 5, "SRT/gen/ch1.txt", "SRT");
        assertTrue(two.startsWith("4 And God saw the light") && two.contains(" 5 And God called the light Day"));
        // A reversed range, 2 to 1, gives verse 2 alone.
        assertEquals(BookLoadHelper.loadVerseText(activity, 2, "SRT/gen/ch1.txt", "SRT"),
                BookLoadHelper.loadVerseText(activity, 2, 1, "SRT/gen/ch1.txt", "SRT"));
        // Verse 40 is not in the chapter and gives an empty string; a missing chapter file gives
        // an error text naming its path.
        assertEquals("", BookLoadHelper.loadVerseText(activity, 40, "SRT/gen/ch1.txt", "SRT"));
        assertTrue(BookLoadHelper.loadVerseText(activity, 1, "SRT/gen/ch9.txt", "SRT").startsWith("Error opening file: [SRT/gen/ch9.txt]"));
    }
}
