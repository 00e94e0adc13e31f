/*
 * Holds the reader's current position (module, part, book, chapter and top verse) over a
 * ModuleList that is loaded at construction, with two built-in modules as a fallback when the
 * stored list is empty. changeCurrent selects by index and updateCurrent selects by id, keeping
 * the same book by uid when the module changes. nextchapter and prevchapter step across book and
 * part boundaries and reset the scroll fields. chapterDialog lets the user pick a chapter, and
 * optionally a verse, then calls the OnDoLoadChapterListener so the owner reloads the text. The
 * public current fields are shared with callers, and the navigation methods expect currentPart and
 * currentBook to be set already.
 */
package rgv.project.bible;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;

import rgv.project.bible.dialogs.ChapterDialog;
import rgv.project.bible.dialogs.VerseDialog;

/*
 Within is booksParts - current module  & current module
 */

public class Biblioteka {

    /**
     * currentChapter is kept inside currentBook's chapterStart..chapterEnd by updateCurrent and
     * the navigation methods; topVerse and topPosition go back to 0 on every chapter step.
     */
    public int currentChapter;
    public int topVerse;
    public int topPosition;
    /**
     * May be null; every call to it below is guarded.
     */
    private OnDoLoadChapterListener onDoLoadChapterListener;
    public Module currentModule;
    public BooksPart currentPart;
    public Book currentBook;
    private Context context;
    public ModuleList modules;//base

    // constructor
    public Biblioteka(final Context context, OnDoLoadChapterListener onDoLoadChapterListener) {
        currentChapter = 1;
        topVerse = 0;
        topPosition = 0;
        this.onDoLoadChapterListener = onDoLoadChapterListener;
        this.context = context;
        modules = new ModuleList();
        modules.load(this.context);
        // The built-in modules are loaded, and then saved, only when the stored list is empty, so
        // later starts read them from the store.
        if (modules.size() == 0) {
            Log.v("BIBLIA", "modules not loaded from base");
            // if no modules base - load internal
            loadInternalModules();
        }
    }//con

    /**
     * Each built-in module is added only if its JSON loads. The list is saved even when neither
     * loads; modules then stays empty, and updateCurrent returns early.
     */
    private void loadInternalModules() {
        // internal bible modules
        Module mod;
        mod = new Module();
        if (mod.loadFromJson(context, "SRT")) modules.add(mod);
        Module mod1 = new Module();
        if (mod1.loadFromJson(context, "MRT")) modules.add(mod1);
        modules.save(context);
    }

    /**
     * @param partIndex
     * @param bookIndex
     * @return boolean true if the book was set
     */
    public boolean changeCurrent(int partIndex, int bookIndex) {
        // modIndex -1 keeps the current module, so this fails when no module has been selected
        // yet.
        return changeCurrent(-1, partIndex, bookIndex);
    }

    /**
     * @param modIndex
     * @param partIndex
     * @param bookIndex
     * @return boolean true if the book was set
     */
    public boolean changeCurrent(int modIndex, int partIndex, int bookIndex) {
        // An out-of-range modIndex keeps the current module: changeCurrent(-1, 0, 2) picks book 2
        // of part 0 in the module already selected.
        if (modIndex < 0 || modIndex >= modules.size()) {
            if (currentModule == null) return false;
        } else {
            currentModule = modules.get(modIndex);
        }
        // Fields are assigned as each check passes, so on a false return the ones set before the
        // failing check stay changed.
        if (partIndex < 0) return false;
        if (partIndex >= currentModule.booksParts.size()) return false;
        currentPart = currentModule.booksParts.get(partIndex);
        if (bookIndex < 0) return false;
        if (bookIndex >= currentPart.books.size()) return false;
        currentBook = currentPart.books.get(bookIndex);

        return true;
    }

    public void updateCurrent() {
        // With all ids at -1 the module switch and id lookup are skipped, so this selects the
        // first book of the first part of the current module (or of the first module), and clamps
        // the chapter into that book's range.
        updateCurrent(-1l, -1l,-1l);
    }

