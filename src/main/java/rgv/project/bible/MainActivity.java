/*
 * Runs the main reading screen: it restores the saved module, part, book and chapter from the
 * default shared preferences, resolves them through Biblioteka and renders the chapter into
 * MyWebView through BookLoadHelper. Every full chapter change goes through loadModule and then
 * loadChapter, which refreshes the note, mark, commentary and cross-reference data, renders the
 * page, sets the header and records history. Drawer items and dialogs change the current position
 * in biblioteka, set topVerse or settings.webview_scroll_pos, and then reload; the pageLoaded
 * listener uses those values once and resets them. Selecting verses in the web view swaps the
 * navigation panel for the selection panel through ButtonsChange, and onStop writes the position
 * and settings back.
 */
package rgv.project.bible;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import rgv.project.bible.adapters.CrossrefAdapter;
import rgv.project.bible.adapters.ModulesVerseAdapter;
import rgv.project.bible.base.BaseBookMark;
import rgv.project.bible.base.BaseHist;
import rgv.project.bible.base.BaseMarks;
import rgv.project.bible.base.BaseNotes;
import rgv.project.bible.base.Bases;
import rgv.project.bible.dialogs.BookDialog;
import rgv.project.bible.dialogs.BookMarksDialog;
import rgv.project.bible.dialogs.CrossrefDialog;
import rgv.project.bible.dialogs.HistoryDialog;
import rgv.project.bible.dialogs.MarkerDialog;
import rgv.project.bible.dialogs.MarksDialog;
import rgv.project.bible.dialogs.ModuleSelectDialog;
import rgv.project.bible.dialogs.ModulesVerseDialog;
import rgv.project.bible.dialogs.NoteEditDialog;
import rgv.project.bible.dialogs.NotesDialog;
import rgv.project.bible.dialogs.SearchDialog;
import rgv.project.bible.dialogs.SearchResult;
import rgv.project.bible.mywebview.MyWebView;
import rgv.project.bible.preferences.SettingsActivity;

