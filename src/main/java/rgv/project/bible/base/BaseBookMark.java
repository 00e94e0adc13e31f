/*
 * Stores reading bookmarks in the "bookmarks" table through BaseCustom, which supplies the fields
 * array and dbhelper. A BookMark snapshots the reader's current module, part, book, chapter,
 * verse, time and scroll position. It turns itself into an SQL values list for inserting and is
 * rebuilt from a cursor row on reading. Reads return rows ordered by date, newest first by
 * default. Adds can skip a bookmark whose position is already stored. Deletes go by row id or by
 * module id.
 */
package rgv.project.bible.base;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.format.Time;

import java.util.ArrayList;

import rgv.project.bible.Biblioteka;

public class BaseBookMark extends BaseCustom 					
{
	private static String TABLE_NAME = "bookmarks";
	/**
	 * DATE_SORT_UP orders by fdate descending, newest first; DATE_SORT_DOWN orders ascending,
	 * oldest first.
	 */
	public static final String DATE_SORT_UP = "fdate DESC";
	public static final String DATE_SORT_DOWN = "fdate";

	public BaseBookMark(Context context) {
	    // The eleven fields are declared in the same order as the values written by
	    // BookMark.toString, so the two must change together.
	    super(BaseBookMark.TABLE_NAME, new Field[11]);
        fields[0] = new Field("moduleId", Field.FIELD_INTEGER);
        fields[1] = new Field("partIndex", Field.FIELD_INTEGER);
        fields[2] = new Field("moduleName", Field.FIELD_TEXT);
        fields[3] = new Field("modulePath", Field.FIELD_TEXT);
        fields[4] = new Field("bookfolder", Field.FIELD_TEXT);
        fields[5] = new Field("bookname", Field.FIELD_TEXT);
        fields[6] = new Field("chapter", Field.FIELD_INTEGER);
        fields[7] = new Field("verse", Field.FIELD_INTEGER);
        fields[8] = new Field("fdate", Field.FIELD_INTEGER);
        fields[9] = new Field("scrollpos", Field.FIELD_INTEGER);
        fields[10] = new Field("bookIndex", Field.FIELD_INTEGER);

	    open(context);
	}

	public static class BookMark {
		
		public BookMark () {
		}
		/**
		 * Captures the current position from base. partIndex and bookIndex are looked up from the
		 * current part and book ids, and date is set to now.
		 */
		public BookMark (Biblioteka base, int verse, int scrollpos) {
			
			moduleId = base.currentModule.id;
			modulePath = base.currentModule.path;
			partIndex = base.currentModule.booksParts.partIndexById(base.currentPart.id);
			bookIndex = base.currentPart.findBookById(base.currentBook.id);
			moduleName = base.currentModule.name;
			bookfolder = base.currentBook.folder;
            bookname = base.currentBook.name;
			chapter = base.currentChapter;
			this.verse = verse;
			date.setToNow();
			
			this.scrollpos = scrollpos;
		}
		
		/**
		 * -1 marks a bookmark not loaded from the table; getBookMark overwrites it with the row's
		 * _id.
		 */
		public long id = -1;
		public long moduleId = 0;
		public String moduleName="";
        public String modulePath="";
		public int partIndex=0;
		public String bookfolder="";
		public String bookname;
		public int bookIndex=0;
		public int chapter=1;
		public int verse=0;
		
		public Time date = new Time();
		
		/**
		 * Used in place of verse when verse is 0 or less, both in getLink and in the duplicate
		 * check.
		 */
		public int scrollpos=-1;
		
		// Values list for the INSERT statement
		public String toString() {
			// Text values are quoted with sqlEscapeString, and String.valueOf turns a null into
			// the quoted text 'null'. The date goes in as milliseconds from toMillis(true).
			String s =
						moduleId + ", " +
						partIndex
					+ ", " + DatabaseUtils.sqlEscapeString(String.valueOf(moduleName))
					+ ", " + DatabaseUtils.sqlEscapeString(String.valueOf(modulePath))
					+ ", " + DatabaseUtils.sqlEscapeString(String.valueOf(bookfolder))
					+ ", " + DatabaseUtils.sqlEscapeString(String.valueOf(bookname))
					+ ", " + chapter
					+ ", " + verse
                    + ", " + date.toMillis(true)
					+ ", " + scrollpos
					+ ", " + bookIndex;
			
			return s;
		}

        public String getLink() {
            // Verse 5 gives "Genesis 2:5"; verse 0 with scrollpos 120 gives "Genesis 2 (120)".
            if (verse>0) {
                return bookname + " " + chapter + ":" + verse;
            } else {
                return bookname + " " + chapter + " (" + scrollpos + ")";
            }
        }

	}
	