    /**
     * 1. If moduleid > 0 - set module with moduleid (or first module if not found)
     * 2. If partid and bookid < 1 - keep the current book (by uid) in the new module
     * 3. Otherwise set part and book by partid/bookid, or first part and book
     * @param moduleid id module need to set current
     * @param partid id part need to set in module current
     * @param bookid id book need to set in module & part current
     */
    public void updateCurrent(long moduleid, long partid, long bookid) {
        if (modules.size() == 0) {
            Log.v("BIBLIA", "modules is empty");
            return;
        }
        int bookIndex, partIndex;
        partIndex = -1;
        bookIndex = -1;
        // The current book's uid is captured before the module may change, so the same book can be
        // found in the new module.
        if (moduleid > 0) {
            int currentBookUid;
            if (currentBook != null)
                currentBookUid = currentBook.uid;
            else
                currentBookUid = -1;
            // An unknown moduleid falls back to the first module instead of keeping the old one.
            if (currentModule == null || currentModule.id != moduleid) {
                currentModule = modules.findModulebyId(moduleid);
                if (currentModule == null) {
                    Log.v("BIBLIA", "findModuleById return null, id=" + moduleid);
                    currentModule = modules.get(0);
                }
            }
            // The book is looked up by uid only when no part and book id is given (both < 1). If
            // it is found, the chapter is clamped and the method returns. If either index is
            // negative, control falls through to the index-based selection below.
            if (currentBookUid >= 0 && partid < 1 && bookid < 1) {
                Pair<Integer, Integer> ret = currentModule.booksParts.findByBookUID(currentBookUid);
                partIndex = ret.first;
                bookIndex = ret.second;
                if (partIndex >= 0 && bookIndex >= 0) {
                    // book is founded
                    currentPart = currentModule.booksParts.get(partIndex);
                    currentBook = currentPart.books.get(bookIndex);
                    //chapter->
                    if (currentChapter < currentBook.chapterStart || currentChapter > currentBook.chapterEnd) {
                        currentChapter = currentBook.chapterStart;
                    }
                    return;
                }
            }
        }
        if (currentModule == null)
            currentModule = modules.get(0); // first module use
        if (currentModule.booksParts.size() == 0) {
            Log.v("BIBLIA", "booksParts.size == 0");
            return;
        }
        // The default is the first part and first book. A partid/bookid pair is used only if both
        // are positive and the book exists in that part. Example: partid found at index 1 but
        // bookid missing gives part 0, book 0, not part 1.
        partIndex = 0;
        bookIndex = 0;
        if (partid > 0 && bookid > 0) {
            partIndex = currentModule.booksParts.partIndexById(partid);
            if (partIndex >= 0) {
                bookIndex = currentModule.booksParts.get(partIndex).findBookById(bookid);
                if (bookIndex < 0) {
                    bookIndex = 0;
                    partIndex = 0;
                }
            } else
                partIndex = 0;
        }
        if (partIndex < 0)  partIndex = 0;
        if (bookIndex < 0) bookIndex = 0;
        // An exception here, such as books.get(0) on an empty part, is logged and leaves any
        // assignment already made in place.
        try {
            if (currentPart == null || (currentPart != currentModule.booksParts.get(partIndex))) {
                currentPart = currentModule.booksParts.get(partIndex);
            }
            if (currentBook == null || (currentBook != currentPart.books.get(bookIndex))) {
                currentBook = currentPart.books.get(bookIndex);
            }
            //chapter->
            if (currentChapter < currentBook.chapterStart || currentChapter > currentBook.chapterEnd) {
                // A chapter outside the book's range, such as 51 in a book of chapters 1..50, goes
                // to chapterStart, not chapterEnd.
                currentChapter = currentBook.chapterStart;
            }
        } catch (Exception e) {
            Log.v("BIBLIOTEKA", e.getMessage());
        }
    }//end update

    /**
     * Needs currentBook and currentModule set. topVerse is cleared first, so a plain chapter pick
     * loads from the top.
     */
    public void chapterDialog() {
        ChapterDialog chapterDialog;
        topVerse = 0;
        chapterDialog = new ChapterDialog(context, currentBook.chapterStart,
                currentBook.chapterEnd, currentModule.itHasVerses, new ChapterDialog.ChapterSelectListener() {
            @Override
            public void ChapterSelect(int chapter, boolean btnVerse) {
                int vcount;
                // The chapter is stored before either branch, so the reload triggered by the
                // listener sees it.
                currentChapter = chapter;
                if (!btnVerse) {//load chapter
                    if (onDoLoadChapterListener != null) onDoLoadChapterListener.OnDoLoad();
                } else {//load verse
                    vcount = BookLoadHelper.getChapterVerseCount(context,
                            currentModule, currentBook, chapter);
                    // A count of 0 (a module without verses, or an unreadable file) skips the
                    // verse dialog and loads the whole chapter.
                    if (vcount == 0) {//load chapter
                        if (onDoLoadChapterListener != null) onDoLoadChapterListener.OnDoLoad();
                    } else {
                        (new VerseDialog(context, vcount, new VerseDialog.VerseSelectListener() {
                            @Override
                            public void VerseSelect(int verse) {
                                // Set before the listener so the reload can scroll to this verse.
                                topVerse = verse;
                                if (onDoLoadChapterListener != null) onDoLoadChapterListener.OnDoLoad();
                            }
                        })).show();
                    }
                }
            }
        });
        chapterDialog.show();
        return;
    }

