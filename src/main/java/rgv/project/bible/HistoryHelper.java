package rgv.project.bible;

import rgv.project.bible.base.BaseHist;

/**
 * Вспомогательный класс по работе с историей
 */

public class HistoryHelper {
    /**
     * Текущий ID в истории
     */
    public long currentHistId = -1;

    /**
     * база данных истории
     */
    private BaseHist base;

    /**
     * конструктор класса
     * @param base база из которой работаем
     */
    public HistoryHelper(BaseHist base){
        this.base = base;
    }

    /**
     * Добавление в историю
     * @param biblioteka из какой библиотеки
     */
    public void addHist(Biblioteka biblioteka){
        // Uses scroll position 0 when the caller gives none.
        addHist(biblioteka,0);
    }

    /**
     * Добавление в историю
     * @param biblioteka из какой библиотеки
     * @param scrollPos - опция где скроллим
     */
    public void addHist(Biblioteka biblioteka, int scrollPos){
        if (biblioteka.emptyCurrent()) return;
        BaseHist.BookMark bm = new BaseHist.BookMark();
        bm.moduleid = biblioteka.currentModule.id;
        // A negative index from any of these lookups means the current module, part or book is not
        // in the loaded lists, and nothing is saved.
        int mp = biblioteka.modules.findModuleIndexbyId(biblioteka.currentModule.id);
        if (mp<0) return;

        bm.partindex = biblioteka.currentModule.booksParts.partIndexById(biblioteka.currentPart.id);
        if (bm.partindex<0) return;
        bm.bookfolder = biblioteka.currentBook.folder;
        bm.bookindex = biblioteka.currentPart.findBookById(biblioteka.currentBook.id);
        if (bm.bookindex<0) return;
        bm.bookname = biblioteka.currentBook.name;
        bm.chapter = biblioteka.currentChapter;
        bm.modulename = biblioteka.currentModule.name;
        bm.modulePath = biblioteka.currentModule.path;
        bm.scrollPos = scrollPos;
        // The entry keeps the chapter and top verse as they are at call time, stamped with the
        // current time.
        bm.verse = biblioteka.topVerse;
        bm.date.setToNow();
        base.addBookMark(bm);
    }
}
