/*
 * Drives the style editor end to end. Each editor test starts the app, opens settings from the
 * drawer, follows the style_editor preference's intent into StyleActivity, and then works the
 * editor's option list and the dialogs each row opens. Changes show at once on MainActivity's
 * webViewStyle, persist by name through BaseWebViewStyle, and appear in the reading page's HTML
 * after Back, so tests check all three. The Pictures provider serves a picture through a content
 * URI for cropping. The last test checks WebViewStyle's CSS output directly, with no editor.
 */
package rgv.project.bible;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;

import rgv.project.bible.base.BaseWebViewStyle;
import rgv.project.bible.dialogs.BackgrImageCrop;
import rgv.project.bible.dialogs.ColorPickerDialog;
import rgv.project.bible.dialogs.ColorPickerView;
import rgv.project.bible.preferences.SettingsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 16: the style editor, opened from the settings screen. */
public class StyleTest extends AppTestBase {
    /**
     * Set by openEditor, which every test that uses the helpers below calls first; until then it
     * is null.
     */
    private StyleActivity editor;

    /** Stands in for the picture picker's content provider: a picture file and its path. */
    public static class Pictures extends ContentProvider {
        /**
         * Static so the test can set it before Robolectric creates the provider; query and
         * openFile read it on each call, so it must be set before the picture URI is used.
         */
        static File file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Any URI and projection get the same one-row cursor, whose only column is the media
            // data column holding the file's path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{file.getPath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Opened read-only whatever mode is asked for.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @SuppressWarnings("deprecation")
    private void openEditor() {
        start();
        drawer(R.id.nav_settings);
        // getNextStartedActivity takes the intent that the drawer's settings item started, so
        // drawer() must have launched it just before.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        Intent intent = settings.findPreference("style_editor").getIntent();
        // Confirms the preference leads to the editor before building the editor from that same
        // intent.
        assertEquals(StyleActivity.class.getName(), intent.getComponent().getClassName());
        editor = Robolectric.buildActivity(StyleActivity.class, intent).setup().get();
        idle();
    }

    /**
     * Rows are addressed by position, so a change in the editor's row order changes which option
     * each test opens; in the first test, row 2 then item 1 is what yields align=right on the
     * page.
     */
    private void option(int row) {
        clickRow((ListView) editor.findViewById(R.id.lv), row);
    }

    private static int pickColour() {
        ColorPickerDialog picker = (ColorPickerDialog) dialog();
        ColorPickerView view = picker.findViewById(R.id.color_picker_view);
        // Touches a point 3 pixels past the view's drawing offset at half its height, then reads
        // the dialog's colour before the new-colour panel is clicked, so the caller gets the exact
        // value to compare with the style.
        MarksTest.touch(view, view.getDrawingOffset() + 3, view.getHeight() / 2f);
        int colour = picker.getColor();
        picker.findViewById(R.id.new_color_panel).performClick();
        idle();
        return colour;
    }

