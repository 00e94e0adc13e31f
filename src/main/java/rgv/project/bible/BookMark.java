/*
 * A plain record of a reading position: module, part and book indexes plus chapter, verse and
 * scroll offset, all zero unless the three-index constructor sets the indexes.
 * Biblioteka.findBooksHavingSameUID returns a list of these.
 */
package rgv.project.bible;

public class BookMark {
    public int moduleIndex;
    public int partIndex;
    public int bookIndex;
    public int chapter;
    public int verse;
    public int topPos;

    public BookMark() {
        moduleIndex = 0;
        partIndex = 0;
        bookIndex = 0;
        chapter = 0;
        verse = 0;
        topPos = 0;
    }

    public BookMark(int moduleIndex, int partIndex, int bookIndex) {
        this.chapter = 0;
        this.verse = 0;
        this.topPos = 0;
        this.moduleIndex = moduleIndex;
        this.partIndex = partIndex;
        this.bookIndex = bookIndex;
    }
}
