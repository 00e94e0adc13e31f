/*
 * Checks verse notes through the reading screen: writing, editing and deleting a note for a verse,
 * how the page shows it, and the note list dialog. stored() builds a new BaseNotes on each call
 * and returns its readNotes result, so the assertions read what was saved. A saved note shows
 * through a noteVerse call in the WebView and, after a reload, through the nverse class on its
 * verse.
 */
package rgv.project.bible;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

import java.util.ArrayList;

import rgv.project.bible.base.BaseNotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: notes on verses and the notes list. */
public class NotesTest extends AppTestBase {

    private ArrayList<BaseNotes.Note> stored() {
        return new BaseNotes(activity).readNotes();
    }

    @Test
    public void noteIsSavedEditedDeletedAndListed() throws Exception {
        start();
        writeNote(3, "Light first");
        assertEquals(1, stored().size());
        assertEquals("Light first", stored().get(0).text);
        // Leaving the chapter and returning reloads it, so the nverse class comes from the stored
        // note rather than the script call.
        assertTrue(shadowOf(activity.webView).getLastLoadedUrl().contains("noteVerse('verse_3')"));
        click(R.id.nextbtn);
        click(R.id.prevbtn);
        assertTrue(page().contains("<div class=\"nverse\" id=\"verse_3\">"));

        // Tapping the note icon of verse 3 opens the editor with the saved text; writing again
        // replaces the note instead of adding a second one.
        script("onClickImg", "img_3", "notes_hdpi.png");
        idle();
        assertEquals("Light first", ((EditText) dialog().findViewById(R.id.et)).getText().toString());
        dialog().findViewById(R.id.cancelbtn).performClick();
        writeNote(3, "Light on the first day");
        assertEquals(1, stored().size());
        assertEquals("Light on the first day", stored().get(0).text);

        // Saving an empty text deletes the note and loads deleVerse for that verse.
        writeNote(3, "");
        assertEquals(0, stored().size());
        assertTrue(shadowOf(activity.webView).getLastLoadedUrl().contains("deleVerse('verse_3')"));

        // Notes on Gen 1:1 and Gen 2:2 fill the list, and row 0 opens Gen 1:1.
        writeNote(1, "Beginning");
        click(R.id.nextbtn);
        writeNote(2, "Seventh day");
        drawer(R.id.nav_notelist);
        ListView list = dialog().findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        clickRow(list, 0);
        assertEquals("SRT Gen 1:1", title());

        drawer(R.id.nav_notelist);
        Dialog notes = dialog();
        list = notes.findViewById(R.id.listview);
        // A long press on row 1 deletes the Gen 2:2 note after confirmation; the delete button
        // then clears the rest after a second confirmation.
        longClickRow(list, 1);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Beginning", stored().get(0).text);
        notes.findViewById(R.id.deletebtn).performClick();
        idle();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, stored().size());
    }

    /** A note of another module opens in that module with its cross-reference button. */
    @Test
    public void noteOfAnotherModuleOpensWithThatModulesReferences() throws Exception {
        start();
        tapVerse(3);
        // Row 0 of the verse's module list is the other module, MRT, so the note is written there.
        click(R.id.verse_modules);
        clickRow(dialog().findViewById(R.id.lv), 0);
        writeNote(3, "Light in the other text");
        drawer(R.id.nav_modules);
        // Back in SRT the cross-reference button is visible; opening the note returns to MRT,
        // where it is hidden.
        clickRow(dialog().findViewById(R.id.lv), 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.crossref_btn).getVisibility());
        drawer(R.id.nav_notelist);
        clickRow(dialog().findViewById(R.id.listview), 0);
        assertEquals("MRT Gn 1:3", title());
        assertEquals(View.GONE, activity.findViewById(R.id.crossref_btn).getVisibility());
    }
}