    private static void number(int value) {
        // Expects the open dialog to hold a NumberPicker.
        find(NumberPicker.class).setValue(value);
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    private void back() {
        // Tests read page() only after this, expecting the reading screen to show the edited style
        // once the editor is left.
        editor.onBackPressed();
        idle();
    }

    /** Picks a picture from the open background dialog, chooses to crop it and presses OK. */
    private void crop(Uri picture) {
        // Needs the background dialog open, as after option(1), and storage permission granted
        // beforehand, as each caller does.
        dialog().findViewById(R.id.sg_btn).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        // The picker's own intent is handed back as the result, carrying the picture URI as data.
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picture));
        idle();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialog() instanceof BackgrImageCrop);
        dialog().findViewById(R.id.bOk).performClick();
        idle();
    }

    @Test
    public void coloursAlignmentBorderAndCommentStyleReachTheReadingScreen() {
        openEditor();
        option(0);
        clickRow((ListView) dialog().findViewById(R.id.lv), 3);
        int text = pickColour();
        // The colour reaches the reading screen's live style as soon as the picker closes, before
        // any Back.
        assertEquals(text, activity.webViewStyle.FontColor);
        option(2);
        clickRow(items(), 1);
        option(5);
        number(12);
        option(6);
        option(7);
        number(20);
        back();

        // After Back the page carries each edit: the alignment, the text colour in ColorToWeb
        // form, a 12px left padding from row 5, and, from rows 6 and 7, an italic comment style
        // with font-size 20.
        assertTrue(page().contains("align=right"));
        assertTrue(page().contains("color: " + WebViewStyle.ColorToWeb(text) + ";\">"));
        assertTrue(page().contains("padding-left: 12px;"));
        assertTrue(page().contains("span.comment {color: #50823c; font-size: 20; font-style: italic;}"));
        // A fresh object filled from storage by name shows the edits were saved under "Default",
        // not only held in memory.
        WebViewStyle stored = new WebViewStyle();
        new BaseWebViewStyle(activity).readStyleByName(stored, "Default");
        assertEquals("right", stored.TextAlign);
        assertEquals(text, stored.FontColor);
        assertTrue(stored.CommentVerseFontItalic);
    }

    @Test
    public void stylesAreSavedAsNewOverwrittenPickedAndDeleted() {
        openEditor();
        Spinner spinner = editor.findViewById(R.id.spinner);
        editor.findViewById(R.id.style_saveas_button).performClick();
        idle();
        find(EditText.class).setText("Night");
        answer(DialogInterface.BUTTON_POSITIVE);
        // Saving under a new name makes that style the current one and adds it to the stored
        // names.
        assertEquals("Night", activity.webViewStyle.Name);
        assertEquals("[Default, Night]", Arrays.toString(new BaseWebViewStyle(activity).readStyleNames()));

        activity.webViewStyle.FontSize = 30;
        editor.findViewById(R.id.style_saveas_button).performClick();
        idle();
        find(EditText.class).setText("Default");
        answer(DialogInterface.BUTTON_POSITIVE);
        // "Default" already exists, so saving under it takes a second confirmation before the
        // stored style is replaced.
        answer(DialogInterface.BUTTON_POSITIVE);
        WebViewStyle stored = new WebViewStyle();
        new BaseWebViewStyle(activity).readStyleByName(stored, "Default");
        assertEquals(30, stored.FontSize);
        // The spinner points at the overwritten style at position 0, so the alignment change below
        // goes to "Default".
        assertEquals(0, spinner.getSelectedItemPosition());
        option(2);
        clickRow(items(), 1);

        spinner.setSelection(1);
        idle();
        assertEquals("Night", activity.webViewStyle.Name);
        // Night keeps 14, the size it was saved with before FontSize was set to 30; the 30 went
        // into "Default" by the overwrite.
        assertEquals(14, activity.webViewStyle.FontSize);
        new BaseWebViewStyle(activity).readStyleByName(stored, "Default");
        // The right alignment set while "Default" was current is in storage after switching away.
        assertEquals("right", stored.TextAlign);
        // A long click on the spinner offers to delete the current style; confirming removes Night
        // and falls back to "Default".
        spinner.performLongClick();
        idle();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("[Default]", Arrays.toString(new BaseWebViewStyle(activity).readStyleNames()));
        assertEquals("Default", activity.webViewStyle.Name);
        spinner.performLongClick();
        idle();
        answer(DialogInterface.BUTTON_POSITIVE);
        // The first style is refused with a toast, so "Default" stays.
        assertEquals("The first style cannot be deleted", toast());
        back();
        // The page shows Default's stored size of 30, in points.
        assertTrue(page().contains("font-size: 30pt"));
    }

    @Test
    public void backgroundFontAndShadow() throws Exception {
        openEditor();
        option(1);
        Dialog background = dialog();
        ((GridView) background.findViewById(R.id.gridView1)).performItemClick(null, 4, 4);
        background.findViewById(R.id.rbTile).performClick();
        assertEquals(4, activity.webViewStyle.BackgroundId);
        assertEquals(1, activity.webViewStyle.bgmode);
        background.findViewById(R.id.checkBox1).performClick();
        assertEquals(-1, activity.webViewStyle.BackgroundId);

        File picture = StorageAccessTest.picture(new File(storage(), "hills.png"));
        // Granted before the gallery button, which here starts a chooser around a GET_CONTENT
        // request for images.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        background.findViewById(R.id.sg_btn).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        Intent get = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("image/*", get.getType());
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
        // The negative answer takes the picture whole, without cropping. It is copied into the
        // app's files folder under the style's name as "Default.jpg", and bgmode goes to 0.
        answer(DialogInterface.BUTTON_NEGATIVE);
        File whole = new File(editor.getFilesDir(), "Default.jpg");
        assertEquals(whole.getPath(), activity.webViewStyle.galleryUri);
        assertTrue(whole.length() > 0);
        assertEquals(0, activity.webViewStyle.bgmode);
        // Deleted so each later length check proves the file was written again.
        whole.delete();

        // A picture a little wider than the screen, shown with side margins, and one that comes
        // with no media path.
        Pictures.file = StorageAccessTest.picture(new File(storage(), "wide.png"), 700, 1000);
        // Registers Pictures under the authority used by the URI below; Pictures.file has to be
        // set first.
        Robolectric.setupContentProvider(Pictures.class, "rgv.test.pictures");
        crop(Uri.parse("content://rgv.test.pictures/1"));
        assertTrue(whole.length() > 0);
        assertEquals(whole.getPath(), activity.webViewStyle.galleryUri);
        whole.delete();
        // The same crop, this time from a file URI.
        crop(Uri.fromFile(picture));
        assertTrue(whole.length() > 0);

        // Save as gives the new style a copy of the picture; the first style keeps its own.
        editor.findViewById(R.id.style_saveas_button).performClick();
        idle();
        find(EditText.class).setText("Hills");
        answer(DialogInterface.BUTTON_POSITIVE);
        // Default.jpg is still there, so save-as copied the picture rather than moving it.
        assertTrue(whole.exists());
        assertEquals(new File(editor.getFilesDir(), "Hills.jpg").getPath(), activity.webViewStyle.galleryUri);
        assertTrue(new File(activity.webViewStyle.galleryUri).length() > 0);

        // Two font files are written to the storage fonts folder. After the first row of the file
        // list is opened, only one entry is listed, and picking it stores its full path as
        // FontName.
        write(new File(storage(), "fonts/Gentle-Bold.ttf"), "font");
        write(new File(storage(), "fonts/other.otf"), "font");
        option(3);
        Dialog font = dialog();
        font.findViewById(R.id.Fontbtn).performClick();
        idle();
        ListView files = dialog().findViewById(R.id.lv);
        clickRow(files, 0);
        files = dialog().findViewById(R.id.lv);
        assertEquals(1, files.getAdapter().getCount());
        clickRow(files, 0);
        assertEquals(new File(storage(), "fonts/Gentle-Bold.ttf").getPath(), activity.webViewStyle.FontName);
        font.findViewById(R.id.cbFontBold).performClick();
        font.findViewById(R.id.incbtn).performClick();
        font.dismiss();
        idle();
        assertTrue(activity.webViewStyle.FontBold);
        // Bold was toggled on, and the increase button added 1 to the size, taking it from 14 to
        // 15.
        assertEquals(15, activity.webViewStyle.FontSize);

        option(4);
        Dialog shadow = dialog();
        shadow.findViewById(R.id.shadow_dialog_blur_incbtn).performClick();
        shadow.findViewById(R.id.shadow_dialog_voffset_decbtn).performClick();
        // Blur and vertical offset are kept as strings; one increase gives "3" and one decrease
        // gives "0".
        assertEquals("3", activity.webViewStyle.shadow.blur);
        assertEquals("0", activity.webViewStyle.shadow.verOffset);
        clickRow((ListView) shadow.findViewById(R.id.lv), 0);
        int shade = pickColour();
        assertEquals(shade, activity.webViewStyle.shadow.textShadowColor);
        // With the shadow turned off, the page after Back has no text-shadow rule at all.
        shadow.findViewById(R.id.shadow_dialog_enabled).performClick();
        assertFalse(activity.webViewStyle.shadow.enabled);
        back();

        // The family name is the font file's name up to the "-", and the part after it sets the
        // face: Gentle-Bold.ttf gives family Gentle with weight bold.
        assertTrue(page().contains("@font-face {font-family: Gentle; font-style: normal; font-weight: bold;"));
        assertTrue(page().contains("font-weight: bold;"));
        assertFalse(page().contains("text-shadow"));
        // The main layout now shows the current style's picture as a bitmap.
        assertTrue(activity.mainLayout.getBackground() instanceof android.graphics.drawable.BitmapDrawable);
    }

    /** On a screen relatively wider than the crop view, a picture letterboxed in it is cropped inside the bitmap. */
    @Test
    @Config(qualifiers = "w320dp-h2000dp")
    public void letterboxedPictureIsCropped() throws Exception {
        openEditor();
        option(1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The screen is 320 by 2000 dp, a width-to-height ratio of 0.16, and the picture is 159 by
        // 1000, or 0.159, so it is only just narrower in proportion; the crop must still produce
        // Default.jpg.
        crop(Uri.fromFile(StorageAccessTest.picture(new File(storage(), "tower.png"), 159, 1000)));
        assertEquals(new File(editor.getFilesDir(), "Default.jpg").getPath(), activity.webViewStyle.galleryUri);
    }

    /** Colours become CSS, and the font name decides the font-family and its faces. */
    @Test
    public void webColoursAndFontRules() {
        // An int of 0 gives "transparent", and opaque colours give lowercase #rrggbb, so
        // rgb(12,12,12) is #0c0c0c. A partly transparent colour gives rgba with alpha over 255 as
        // a float: 70/255 = 0.27450982.
        assertEquals("transparent", WebViewStyle.ColorToWeb(0));
        assertEquals("#0c0c0c", WebViewStyle.ColorToWeb(Color.rgb(12, 12, 12)));
        assertEquals("#000000", WebViewStyle.ColorToWeb(Color.BLACK));
        assertEquals("rgba(110, 180, 255, 0.27450982)", WebViewStyle.ColorToWeb(Color.argb(70, 110, 180, 255)));

        WebViewStyle style = new WebViewStyle();
        // A new style names no font, so no font-family is written; a plain name such as serif goes
        // straight into the inline style with no @font-face.
        assertFalse(style.getHtmlStyle().contains("font-family"));
        style.FontName = "serif";
        assertTrue(style.getHtmlStyle().contains("style=\"font-family: serif; "));
        assertFalse(style.getHtmlStyle().contains("@font-face"));
        // A file path becomes an @font-face whose source is that path. Book-Regular.ttf gives
        // family Book with weight normal, and Plain.ttf, with no "-", gives family Plain.
        style.FontName = "/sdcard/Book-Regular.ttf";
        assertTrue(style.getHtmlStyle().contains("@font-face {font-family: Book; font-style: normal; font-weight: normal; src: url(\"/sdcard/Book-Regular.ttf\")}"));
        style.FontName = "/sdcard/Plain.ttf";
        assertTrue(style.getHtmlStyle().contains("font-family: Plain; "));
        // Miroslav and Lumen are read from the bundled asset fonts folder; Miroslav's rules name
        // only the Regular file, while Lumen's name the Bold file.
        style.FontName = "Miroslav";
        assertTrue(style.getHtmlStyle().contains("src: url(\"file:///android_asset/fonts/Miroslav-Regular.ttf\")"));
        assertFalse(style.getHtmlStyle().contains("Miroslav-Bold.ttf"));
        style.FontName = "Lumen";
        assertTrue(style.getHtmlStyle().contains("src: url(\"file:///android_asset/fonts/Lumen-Bold.ttf\")"));
        style.shadow.enabled = false;
        assertFalse(style.getHtmlStyle().contains("text-shadow"));
        assertNotEquals(style.getHtmlStyle(), style.getHtmlStyle(3));
    }
}