    public boolean emptyCurrent() {
        return currentModule == null || currentPart == null || currentBook == null;
    }

    /**
     * Returns an empty list when no module, part or book is selected.
     */
    public ArrayList<BookMark> findBooksHavingSameUID() {
        if (emptyCurrent()) return new ArrayList<>();
        return modules.findBooksHavingSameUID(currentBook.uid, currentModule.id, currentChapter, topVerse);
    }

    /**
     * Returns false if there is no module, or if the current part or book is not found by id in
     * it. Past chapterEnd it moves to the next book's chapterStart, or to the first book of the
     * next part. On the last chapter of the last book, partIndex runs past the end, is clamped
     * back, gonextbook is false and the chapter stays at chapterEnd, yet the method still returns
     * true.
     */
    boolean nextchapter() {
        int bookIndex, partIndex;
        boolean gonextbook = false;
        if (currentModule == null) return false;
        partIndex = currentModule.booksParts.partIndexById(currentPart.id);
        bookIndex = currentPart.findBookById(currentBook.id);
        if (partIndex >= 0 && bookIndex >= 0) {
            currentChapter++;
            if (currentChapter > currentBook.chapterEnd) {
                bookIndex++;
                if (bookIndex >= currentPart.books.size()) {
                    //go to the next part
                    partIndex++;
                    bookIndex = 0;
                    gonextbook = true;
                    if (partIndex >= currentModule.booksParts.size()) {
                        // last part: stay on the last chapter of the last book
                        partIndex = currentModule.booksParts.size() - 1;
                        // partIndex ran past the end only from the last part, so currentPart is
                        // that last part here.
                        bookIndex = currentPart.books.size() - 1;
                        gonextbook = false;
                    }
                } else gonextbook = true;
                // modIndex -1 keeps the module. The chapter is set afterwards from whichever book
                // is then current.
                changeCurrent(partIndex, bookIndex);
                if (gonextbook) currentChapter = currentBook.chapterStart;
                else currentChapter = currentBook.chapterEnd;
            }
            // Scroll state is reset on every successful call, including the clamped case at the
            // ends.
            topVerse = 0;
            topPosition = 0;
            return true;
        } else return false;
    }

    /**
     * Mirrors nextchapter. Going back before chapterStart lands on the previous book's chapterEnd,
     * or on the last book of the previous part. Before the first book of the first part it stays
     * on that book's chapterStart.
     */
    boolean prevchapter() {
        int bookIndex, partIndex;
        boolean gonextbook = false;
        if (currentModule == null) return false;
        partIndex = currentModule.booksParts.partIndexById(currentPart.id);
        bookIndex = currentPart.findBookById(currentBook.id);
        if (partIndex >= 0 && bookIndex >= 0) {
            currentChapter--;
            if (currentChapter < currentBook.chapterStart) {
                bookIndex--;
                if (bookIndex < 0) {
                    //go to the previos part
                    partIndex--;
                    if (partIndex < 0) {
                        // first part: stay on the first chapter of the first book
                        partIndex = 0;
                        bookIndex = 0;
                        gonextbook = true;
                    } else {
                        // Sized from the previous part itself, because currentPart still refers to
                        // the part being left.
                        bookIndex = currentModule.booksParts.get(partIndex).books.size() - 1;
                    }
                }
                changeCurrent(partIndex, bookIndex);
                if (gonextbook) currentChapter = currentBook.chapterStart;
                else currentChapter = currentBook.chapterEnd;
            }
            topVerse = 0;
            topPosition = 0;
            return true;
        } else return false;
    }

    /**
     * Implemented by the owner to reload the text after chapterDialog changes currentChapter or
     * topVerse.
     */
    public interface OnDoLoadChapterListener {
        void OnDoLoad();
    }
}//bib