	private BookMark getBookMark(Cursor cursor) {
		BookMark bookmark = new BookMark();

		bookmark.id = (int) cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
		bookmark.moduleId = cursor.getLong(cursor.getColumnIndexOrThrow(fields[0].name));
		bookmark.partIndex =  cursor.getInt(cursor.getColumnIndexOrThrow(fields[1].name));
		bookmark.moduleName = cursor.getString(cursor.getColumnIndexOrThrow(fields[2].name));
		bookmark.modulePath = cursor.getString(cursor.getColumnIndexOrThrow(fields[3].name));
		bookmark.bookfolder = cursor.getString(cursor.getColumnIndexOrThrow(fields[4].name));
		bookmark.bookname = cursor.getString(cursor.getColumnIndexOrThrow(fields[5].name));
		bookmark.chapter = cursor.getInt(cursor.getColumnIndexOrThrow(fields[6].name));
		bookmark.verse = cursor.getInt(cursor.getColumnIndexOrThrow(fields[7].name));
		// fdate holds the milliseconds written by toString, restored through Time.set(long).
		bookmark.date.set(cursor.getLong(cursor.getColumnIndexOrThrow(fields[8].name)));
		bookmark.scrollpos = cursor.getInt(cursor.getColumnIndexOrThrow(fields[9].name));
		bookmark.bookIndex = cursor.getInt(cursor.getColumnIndexOrThrow(fields[10].name));
		
		return bookmark;
	}

	/**
	 * Opens a fresh instance, reads with the default newest-first order, then resets it.
	 */
	public  static ArrayList<BookMark> getBookMarks(Context context) {
		BaseBookMark db = new BaseBookMark(context);
		ArrayList<BookMark> ar = db.readBookMarks();
		db.reset();
		return ar;
	}
	
	
	public ArrayList<BookMark> readBookMarks() {
		return readBookMarks(DATE_SORT_UP);
	}
	
	public ArrayList<BookMark> readBookMarks(String orderby) {

        SQLiteDatabase db=null;

        ArrayList<BookMark> list=null;
        try {
           db = dbhelper.getReadableDatabase();

			String[] columns = getColumns();

			Cursor cursor = db.query(TABLE_NAME, columns, null, null, null, null, orderby);

			// list is created only when the first row exists, so an empty table returns null
			// rather than an empty list. After an exception, whatever was read so far is returned.
			if (cursor.moveToFirst()) {
				list= new ArrayList<BookMark>();

				list.add(getBookMark(cursor));
			}

			if (list!=null) {
				while (cursor.moveToNext()) {

					list.add(getBookMark(cursor));
				}	
			} 

			cursor.close();
			db.close();
		} catch (Exception ex) {
            if (db!=null) db.close();
        }

		return list;
	}
	
	/**
	 * Returns false if a matching bookmark already exists or the insert throws an SQL error, and
	 * true otherwise.
	 */
	public Boolean addBookMark(BookMark bookmark, boolean checkfordup){

        SQLiteDatabase db = null;
        try {
            db = dbhelper.getWritableDatabase();

			if (checkfordup) {
				String[] columns = new String[] {"_id"};
				// A duplicate shares module id, book folder and chapter, plus the verse when verse
				// > 0, or else the scroll position. For example, verse 0 with scrollpos 120
				// matches only a row whose scrollpos is 120.
				String where = fields[0].name + " = " + bookmark.moduleId + " and " 
					        + fields[4].name + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(bookmark.bookfolder)) + " and "
					        + fields[6].name + " = " + bookmark.chapter;
				if (bookmark.verse>0) 
					where += " and verse = " + bookmark.verse;
				else 
					where += " and scrollpos = " + bookmark.scrollpos;
				
				Cursor cursor = db.query(TABLE_NAME, columns, where, null, null, null, null);
				// res stays 0 when no row matches, so only a found _id above zero counts as a
				// duplicate.
				long res = 0;
				if (cursor.moveToFirst()) {
					res = cursor.getLong(0);
				}

				cursor.close();
				//Record exist
				if (res > 0) {
                    db.close();
                    return false;
                }
			}
			
			// The column list and toString's values line up position by position.
			db.execSQL(String.format("INSERT INTO %s (%s) VALUES (%s);",
					  TABLE_NAME, 
					  getColumnsName(), 
					  bookmark.toString()));
			db.close();
        } catch (SQLiteException e) {
            if (db!=null) db.close();
			return false;
        } catch (SQLException e) {
            if (db!=null) db.close();
            return false;
        }
		
		return true;
	}

    public boolean DeleteBookMark(long bookmarkId) {
        return deleteById(bookmarkId);
    }

    public boolean deleteByModule(long moduleid) {
        // Removes every bookmark stored for the given module id.
        String where= fields[0].name + " = " + moduleid;
        return delete(where);
    }

}
