package rgv.project.bible;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v7.view.menu.MenuItemImpl;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

import rgv.project.bible.dialogs.NoteEditDialog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user does and works its screens: drawer items, buttons, list rows, the
 * page script's calls into the web view's "reader" interface.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected MainActivity activity;

    @Before
    public void resetAppState() throws Exception {
        // The app keeps its settings and style in static fields; a new process starts without them.
        setStatic(Settings.class, "settings", null);
        setStatic(WebViewStyle.class, "style", new WebViewStyle());
        // The host device gets one mounted storage volume, and its clock the real date, from which
        // the app counts ages.
        File volume = ShadowEnvironment.addExternalDir("storage");
        ShadowEnvironment.setExternalStorageDirectory(volume.toPath());
        ShadowEnvironment.setExternalStorageState(volume, Environment.MEDIA_MOUNTED);
        setStatic(rgv.project.bible.dialogs.FileDialog.class, "root", volume.toString());
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    protected MainActivity start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    protected String title() {
        return ((TextView) activity.findViewById(R.id.mainheader)).getText().toString();
    }

    protected String page() {
        return shadowOf(activity.webView).getLastLoadDataWithBaseURL().data;
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected void drawer(int id) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** Taps entry i of the drawer's library submenu. */
    protected void library(int i) {
        MenuItem lib = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.library);
        ((MenuItemImpl) lib.getSubMenu().getItem(i)).invoke();
        idle();
    }

    /**
     * A call of the page script into the web view's "reader" interface, made as the web view makes
     * it, on a thread of its own; the caller idles.
     */
    protected void script(String method, Object... args) throws Exception {
        Object reader = shadowOf(activity.webView).getJavascriptInterface("reader");
        for (Method m : reader.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                Exception[] thrown = new Exception[1];
                Thread bridge = new Thread(() -> {
                    try {
                        m.invoke(reader, args);
                    } catch (Exception e) {
                        thrown[0] = e;
                    }
                });
                bridge.start();
                bridge.join();
                if (thrown[0] != null)
                    throw thrown[0];
            }
        }
    }

    protected void tapVerse(int verse) throws Exception {
        script("onClickVerse", "verse_" + verse, "");
        idle();
    }

    /** Taps a verse's note icon, types the text into the note editor and saves it. */
    protected void writeNote(int verse, String text) throws Exception {
        script("onClickImg", "img_" + verse, "notes_hdpi.png");
        idle();
        Dialog editor = dialog();
        assertTrue(editor instanceof NoteEditDialog);
        ((EditText) editor.findViewById(R.id.et)).setText(text);
        editor.findViewById(R.id.okbtn).performClick();
        idle();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        idle();
    }

    protected static void longClickRow(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        idle();
    }

    /** Presses a button of the latest AlertDialog. */
    protected static void answer(int which) {
        Dialog d = dialog();
        if (d instanceof android.app.AlertDialog)
            ((android.app.AlertDialog) d).getButton(which).performClick();
        else
            ((android.support.v7.app.AlertDialog) d).getButton(which).performClick();
        idle();
    }

    /** The list of the latest AlertDialog, one built with items. */
    protected static ListView items() {
        Dialog d = dialog();
        if (d instanceof android.app.AlertDialog)
            return ((android.app.AlertDialog) d).getListView();
        return ((android.support.v7.app.AlertDialog) d).getListView();
    }

    /** The first view of this type in the latest dialog. */
    protected static <T extends View> T find(Class<T> type) {
        return find(dialog().getWindow().getDecorView(), type);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    protected static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
    }

    /** The message of the latest alert from MessageHelper.ShowAlertMsg or ShowAlertQuery. */
    protected static String alert() {
        View text = dialog().findViewById(R.id.text);
        return text == null ? null : ((TextView) text).getText().toString();
    }

    protected static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    protected static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(file)) {
            w.write(text);
        }
        return file;
    }

    protected static File storage() {
        return Environment.getExternalStorageDirectory();
    }
}