public class MainActivity extends Activity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Keys under which onStop stores the current module, part and book ids and the chapter number,
     * and from which onCreate restores them.
     */
    private static final String PREFKEY_CURRENTBOOK = "currentBook";
    private static final String PREFKEY_CURRENTCHAPTER = "currentChapter";
    private static final String PREFKEY_CURRENTMODULE = "currentModule";
    private static final String PREFKEY_CURRENTPART = "currentPart";

    /**
     * Set in onStart to this activity.
     */
    public Context thiscontext;
    /**
     * Built while the activity's fields are initialised, before onCreate runs. It holds the note
     * and mark lists that loadChapter refreshes for each chapter, and onDestroy releases it.
     */
    public Bases bases = new Bases(this);
    /**
     * The shared Settings object. It is filled from the default preferences in onCreate, updated
     * by the preference listener, and saved in onStop.
     */
    public Settings settings;

    public Biblioteka biblioteka;
    public WebViewStyle webViewStyle;
    public MyWebView webView;
    public LinearLayout mainLayout;
    /**
     * The navigation panel (navbtnla) and the selected-verse panel (btnselverse) take turns being
     * visible through ButtonsChange. They are assigned in initButtons, which runs last in
     * onCreate, so the first loadChapter during onCreate sees btnselverse as null; this is why the
     * null checks exist.
     */
    LinearLayout btnselverse, navbtnla;
    /**
     * currentHistId acts as a skip flag: while it is positive, the next loadChapter resets it to 0
     * instead of adding a history entry.
     */
    private HistoryHelper hist;
    private ImageView crossrefButton;
    /**
     * Its list holds the cross references of the current chapter; loadChapter reloads it and the
     * crossref button handler reads it.
     */
    private final CrosrefHelper crosrefHelper = new CrosrefHelper();
    /**
     * Lines of the current chapter's commentary file. loadChapter clears and refills it, and
     * commentClick searches it by number.
     */
    private ArrayList<String> chapter_commentaries;

    /**
     * setBgStyle indexes this table with webViewStyle.BackgroundId whenever that id is 0 or more,
     * so with these 26 entries the usable ids are 0 through 25.
     */
    public static final int[] bgids = {
            R.drawable.bg0,
            R.drawable.bg1,
            R.drawable.bg2,
            R.drawable.bg3,
            R.drawable.bg4,
            R.drawable.bg5,
            R.drawable.bg6,
            R.drawable.bg7,
            R.drawable.bg8,
            R.drawable.bg9,
            R.drawable.bg10,
            R.drawable.bg11,
            R.drawable.bg12,
            R.drawable.bg13,
            R.drawable.bg14,
            R.drawable.bg15,
            R.drawable.bg16,
            R.drawable.bg17,
            R.drawable.bg18,
            R.drawable.bg19,
            R.drawable.bg20,
            R.drawable.bg21,
            R.drawable.bg22,
            R.drawable.bg23,
            R.drawable.bg24,
            R.drawable.bg25
    };


    /**
     * The order matters here: the views and listeners are wired first, then settings are loaded
     * before orientation and the wake lock are applied, the style is chosen, the saved position is
     * restored, and only after that are the menu built and the module loaded. initButtons comes
     * last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        settings = Settings.getSettings();

        crossrefButton = findViewById(R.id.crossref_btn);
        crossrefButton.setOnClickListener(buttonsClick);

        chapter_commentaries = new ArrayList<>();

        settings.setSettingsChangeListener(new Settings.SettingsChangeListener() {
            @Override
            public void SettingsChange(SharedPreferences sharedPreferences, String prefkey) {
                // Only the changed key is handled. The matching settings field is updated, and the
                // window-level effects (orientation, keep-screen-on) are applied at once.
                if (prefkey.equals(Settings.ORIENTATION_PREFKEY)) {
                    // The orientation preference is stored as a string and parsed to an int. The
                    // current value is the default, so a missing entry leaves the orientation as
                    // it is, and setOrientation runs only on a real change.
                    int orient = Integer.valueOf(sharedPreferences.getString(prefkey,
                            String.valueOf(settings.orientation)));
                    if (orient != settings.orientation) {
                        settings.orientation = orient;
                        setOrientation();
                    }
                } else if (prefkey.equals(Settings.SCROLLBOTTON_PREFKEY)) {
                    settings.scrlfrombottom = sharedPreferences.getBoolean(
                            Settings.SCROLLBOTTON_PREFKEY, settings.scrlfrombottom);
                } else if (prefkey.equals(Settings.WAKELOCK_PREFKEY)) {
                    settings.wakelock = sharedPreferences.getBoolean(prefkey, false);
                    if (settings.wakelock)
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    else
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else if (prefkey.equals(Settings.SHOW_NOTE_ICON_PREFKEY)) {
                    settings.show_note_icon = sharedPreferences.getBoolean(prefkey, true);
                } else if (prefkey.equals(Settings.VOLUME_KEY_CHAPTER_PREFKEY)) {
                    settings.useVolumeKeys = sharedPreferences.getBoolean(prefkey, false);
                }
            }
        });

        //global variables
        GlobalVars.dpi = getResources().getDisplayMetrics().densityDpi;
        // Density relative to the Android baseline of 160 dpi; for example, 480 dpi gives 3.0.
        GlobalVars.dpik = ((float) GlobalVars.dpi / DisplayMetrics.DENSITY_DEFAULT);

        mainLayout = findViewById(R.id.mainlayout);

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint list keeps the drawer icons in their own colours instead of tinting them.
        navigationView.setItemIconTintList(null);

        hist = new HistoryHelper(bases.baseHist);
        // Starting with a positive id means the first chapter shown after start-up is not added to
        // history; loadChapter resets the flag to 0.
        hist.currentHistId = 1;

        // Biblioteka receives loadChapter as its load callback, so any load it triggers through
        // this listener gets the same note, mark, commentary, cross-reference and history
        // handling.
        biblioteka = new Biblioteka(MainActivity.this, new Biblioteka.OnDoLoadChapterListener() {
            @Override
            public void OnDoLoad() {
                loadChapter();
            }
        });

        //read settings
        final SharedPreferences ssets = PreferenceManager.getDefaultSharedPreferences(this);

        webView = findViewById(R.id.webview);
        // A transparent web view lets the background image set on mainLayout by setBgStyle show
        // through.
        webView.setBackgroundColor(0);

        webView.setOnSelectVerseListener(selectVerse);
        webView.setOnPageLoadedListener(pageLoaded);
        webView.setOnImgClickListener(notesImageClick);
        webView.setOnSwipeListener(swipeListener);
        webView.setOnCommentClick(commentClick);
        // The web view delivers the selected verse text later, tagged with the mode the buttons
        // asked for. Share sends it as plain text through a chooser; copy puts it on the clipboard
        // and shows the confirmation only when the clipboard service exists.
        webView.setGetVerseTextListener((text, mode) -> {
            if (mode == MyWebView.TEXTMODE_SHARE) {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                emailIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.share)));
            } else if (mode == MyWebView.TEXTMODE_COPY) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Copied Text", text);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                    MessageHelper.ShowMsg(MainActivity.this, R.string.text_copied);
                }
            }
        });

        // The stored settings must be loaded before the wake lock check and setOrientation below,
        // because both read from settings.
        settings.loadall(ssets);
        if (settings.wakelock)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setOrientation();

        //load style
        webViewStyle = WebViewStyle.getStyle();
        // Styles are stored in and read from bases.baseStyles.
        webViewStyle.setBaseStyle(bases.baseStyles);

        // When the style changes, the background is reapplied and the page is re-rendered with
        // reloadChapter, without re-reading notes or adding history. The style name is written to
        // preferences only when it differs from the stored one.
        webViewStyle.setListener(new WebViewStyle.StyleChangeListener() {
            @Override
            public void StyleChange(String Name) {
                setBgStyle();
                reloadChapter();

                //update current style in shared prefes if changed
                SharedPreferences shPrefs = PreferenceManager
                        .getDefaultSharedPreferences(MainActivity.this);
                String currStyleName = shPrefs.getString("currentstylename", webViewStyle.Name);

                if (!currStyleName.equals(webViewStyle.Name)) {
                    shPrefs.edit().putString("currentstylename", webViewStyle.Name).apply();
                }
            }
        });

        //load current style
        String currStyleName = ssets.getString("currentstylename", "");
        // With no stored styles, the current default style is saved as a new style (id -1) and its
        // name is remembered. Otherwise the remembered name is used, falling back to the first
        // stored name when none is remembered. If no stored name matches, webViewStyle keeps its
        // current values.
        String[] styleNames = bases.baseStyles.readStyleNames();
        if ((styleNames == null) || (styleNames.length == 0)) {
            currStyleName = webViewStyle.Name;
            bases.baseStyles.saveStyle(webViewStyle, -1);
            ssets.edit().putString("currentstylename", currStyleName).apply();
        } else {
            if (currStyleName.equals("")) {
                currStyleName = styleNames[0];
                ssets.edit().putString("currentstylename", currStyleName).apply();
            }
            for (String st : styleNames) {
                if (st.equals(currStyleName)) {
                    bases.baseStyles.readStyleByName(webViewStyle, st);
                    break;
                }
            }
        }

        //set webviewstyle
        Handler bgSetHandler = new Handler(Looper.getMainLooper());
        // The background is applied on the main looper 100 ms later, in addition to any
        // application made by the style listener.
        bgSetHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setBgStyle();
            }
        }, 100);

        // A topVerse of 0 makes the first page load use the saved scroll position rather than jump
        // to a verse.
        biblioteka.topVerse = 0;
        // -1 marks an id that was never saved; the three values go to updateCurrent as they are.
        long moduleId = ssets.getLong(PREFKEY_CURRENTMODULE, -1);
        long partId = ssets.getLong(PREFKEY_CURRENTPART, -1);
        long bookId = ssets.getLong(PREFKEY_CURRENTBOOK, -1);

        // If no chapter was saved, Biblioteka's own current chapter is kept.
        biblioteka.currentChapter = ssets.getInt(PREFKEY_CURRENTCHAPTER, biblioteka.currentChapter);
        biblioteka.updateCurrent(moduleId, partId, bookId);

        // The library submenu is built from the current module before the first load.
        updateBibliotekaMenu();

        // The permission request does not block; loadModule runs right after, whatever the answer
        // turns out to be.
        checkMemoryReadPermission();

        loadModule();

        initButtons();
    }

    /**
     * Releases the databases, empties the module list and strips drawables from the whole view
     * tree before the superclass teardown.
     */
    @Override
    public void onDestroy() {
        bases.destroy();
        biblioteka.modules.clear();
        unbindDrawables(mainLayout);
        super.onDestroy();
    }

    /**
     * Ids are written only for the parts of the position that are set, while the chapter is always
     * written. The web view scroll offset is copied into settings so that saveall persists it.
     * wvscale is the density in percent; for example, density 2.75 gives 275. apply() writes the
     * editor asynchronously.
     */
    @Override
    public void onStop() {
        final SharedPreferences ssets = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor sse = ssets.edit();
        if (biblioteka.currentPart != null) {
            sse.putLong(PREFKEY_CURRENTPART, biblioteka.currentPart.id);
        }
        if (biblioteka.currentBook != null) {
            sse.putLong(PREFKEY_CURRENTBOOK, biblioteka.currentBook.id);
        }
        if (biblioteka.currentModule != null) {
            sse.putLong(PREFKEY_CURRENTMODULE, biblioteka.currentModule.id);
        }
        sse.putInt(PREFKEY_CURRENTCHAPTER, biblioteka.currentChapter);
        settings.webview_scroll_pos = webView.getScrollY();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        settings.wvscale = (int) (100 * displayMetrics.density);
        settings.saveall(sse);
        sse.apply();
        super.onStop();
    }

    /**
     * Back closes the drawer first. If a verse selection panel is showing, Back clears the
     * selection and brings the navigation panel back after 50 ms. Only when neither applies does
     * it leave the activity.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (btnselverse != null && btnselverse.getVisibility() == View.VISIBLE) {
            webView.clearSelections();
            Handler animHandler = new Handler(Looper.getMainLooper());
            animHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ButtonsChange(true);
                }
            }, 50);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Keeps the current position when it is complete.
     */
    private void loadModule() {
        loadModule(false);
    }
    /**
     * Does nothing while no modules are loaded. The current position is re-resolved when a reset
     * is requested or when any of module, part or book is null; after that the crossref button is
     * shown or hidden and the chapter is loaded.
     */
    private void loadModule(boolean resetCurrentChapter) {
        if (biblioteka.modules.size() == 0)
            return;
        if (resetCurrentChapter || biblioteka.currentModule == null ||
                biblioteka.currentPart == null || biblioteka.currentBook == null)
            biblioteka.updateCurrent();
        // The button follows the module. loadChapter loads the chapter's cross references, and
        // clears the list in a module without them, so the button handler sees an empty list.
        if (biblioteka.currentModule.itHasCrossreferences) {
            crossrefButton.setVisibility(View.VISIBLE);
        }
        else {
            crossrefButton.setVisibility(View.GONE);
        }
        loadChapter();
    }

    /**
     * Builds the path as module path / book folder / com_<chapter>.txt; for example, path "m",
     * folder "gen" and chapter 3 give "m/gen/com_3.txt". Paths beginning with "SRT/" or "MRT/" are
     * skipped, as is a missing file, which leaves the list empty. The caller clears the list
     * first, because lines are appended here.
     */
    private void load_commentaries() {
        String curfile = biblioteka.currentModule.path + "/" +
                biblioteka.currentBook.folder + "/" + "com_" + biblioteka.currentChapter + ".txt";
        if (curfile.startsWith("SRT/") || curfile.startsWith("MRT/"))
            return;
        File f = new File(curfile);
        if (!f.exists())
            return;
        try {
            // Each line is stored unchanged. An IOException is only printed, and any lines read
            // before it stay in the list.
            BufferedReader br = new BufferedReader(new FileReader(curfile));
            String line;
            line = br.readLine();
            while (line != null) {
                chapter_commentaries.add(line);
                line = br.readLine();
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Notes, marks, commentaries and cross references are refreshed before the page is rendered,
     * so the new chapter never shows the previous chapter's data. A leftover verse selection is
     * dropped and the panels are restored, then the header is updated.
     */
    public void loadChapter() {
        //get notelist and marklist
        bases.readNoteList(biblioteka);
        bases.readMarkList(biblioteka);
        //get commentaries
        chapter_commentaries.clear();
        load_commentaries();
        //get cross references
        crosrefHelper.load(this, biblioteka);

        BookLoadHelper.loadBookChapter(this, webView, webViewStyle, biblioteka);

        if (btnselverse != null && btnselverse.getVisibility() == View.VISIBLE) {
            webView.clearSelections();
            ButtonsChange(true);
        }
        setTitle();

        // A positive flag, set at start-up or when an entry is picked from history, suppresses one
        // history entry, so revisiting an entry does not record it again. Otherwise the entry
        // records topVerse when a verse is targeted, or the current scroll offset.
        if (hist.currentHistId > 0) {
            hist.currentHistId = 0;
        } else {
            if (biblioteka.topVerse > 0) {
                hist.addHist(biblioteka);
            } else {
                hist.addHist(biblioteka, webView.getScrollY());
            }
        }
    }

    /**
     * Re-renders the current chapter without re-reading notes, marks, commentaries or cross
     * references, and without touching the title or history. Callers that changed notes or marks
     * re-read those lists themselves before calling it.
     */
    private void reloadChapter() {
        BookLoadHelper.loadBookChapter(this, webView, webViewStyle, biblioteka);

        if (btnselverse != null && btnselverse.getVisibility() == View.VISIBLE) {
            webView.clearSelections();
            ButtonsChange(true);
        }
    }

    /**
     * Setting 0 follows the sensor, 1 locks portrait and 2 locks landscape; any other value leaves
     * the orientation alone. A new orientation is requested only when it differs from the current
     * one. The layout size is then copied to GlobalVars, and onStart corrects it later if the
     * layout had not been measured yet.
     */
    private void setOrientation() {
        final int curOrient = getRequestedOrientation();

        switch (settings.orientation) {
            case 0:
                if (curOrient != ActivityInfo.SCREEN_ORIENTATION_SENSOR)
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                break;
            case 1:
                if (curOrient != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 2:
                if (curOrient != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
        }
        GlobalVars.scrH = mainLayout.getHeight();
        GlobalVars.scrW = mainLayout.getWidth();
    }

    /**
     * Every item closes the drawer after its case runs, and the method always reports the item as
     * handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        switch (item.getItemId()) {
            case (R.id.nav_addbookmark): {
                // A drawer bookmark stores verse 0 and the current scroll offset. The confirmation
                // is shown only when addBookMark returns true.
                BaseBookMark.BookMark bm = new BaseBookMark.BookMark(biblioteka, 0, webView.getScrollY());

                if (bases.baseBookMark.addBookMark(bm, true)) {
                    MessageHelper.ShowMsg(MainActivity.this, R.string.bookmark_added);
                }
                break;
            }
            case (R.id.nav_bookmarks): {
                // Picking a bookmark switches to its module when needed, and stops with an alert
                // if that module is no longer installed or its part and book indexes no longer
                // resolve. Chapter, verse and scroll offset are then set, and loadModule reloads
                // so the crossref button follows the module.
                BookMarksDialog bmd = new BookMarksDialog(MainActivity.this,
                        new BookMarksDialog.OnBookMarkSelectListener() {
                            @Override
                            public void bookmarkSelect(BaseBookMark.BookMark bm) {

                                if ((biblioteka.currentModule == null) ||
                                        (biblioteka.currentModule.id != bm.moduleId)) {
                                    int modind = biblioteka.modules.findModuleIndexbyId(bm.moduleId);
                                    if (modind < 0) {
                                        MessageHelper.ShowAlertMsg(MainActivity.this, R.string.bookmark_use_nomodule);
                                        return;
                                    }
                                    biblioteka.currentModule = biblioteka.modules.get(modind);
                                }
                                if (!biblioteka.changeCurrent(bm.partIndex, bm.bookIndex)) {
                                    MessageHelper.ShowAlertMsg(MainActivity.this, R.string.bookmark_use_nomodule);
                                    return;
                                }
                                biblioteka.currentChapter = bm.chapter;
                                biblioteka.topVerse = bm.verse;
                                settings.webview_scroll_pos = bm.scrollpos;
                                loadModule();
                            }
                        });
                bmd.show();
                break;
            }
            case (R.id.nav_modules): {
                // When the dialog returns a module list of a different size, it replaces the
                // library's list; a list of the same size is not copied. The chosen id must exist
                // in the list. Its first part and book are resolved by passing -1 for both, then
                // the submenu is rebuilt and the module loaded.
                ModuleSelectDialog msel = new ModuleSelectDialog(MainActivity.this, biblioteka.modules,
                        new ModuleSelectDialog.ModuleSelectListener() {
                            @Override
                            public void OnModuleSelect(long id, ModuleList modules) {
                                if (modules.size() != biblioteka.modules.size()) {
                                    biblioteka.modules.clear();
                                    biblioteka.modules.addAll(modules);
                                }
                                int moduleIndex = biblioteka.modules.findModuleIndexbyId(id);
                                if (moduleIndex < 0) {
                                    return;
                                }
                                biblioteka.updateCurrent(id, -1, -1);
                                updateBibliotekaMenu();
                                loadModule();
                            }

                        });
                msel.setTitle(R.string.module_dialog_title);
                msel.show();
                break;

            }
            case (R.id.nav_search): {
                // A search hit resets the saved scroll and sets topVerse, so pageLoaded scrolls to
                // the verse. Modules without verse anchors cannot be scrolled that way, so the
                // search text is found in the page instead.
                SearchDialog sdial = new SearchDialog(MainActivity.this, biblioteka,
                        new SearchDialog.SearchResultListener() {
                            @Override
                            public void getresult(SearchResult res) {
                                settings.webview_scroll_pos = 0;
                                if (!biblioteka.changeCurrent(res.partindex, res.bookindex)) {
                                    return;
                                }
                                biblioteka.currentChapter = res.chapter;
                                biblioteka.topVerse = res.verse;
                                loadChapter();
                                if (!biblioteka.currentModule.itHasVerses) {
                                    webView.findtext(res.searchText);
                                }
                            }
                        });
                sdial.show();
                break;
            }
            case (R.id.nav_marklist): {
                // Works like a bookmark pick, except that an unresolvable part or book fails
                // silently and no scroll offset is restored.
                MarksDialog mdial = new MarksDialog(MainActivity.this,
                        new MarksDialog.OnMarkSelectListener() {
                            @Override
                            public void markSelect(BaseMarks.Mark mark) {
                                if ((biblioteka.currentModule == null) ||
                                        (biblioteka.currentModule.id != mark.moduleId)) {
                                    int modind = biblioteka.modules.findModuleIndexbyId(mark.moduleId);
                                    if (modind < 0) {
                                        MessageHelper.ShowAlertMsg(MainActivity.this, R.string.bookmark_use_nomodule);
                                        return;
                                    }
                                    biblioteka.currentModule = biblioteka.modules.get(modind);
                                }
                                if (!biblioteka.changeCurrent(mark.partindex, mark.bookindex)) {
                                    return;
                                }
                                biblioteka.currentChapter = mark.chapter;
                                biblioteka.topVerse = mark.verse;
                                loadModule();
                            }
                        });
                mdial.show();
                // Marks deleted or changed inside the dialog take effect on the page only after
                // the list is re-read and the chapter re-rendered; this is posted to the main
                // looper after the dialog closes.
                mdial.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        //reload current chapter if marks changed
                        if (((MarksDialog) dialog).changed) {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    bases.readMarkList(biblioteka);
                                    reloadChapter();
                                }
                            });
                        }
                    }
                });
                break;
            }
            case (R.id.nav_histlist): {
                // Setting the flag stops the reload from adding the history entry that was just
                // picked as a new entry.
                HistoryDialog mdial = new HistoryDialog(MainActivity.this,
                        new HistoryDialog.OnBookMarkSelectListener() {
                            @Override
                            public void bookmarkSelect(BaseHist.BookMark item) {
                                if ((biblioteka.currentModule == null) ||
                                        (biblioteka.currentModule.id != item.moduleid)) {
                                    int modind = biblioteka.modules.findModuleIndexbyId(item.moduleid);
                                    if (modind < 0) {
                                        MessageHelper.ShowAlertMsg(MainActivity.this, R.string.bookmark_use_nomodule);
                                        return;
                                    }
                                    biblioteka.currentModule = biblioteka.modules.get(modind);
                                }
                                if (!biblioteka.changeCurrent(item.partindex, item.bookindex)) {
                                    MessageHelper.ShowAlertMsg(MainActivity.this, R.string.bookmark_use_nomodule);
                                    return;
                                }
                                biblioteka.currentChapter = item.chapter;
                                biblioteka.topVerse = item.verse;
                                settings.webview_scroll_pos = item.scrollPos;
                                hist.currentHistId = 1;
                                loadModule();
                            }
                        });
                mdial.show();
                break;
            }
            case (R.id.nav_notelist): {
                NotesDialog ndial = new NotesDialog(MainActivity.this, new NotesDialog.OnNoteSelectListener() {
                    @Override
                    public void noteSelect(BaseNotes.Note note) {
                        // Notes store ids, not indexes, so updateCurrent resolves them directly.
                        // loadModule sets the cross references of the note's module.
                        biblioteka.updateCurrent(note.moduleid, note.partid, note.bookid);
                        biblioteka.currentChapter = note.chapter;
                        biblioteka.topVerse = note.verse;
                        loadModule();
                    }
                });
                // Runs after the dialog closes; it reloads only when the dialog reports that notes
                // changed.
                ndial.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        //reload current chapter if notes changed
                        if (((NotesDialog) dialog).changed) {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    bases.readNoteList(biblioteka);
                                    reloadChapter();
                                }
                            });
                        }
                    }
                });
                ndial.show();
                break;
            }
            // The layout size is captured before the settings screen covers this one.
            case (R.id.nav_settings): {
                //fix size
                GlobalVars.scrH = mainLayout.getHeight();
                GlobalVars.scrW = mainLayout.getWidth();

                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;
            }
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * The request code is not checked, and only the first result counts. The no-permission message
     * appears when that result is a denial or when there are no results.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        MessageHelper.ShowMsg(this, getResources().getString(R.string.nopermissionread));
    }

    /**
     * The layout size is re-read on the main looper shortly after start, which corrects GlobalVars
     * values that were taken before the layout was measured.
     */
    @Override
    public void onStart() {
        super.onStart();
        thiscontext = this;

        //correct scrH, scrW if they not initialized already
        Handler syshandler = new Handler(Looper.getMainLooper());
        syshandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                GlobalVars.scrW = mainLayout.getWidth();
                GlobalVars.scrH = mainLayout.getHeight();
            }
        }, 1);

    }

    /**
     * The clicked item's position in the library submenu is used as a part index. This works
     * because updateBibliotekaMenu adds one item per part of the current module, in order. A
     * position past the module's parts falls back to the first part for the book names, while
     * parnum itself still goes to BookDialog. Every path returns false, so the click is never
     * marked as consumed.
     */
    MenuItem.OnMenuItemClickListener bibliotekaItemListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            NavigationView nav = findViewById(R.id.nav_view);
            int parnum = -1;
            SubMenu submenu = nav.getMenu().findItem(R.id.library).getSubMenu();
            if (submenu == null)
                return false;
            for (int i = 0; i < submenu.size(); i++) {
                if (submenu.getItem(i) == item) {
                    parnum = i;
                    break;
                }
            }
            if (parnum < 0)
                return false;
            BooksPart bpart;
            Module mm = biblioteka.currentModule;
            if ((mm == null) || (mm.booksParts.size() == 0))
                return false;
            bpart = mm.booksParts.get(0);

            if (parnum < mm.booksParts.size()) {
                bpart = mm.booksParts.get(parnum);
            }
            String[] booknames = new String[bpart.books.size()];
            int j = 0;
            for (Book bb : bpart.books) {
                booknames[j] = bb.name;
                j++;
            }
            // Choosing a book only sets the current part and book; the chapter dialog then picks
            // the chapter.
            BookDialog bd = new BookDialog(MainActivity.this, new BookDialog.BookSelectListener() {
                @Override
                public void BookSelect(int bookindex, int partindex) {
                    biblioteka.changeCurrent(partindex, bookindex);
                    biblioteka.chapterDialog();
                }
            }, booknames, parnum);
            bd.show();
            return false;
        }
    };

    /**
     * The submenu is rebuilt from scratch with one book-icon entry per part of the current module.
     * Before that, the position is re-resolved when it is empty or its part belongs to another
     * module, so the entries always describe the module in use.
     */
    private void updateBibliotekaMenu() {
        NavigationView nav = findViewById(R.id.nav_view);
        MenuItem bibliotekas = nav.getMenu().findItem(R.id.library);
        SubMenu submenu = bibliotekas.getSubMenu();
        if (submenu == null) {
            MessageHelper.ShowMsg(this, "Error: submenu is null, contact developer");
            return;
        }
        submenu.clear();
        if (biblioteka.emptyCurrent() || biblioteka.currentPart.moduleid != biblioteka.currentModule.id)
            biblioteka.updateCurrent();
        for (BooksPart par : biblioteka.currentModule.booksParts) {
            MenuItem item = submenu.add(par.name);
            item.setIcon(R.mipmap.book);
            item.setOnMenuItemClickListener(bibliotekaItemListener);
        }
    }

    /**
     * Recursively detaches each background's callback and removes every child, so the view tree
     * stops referencing its drawables during onDestroy.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    //show/hide navigation buttons
    private void ButtonsChange() {
        ButtonsChange(false);
    }

    /**
     * When the navigation panel is hidden, it is shown and the selection panel slides out,
     * becoming invisible when its animation ends. Otherwise the selection panel is shown and
     * navigation hidden, unless removeall is true. So ButtonsChange(true) always leaves the
     * navigation panel showing, and does nothing if it already is.
     */
    private void ButtonsChange(boolean removeall) {
        Animation animin = AnimationUtils.loadAnimation(MainActivity.this, R.anim.showpanel);
        Animation animout = AnimationUtils.loadAnimation(MainActivity.this, R.anim.hidepanel);

        if (navbtnla.getVisibility() == View.INVISIBLE) {
            navbtnla.setVisibility(View.VISIBLE);
            animout.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    btnselverse.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            btnselverse.startAnimation(animout);
            navbtnla.startAnimation(animin);
        } else {
         if (!removeall){
            btnselverse.setVisibility(View.VISIBLE);
            animout.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    navbtnla.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            navbtnla.startAnimation(animout);
            btnselverse.startAnimation(animin);
         }
        }
    }

    /**
     * Wires the header, prev/next and selection-panel buttons, then stores the two panels that
     * ButtonsChange swaps.
     */
    private void initButtons() {

        ImageView iv;
        Button btn;

        // These six selection-panel buttons all dispatch through buttonsClick by view id.
        int[] imgid = {R.id.share_btn, R.id.copy_btn, R.id.btnmarker, R.id.btndone, R.id.btnaddbookmark,
                R.id.verse_modules};

        //drawer menu button
        iv = findViewById(R.id.menubtn);
        iv.setOnClickListener(menubtn_click);

        //prev/next buttons
        iv = findViewById(R.id.prevbtn);
        iv.setOnClickListener(prevbtnclick);

        iv = findViewById(R.id.nextbtn);
        iv.setOnClickListener(nextbtnclick);

        for (int i : imgid) {
            iv = findViewById(i);
            iv.setOnClickListener(buttonsClick);
        }

        btn = findViewById(R.id.chapterbutton);
        btn.setOnClickListener(buttonsClick);

        navbtnla = findViewById(R.id.navbuttons);
        btnselverse = findViewById(R.id.btnselverse);

    }

    /**
     * Most actions end by clearing the verse selection and restoring the navigation panel, usually
     * on a short delay posted to the main looper.
     */
    View.OnClickListener buttonsClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case (R.id.btnaddbookmark): {
                    // The bookmark points at the lowest selected verse and also keeps the current
                    // scroll offset. Nothing happens without a selection.
                    if (webView.selectedVerses.size() > 0) {
                        int verse = webView.getMinSelVerse();
                        BaseBookMark.BookMark bm = new BaseBookMark.BookMark(biblioteka, verse,
                                webView.getScrollY());

                        if (bases.baseBookMark.addBookMark(bm, true)) {
                            MessageHelper.ShowMsg(MainActivity.this, R.string.bookmark_added);
                        }

                        webView.clearSelections();
                        Handler animHandler = new Handler(Looper.getMainLooper());
                        animHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ButtonsChange(true); //removeall = true
                            }
                        }, 50);

                    }
                    break;
                }
                case (R.id.btndone): {
                    webView.clearSelections();

                    Handler animHandler = new Handler(Looper.getMainLooper());
                    animHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ButtonsChange(true);
                        }
                    }, 50);
                    break;
                }
                case (R.id.chapterbutton): {
                    biblioteka.chapterDialog();
                    break;
                }
                case (R.id.btnmarker): {
                    addOrRemoveMarker();
                    break;
                }
                case (R.id.copy_btn): {
                    // The text comes back through the GetVerseTextListener set in onCreate.
                    // Clearing is delayed 100 ms, after the text request has been issued.
                    webView.getSelectedVerseText(MyWebView.TEXTMODE_COPY);

                    Handler copyHandler = new Handler(Looper.getMainLooper());
                    copyHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ButtonsChange(true);
                            webView.clearSelections();
                        }
                    }, 100);
                    break;
                }
                case (R.id.share_btn): {
                    webView.getSelectedVerseText(MyWebView.TEXTMODE_SHARE);
                    Handler shareHandler = new Handler(Looper.getMainLooper());
                    shareHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ButtonsChange(true);
                            webView.clearSelections();
                        }
                    }, 100);
                    break;
                }
                case (R.id.crossref_btn): {
                    // The panel is restored and the selection cleared before the empty-list
                    // check, so it returns to navigation even when there are no cross references.
                    ButtonsChange(true);
                    // The first selected entry, minus its first six characters, is the verse
                    // number; an entry such as verse_12 gives 12.
                    String snums = webView.selectedVerses.get(0).substring(6);
                    webView.clearSelections();
                    if (crosrefHelper.list.size() == 0)
                        return;
                    // The cross reference carries part and book ids, which are turned into indexes
                    // within the current module before changeCurrent. Chapter and verse are set
                    // only when that switch succeeds.
                    crosrefHelper.showCrossref(MainActivity.this, biblioteka, Integer.parseInt(snums), new CrossrefDialog.OnScriptSelect() {
                        @Override
                        public void scriptSelect(CrossrefAdapter.BookMark item) {
                            Log.v ("CROSREF", "selected = " + item.partid + ", " + item.bookid);
                            int parind = biblioteka.currentModule.booksParts.partIndexById(item.partid);
                            int bookind = biblioteka.currentModule.booksParts.get(parind).findBookById(item.bookid);
                            Log.v ("CROSREF", "selected = " + biblioteka.currentModule.booksParts.get(parind).name + " " + biblioteka.currentModule.booksParts.get(parind).books.get(bookind).name);
                            if (biblioteka.changeCurrent(parind, bookind)) {
                                biblioteka.currentChapter = item.chapter;
                                biblioteka.topVerse = item.verse;
                                loadModule();
                            }
                        }
                    });
                    break;
                }
                // Lists the selected verse in other modules. Choosing one keeps that verse as
                // topVerse, switches module, part and book, and rebuilds the submenu, since the
                // parts differ per module. Cancelling only restores the panels.
                case (R.id.verse_modules): {
                    if (webView.selectedVerses.size() == 0)
                        return;
                    ModulesVerseDialog mdial = new ModulesVerseDialog(MainActivity.this, biblioteka,
                            Integer.parseInt(webView.selectedVerses.get(0).substring(6)),
                            new ModulesVerseDialog.OnModuleSelect() {
                                @Override
                                public void moduleSelect(ModulesVerseAdapter.ModulesVerseItem item) {
                                    // Stops when there is no current position.
                                    if (biblioteka.emptyCurrent())
                                        return;
                                    biblioteka.topVerse = Integer.parseInt(webView.selectedVerses.get(0).substring(6));
                                    webView.clearSelections();
                                    ButtonsChange(true);
                                    biblioteka.changeCurrent(item.moduleIndex, item.partIndex, item.bookIndex);
                                    updateBibliotekaMenu();
                                    loadModule();
                                }
                            });
                    mdial.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            webView.clearSelections();
                            Handler animHandler = new Handler(Looper.getMainLooper());
                            animHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ButtonsChange(true);
                                }
                            }, 50);
                        }
                    });
                    mdial.show();
                    break;
                }
            }
        }
    };

    /**
     * Opens the drawer only when it is closed; a second tap while it is open does nothing.
     */
    View.OnClickListener menubtn_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DrawerLayout drawer = findViewById(R.id.drawer_layout);

            if (!drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.openDrawer(GravityCompat.START);
            }
        }
    };

    View.OnClickListener prevbtnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            prevchapter();
        }
    };
    View.OnClickListener nextbtnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            nextchapter();
        }
    };

    /**
     * Works in two modes. If any selected verse already has a mark, every marked selected verse is
     * unmarked, the selection is cleared, and no dialog opens. Only when none are marked does the
     * colour dialog open to mark them all. For example, with verses 3 and 4 selected and only 4
     * marked, 4 is unmarked and 3 is left as it is.
     */
    void addOrRemoveMarker() {
        if (webView.selectedVerses.size() == 0)
            return;

        boolean deleted = false;
        for (int i = 0; i < webView.selectedVerses.size(); i++) {
            // The same six-character prefix rule as the crossref button turns each entry into a
            // verse number.
            int verse = Integer.parseInt(webView.selectedVerses.get(i).substring(6));
            long markid = bases.baseMarks.getMarkId(biblioteka, verse);
            if (markid > 0) {
                if (bases.baseMarks.DeleteMark(markid)) {
                    webView.markVerse(settings.lastMarkerColor, i);
                    // The in-memory mark list is kept in step with the database, so a later reload
                    // or the marks dialog does not show the deleted mark.
                    int markIndex = bases.marklist.getIndexById(markid);
                    if (markIndex >= 0) {
                        bases.marklist.remove(markIndex);
                    }
                    deleted = true;
                }
            }
        }

        if (deleted) {
            webView.clearSelections();
            Handler animHandler = new Handler(Looper.getMainLooper());
            animHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ButtonsChange(true);
                }
            }, 50);

            return;
        }

        MarkerDialog mkd = new MarkerDialog(MainActivity.this,
                new MarkerDialog.ColorSelectListener() {
                    @Override
                    public void ColorSelect(String color) {
                        // Part and book are stored in marks as indexes within the current module;
                        // if either id cannot be found, nothing is marked. The chosen colour
                        // becomes the remembered colour, which the removal path passes to
                        // markVerse.
                        if (biblioteka.currentModule == null)
                            return;
                        int partindex = biblioteka.currentModule.booksParts.partIndexById(biblioteka.currentPart.id);
                        int bookindex = biblioteka.currentPart.findBookById(biblioteka.currentBook.id);
                        if ((partindex < 0) || (bookindex < 0))
                            return;
                        settings.lastMarkerColor = color;
                        // Every selected verse gets its own Mark, and it is appended to marklist
                        // whether or not AddMark succeeded.
                        for (int i = 0; i < webView.selectedVerses.size(); i++) {
                            BaseMarks.Mark mark = new BaseMarks.Mark();
                            mark.moduleId = biblioteka.currentModule.id;
                            mark.moduleName = biblioteka.currentModule.name;
                            mark.bookName = biblioteka.currentBook.name;
                            mark.bookFolder = biblioteka.currentBook.folder;
                            mark.chapter = biblioteka.currentChapter;
                            mark.verse = Integer.parseInt(webView.selectedVerses.get(i).substring(6));
                            mark.color = color;
                            mark.bookindex = bookindex;
                            mark.partindex = partindex;
                            if (bases.baseMarks.AddMark(mark)) {
                                webView.markVerse(color, i);
                                // The id lets a later removal take the mark out of marklist.
                                mark.id = bases.baseMarks.getMarkId(biblioteka, mark.verse);
                            }

                            //update marklist
                            bases.marklist.add(mark);
                        }

                        webView.clearSelections();
                        Handler animHandler = new Handler(Looper.getMainLooper());
                        animHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ButtonsChange(true);
                            }
                        }, 50);

                    }
                });
        // Dismissing the colour dialog drops the selection and restores navigation, just as
        // finishing does.
        mkd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                webView.clearSelections();
                Handler animHandler = new Handler(Looper.getMainLooper());
                animHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ButtonsChange(true);
                    }
                }, 50);
            }
        });
        mkd.show();
    }

    // функция установки фонового изображения
    private void SetBg(View v, int id, boolean repeat) {
        // Without repeat, the resource is set as the background as it is. With repeat, it is
        // decoded and tiled in both directions. A failure is shown to the user and leaves the old
        // background in place.
        if (!repeat) {
            v.setBackgroundResource(id);
            return;
        }
        //repeat image
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), id);
            BitmapDrawable bd = new BitmapDrawable(getResources(), bmp);
            bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

            v.setBackground(bd);

        } catch (Exception e) {
            MessageHelper.ShowMsg(MainActivity.this, e.getMessage());
        }
    }

    /**
     * The same code is used for the permission request and for the activity result check in
     * onActivityResult.
     */
    private static final int APP_STORAGE_ACCESS_REQUEST_CODE = 501;

    private void checkMemoryReadPermission() {
        if (!PermissionUtils.hasPermissions(this)) {
            PermissionUtils.requestPermissions(this, APP_STORAGE_ACCESS_REQUEST_CODE);
        }
    }

    /**
     * Returns null, after an alert, when storage permission is missing. An OutOfMemoryError on the
     * full decode triggers one retry at half width and height (inSampleSize 2): a 4000x3000 image
     * decodes as 2000x1500, a quarter of the pixels. If the retry throws an Exception, the result
     * is null.
     */
    private Bitmap loadImage(String path) {
        if (!PermissionUtils.hasPermissions(this)) {
            MessageHelper.ShowAlertMsg(this, R.string.nopermissionread);
            return null;
        }
        Bitmap bimg = null;
        try {
            bimg = BitmapFactory.decodeFile(path);
            return bimg;
        } catch (OutOfMemoryError e) {
            try {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inSampleSize = 2;
                bimg = BitmapFactory.decodeFile(path, opts);
            } catch (Exception ee) {
                ee.printStackTrace();
                bimg = null;
            }
            return bimg;
        }
    }
    //set file background image
    private void SetBg(View v, String path, boolean repeat) {
        // Missing permission, a failed load or an image that cannot be decoded all leave the
        // current background unchanged. Exceptions show the bgnotset message.
        Bitmap bimg;
        try {
            bimg = loadImage(path);
        } catch (Exception e) {
            MessageHelper.ShowMsg(MainActivity.this, getResources().getString(R.string.bgnotset) + "\n" + e.getMessage());
            e.printStackTrace();
            return;
        }
        if (bimg == null) {
            return;
        }
        try {
            BitmapDrawable bd = new BitmapDrawable(getResources(), bimg);
            if (repeat) bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            v.setBackground(bd);
        } catch (Exception e) {
            MessageHelper.ShowMsg(MainActivity.this, getResources().getString(R.string.bgnotset));
        }

    }
    //apply style background to webview and mainlayout
    private void setBgStyle() {
        // An image is used when a built-in id is set (0 or more) or the gallery path is longer
        // than two characters, and the gallery path wins when both apply. The web view is made
        // fully transparent so the image on mainLayout shows. Otherwise the web view gets the
        // style colour, and mainLayout's background is left as it was.
        if ((webViewStyle.BackgroundId >= 0) || (webViewStyle.galleryUri.length() > 2)) {
            webView.setBackgroundColor(0x00FF0000);
            if (webViewStyle.galleryUri.length() > 2) {
                SetBg(mainLayout, webViewStyle.galleryUri, (webViewStyle.bgmode != 0));
            } else {
                SetBg(mainLayout, bgids[webViewStyle.BackgroundId],
                        (webViewStyle.bgmode != 0));
            }
            return;
        }
        webView.setBackgroundColor(webViewStyle.BackgroundColor);
    }

    private void nextchapter() {
        // The chapter is reloaded only when Biblioteka reports that it moved, so nothing is
        // reloaded at the first or last chapter.
        if (biblioteka.nextchapter()) loadChapter();
    }
    private void prevchapter() {
        if (biblioteka.prevchapter()) loadChapter();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This is the result path of the storage-manager settings screen on Android 11 (API 30)
        // and later, where access is checked with isExternalStorageManager.
        if ((resultCode == RESULT_OK) && (requestCode == APP_STORAGE_ACCESS_REQUEST_CODE) &&
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) &&
                Environment.isExternalStorageManager()) {
            MessageHelper.ShowAlertMsg(MainActivity.this, "permission granted");
        }
    }

    //for volume key
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // When enabled, volume keys change chapters. Both the press and the release are consumed,
        // so the volume does not change, but only the release acts: volume up goes to the next
        // chapter and volume down to the previous, one chapter per press.
        if (!settings.useVolumeKeys)
            return super.dispatchKeyEvent(event);
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_UP) {
                    nextchapter();
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_UP) {
                    prevchapter();
                }
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    //scroll to the top verse or the saved position after the page is loaded
    MyWebView.PageLoadedListener pageLoaded = new MyWebView.PageLoadedListener() {
        @Override
        public void pageLoaded() {
            if ((biblioteka.topVerse > 1) && (biblioteka.currentModule.itHasVerses)) {
                webView.loadUrl("javascript:scrollToElement('verse_" + biblioteka.topVerse + "')");
                biblioteka.topVerse = 0;
                settings.webview_scroll_pos = 0;
            } else if (settings.webview_scroll_pos > 0) {
                //scroll to last position
                int scrmax = webView.getMaxScroll();
                if (scrmax >= 0) {
                    if (settings.webview_scroll_pos > scrmax) {
                        settings.webview_scroll_pos = scrmax;
                    }
                }
                webView.setScroll(settings.webview_scroll_pos);
                biblioteka.topVerse = 0;
                settings.webview_scroll_pos = 0;
            } else if (webView.getScrollY() > 10)
                webView.setScroll(0);
        }

    };

    /**
     * Produces "<module shortname> <book shortname> <chapter>", with ":<verse>" added when a verse
     * is targeted; for example, module M, book B, chapter 3 and verse 16 give "M B 3:16".
     */
    private void setTitle(){
        String title;
        title = biblioteka.currentModule.shortname + " " +
                biblioteka.currentBook.shortname + " " + biblioteka.currentChapter;
        if (biblioteka.topVerse > 0)
            title += ":" + biblioteka.topVerse;
        TextView tv = findViewById(R.id.mainheader);
        tv.setText(title);
    }

    /**
     * Tapping a note icon opens the editor with the first note stored for that verse, or empty
     * text when there is none. It is titled with the book name, chapter and verse. Nothing opens
     * without a note list or a current position.
     */
    MyWebView.ImgClickListener notesImageClick = new MyWebView.ImgClickListener() {
        @Override
        public void imgClick(final int verse, int selectedVerse) {
            if (bases.notelist == null)
                return;
            if (biblioteka.emptyCurrent())
                return;
            String notetext = "";

            for (int i = 0; i < bases.notelist.size(); i++) {
                if (bases.notelist.get(i).verse == verse) {
                    notetext = bases.notelist.get(i).text;
                    break;
                }
            }
            String booksName = biblioteka.currentBook.name;

            NoteEditDialog ned = new NoteEditDialog(MainActivity.this, booksName + " " + biblioteka.currentChapter + ":" + verse,
                    new NoteEditDialog.ChangeNoteListener() {
                        @Override
                        public void ChangeNote(String text, int verse, int selectedVerse) {
                            // Saving empty text deletes the note. The page icon is updated only
                            // when selectedVerse is negative.
                            if (text.length() == 0) {
                                bases.delNote(verse);
                                if (selectedVerse < 0)
                                    webView.delNote(verse);
                            } else {
                                bases.addNote(verse, text, biblioteka);
                                if (settings.show_note_icon) {
                                    if (selectedVerse < 0)
                                        webView.noteVerse(verse);
                                }
                            }
                        }
                    }, verse, selectedVerse, notetext);
            ned.show();
        }
    };

    /**
     * Selecting verses toggles the panels, and clearing the selection restores navigation. Both
     * run 50 ms later on the main looper.
     */
    MyWebView.SelectVerseListener selectVerse = new MyWebView.SelectVerseListener() {
        @Override
        public void selectVerse(boolean boolsel) {
            if (boolsel) {
                Handler animHandler = new Handler(Looper.getMainLooper());
                animHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ButtonsChange();
                    }
                }, 50);
            } else {
                Handler animHandler = new Handler(Looper.getMainLooper());
                animHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ButtonsChange(true);
                    }
                }, 50);
            }

        }
    };

    /**
     * Each commentary line is "<number> <text>". Every line whose number matches is shown, with
     * the text kept from the first space onward; for example, "12 See above" for link 12 shows "
     * See above". A line without a space or with a non-numeric prefix throws, and the exception is
     * printed and skipped.
     */
    MyWebView.OnCommentClick commentClick = new MyWebView.OnCommentClick() {
        @Override
        public void onComment(int number) {
            Log.v("COMMENT", "commentaries count =" + chapter_commentaries.size());
            for (String c : chapter_commentaries) {
                try {
                    int clen = c.indexOf(" ");
                    int num = Integer.parseInt(c.substring(0, clen));
                    Log.v("COMMENT", "link number = " + number + " comment number = " + num);
                    if (num == number)
                        MessageHelper.CommentMsg(MainActivity.this, c.substring(c.indexOf(" ")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * With scrlfrombottom off, any swipe changes the chapter. With it on, a swipe counts only
     * within 30 px of the bottom of the page. A left swipe goes to the previous chapter and any
     * other swipe to the next.
     */
    MyWebView.OnSwipeListener swipeListener = new MyWebView.OnSwipeListener() {
        @Override
        public void onSwipe(boolean isleftSwipe) {
            if (!settings.scrlfrombottom || (webView.getScrollY() >= (webView.getMaxScroll() - 30))) {
                if (isleftSwipe)
                    prevchapter();
                else
                    nextchapter();
            }
        }
    };

}
