/*
 * Keeps a reading history in a "history" table of eleven columns: module id, name and path, part
 * and book indexes, book folder and name, chapter, verse, a timestamp and a scroll position. Each
 * row maps to a BookMark. addBookMark flattens one into ContentValues and hands it to addValues.
 * readBookMarks queries every row and rebuilds BookMarks through getBookMark, newest first by
 * default. The constructor defines the columns and opens the database, and getBookMarks wraps the
 * whole open, read and reset cycle for one-off reads.
 */
package rgv.project.bible.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.Time;

import java.util.ArrayList;

public class BaseHist extends BaseCustom {

	/**
	 * Indexes into fields; getBookMark and addBookMark address columns through these, so each must
	 * match the slot it is assigned in the constructor.
	 */
	private final static int F_MODULEID = 0;
	private final static int F_MODUNAME = 1;
	private final static int F_PARTINDEX = 2;
	private final static int F_BOOKINDEX = 3;
	private final static int F_BOOKDIR = 4;
	private final static int F_BOOKNAME = 5;
	private final static int F_CHAPTER = 6;
	private final static int F_VERSE = 7;
	private final static int F_DATE = 8;
	private final static int F_SCROLLPOS = 9;
	private final static int F_MODULEPATH = 10;

	private static String TABLE_NAME = "history";
	/**
	 * ORDER BY clauses: "fdate DESC" puts the newest entry first, "fdate" the oldest.
	 */
	private static String DATE_SORT_UP = "fdate DESC";
	private static String DATE_SORT_DOWN = "fdate";

	// ********************************************************

	public BaseHist(Context context) {
		super(TABLE_NAME, new Field[11]);

		fields[F_MODULEID] = new Field("moduleid", Field.FIELD_INTEGER);
		fields[F_MODUNAME] = new Field("modulename", Field.FIELD_TEXT);
		fields[F_PARTINDEX] = new Field("partindex", Field.FIELD_INTEGER);
		fields[F_BOOKINDEX] = new Field("bookindex", Field.FIELD_INTEGER);
		fields[F_BOOKDIR] = new Field("bookfolder", Field.FIELD_TEXT);
		fields[F_BOOKNAME] = new Field("bookname", Field.FIELD_TEXT);
		fields[F_CHAPTER] = new Field("chapter", Field.FIELD_INTEGER);
		fields[F_VERSE] = new Field("verse", Field.FIELD_INTEGER);
		fields[F_DATE] = new Field("fdate", Field.FIELD_INTEGER);
		fields[F_SCROLLPOS] = new Field("scrollpos", Field.FIELD_INTEGER);
		fields[F_MODULEPATH] = new Field("modulepath", Field.FIELD_TEXT);
		open(context);
	}

	// ********************************************************

	public static class BookMark {

		/**
		 * -1 marks a bookmark not yet read from the table.
		 */
		public long id = -1;
		public long moduleid = 0;
		public String modulename = "";
		public int partindex = 0;
		public int bookindex = 0;
		public String bookfolder = "";
		public String bookname;
		public int chapter = 1;
		public int verse = 0;
		/**
		 * Stored as milliseconds from toMillis(true) and rebuilt with set(long) when read.
		 */
		public Time date = new Time();
		public int scrollPos = 0;
		public String modulePath = "";

		public String toString() {
			return moduleid + ", '" + modulename + "', " + partindex + ", " + bookindex + ", '" + bookfolder + "', '" + bookname + "', " + chapter
					+ ", " + verse + ", " + date.toMillis(true) + ", " + scrollPos + ", '" + modulePath + "'";
		}

		/**
		 * With verse below 1 the link shows the scroll position instead: bookname "Book", chapter
		 * 3 and scrollPos 120 give "Book 3 (120)", while verse 16 gives "Book 3:16".
		 */
		public String getLink() {
			if (verse < 1)
				return bookname + " " + chapter + " (" + scrollPos + ")";
			else
				return bookname + " " + chapter + ":" + verse;
		}
	}

