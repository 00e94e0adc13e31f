package rgv.project.bible;

public class Book {
     public long id;
     public long partid;
     public long moduleid;
    public String name;//short names in lang ormodule lang
    public String folder;//directory in module
    public int chapterEnd;//max chapter
    public int chapterStart;
    /**
     * uid, not id, is used to find the same book in another module.
     */
    public int uid;//id order in Bible
    public String shortname;//short name a customed

    public Book() {
        id = 0;
        partid = 0;
        moduleid = 0;
        name = "";
        folder = "";
        chapterEnd = 0;
        chapterStart = 0;
        uid = 0;
        shortname = "";
    }

}
