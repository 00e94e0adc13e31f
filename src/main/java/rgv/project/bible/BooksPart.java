package rgv.project.bible;

import java.util.ArrayList;

//book list or part

public class BooksPart {
    public long id;
    public long moduleid;
    public String name;
    public ArrayList<Book> books;
    public int partType;
    public static int PARTTYPE_OTHERBOOKS = 0;
    public static int PARTTYPE_OLDTESTEMENT = 1;
    public static int PARTTYPE_NEWTESTEMENT = 2;

    public BooksPart() {
        id = 0;
        moduleid = 0;
        name = "";
        books = new ArrayList<Book>();
        partType = PARTTYPE_OTHERBOOKS;
    }

    /**
     * if book id = bookid return index book
     *
     * @param bookid
     * @return -1 or index of book ( books )
     */
    public int findBookById(Long bookid) {
        // bookid is a boxed Long. Comparing it with == unboxes it, so a null argument throws
        // NullPointerException.
        int i;
        for (i = 0; i < books.size(); i++) {
            if (books.get(i).id == bookid) return i;
        }
        return -1;
    }
}