	private BookMark getBookMark(Cursor c) {
		BookMark ret = new BookMark();
		ret.id = (int) c.getLong(c.getColumnIndexOrThrow("_id"));
		ret.moduleid = c.getLong(c.getColumnIndexOrThrow(fields[F_MODULEID].name));
		ret.modulename = c.getString(c.getColumnIndexOrThrow(fields[F_MODUNAME].name));
		ret.partindex = c.getInt(c.getColumnIndexOrThrow(fields[F_PARTINDEX].name));
		ret.bookindex = c.getInt(c.getColumnIndexOrThrow(fields[F_BOOKINDEX].name));
		ret.bookfolder = c.getString(c.getColumnIndexOrThrow(fields[F_BOOKDIR].name));
		ret.bookname = c.getString(c.getColumnIndexOrThrow(fields[F_BOOKNAME].name));
		ret.chapter = c.getInt(c.getColumnIndexOrThrow(fields[F_CHAPTER].name));
		ret.verse = c.getInt(c.getColumnIndexOrThrow(fields[F_VERSE].name));
		// fdate holds the epoch milliseconds written by addBookMark.
		ret.date.set(c.getLong(c.getColumnIndexOrThrow(fields[F_DATE].name)));
		ret.scrollPos = c.getInt(c.getColumnIndexOrThrow(fields[F_SCROLLPOS].name));
		ret.modulePath = c.getString(c.getColumnIndexOrThrow(fields[F_MODULEPATH].name));

		return ret;
	}

	public ArrayList<BookMark> readBookMarks() {
		return readBookMarks(DATE_SORT_UP);
	}

	/**
	 * sortfield is passed straight through as the ORDER BY clause.
	 */
	public ArrayList<BookMark> readBookMarks(String sortfield) {
		ArrayList<BookMark> result = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = dbhelper.getReadableDatabase();
			c = db.query(TABLE_NAME, getColumns(), null, null, null, null, sortfield);
			// An empty table leaves result null rather than an empty list.
			if (c.moveToFirst()) {
				result = new ArrayList<>();
				result.add(getBookMark(c));
			}
			while (c.moveToNext())
				result.add(getBookMark(c));
			c.close();
			db.close();
		} catch (Exception e) {
			// the items read before the failure are still returned
			if (db != null)
				db.close();
		}

		return result;
	}

	public static ArrayList<BookMark> getBookMarks(Context context) {
		// A temporary instance opens its own helper and is reset afterwards, so nothing stays open
		// after the call.
		BaseHist tmpHistory = new BaseHist(context);
		ArrayList<BookMark> result = tmpHistory.readBookMarks();
		tmpHistory.reset();

		return result;
	}

	public boolean DeleteBookMark(long id) {
		// True only if a row with that _id existed.
		return deleteById(id);
	}

	public boolean deleteByModule(long id) {
		// Removes every history entry for the module, not just one.
		return delete(fields[F_MODULEID].name + " = " + id);
	}

	public long addBookMark(BookMark r) {
		ContentValues values = new ContentValues();

		values.put(fields[F_MODULEID].name, r.moduleid);
		values.put(fields[F_MODUNAME].name, r.modulename);
		values.put(fields[F_PARTINDEX].name, r.partindex);
		values.put(fields[F_BOOKINDEX].name, r.bookindex);
		values.put(fields[F_BOOKDIR].name, r.bookfolder);
		values.put(fields[F_BOOKNAME].name, r.bookname);
		values.put(fields[F_CHAPTER].name, r.chapter);
		values.put(fields[F_VERSE].name, r.verse);
		values.put(fields[F_DATE].name, r.date.toMillis(true));
		values.put(fields[F_SCROLLPOS].name, r.scrollPos);
		values.put(fields[F_MODULEPATH].name, r.modulePath);
		// Returns the new row id, -1 if insert failed, or 0 if an exception escaped.
		return addValues(values);
	}

}
