/*
 * Stores a list of verse hits in its own "find" table, one row per module, part, book, chapter and
 * verse with the matching text. The constructor defines the six columns and opens the database at
 * once, so every method can use dbhelper right away. writeList replaces the whole table in one
 * transaction, and AddItem appends one row. readItems reads rows back in _id order, optionally for
 * one module, mapping each through getItem.
 */
package rgv.project.bible.base;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;

public class BaseFind extends BaseCustom {

	private static String TABLE_NAME = "find";

	private static String DEFAULT_SORT = "_id";

	// ********************************************************

	public BaseFind(Context context) {
		// The array is created empty and filled below; the order of these six entries is the
		// column order used by getItem and by the insert statements.
		super(TABLE_NAME, new Field[6]);

		fields[0] = new Field("moduleid", Field.FIELD_INTEGER);
		fields[1] = new Field("partindex", Field.FIELD_INTEGER);
		fields[2] = new Field("bookindex", Field.FIELD_INTEGER);
		fields[3] = new Field("chapter", Field.FIELD_INTEGER);
		fields[4] = new Field("verse", Field.FIELD_INTEGER);
		fields[5] = new Field("text", Field.FIELD_TEXT);

		open(context);
	}

	// ********************************************************

	private FindItem getItem(Cursor c) {

		FindItem ret = new FindItem();
		// Columns are found by name, so a missing column throws rather than reading the wrong
		// index.
		ret.id = c.getLong(c.getColumnIndexOrThrow("_id"));
		ret.moduleid = c.getLong(c.getColumnIndexOrThrow(fields[0].name));
		ret.partindex = c.getInt(c.getColumnIndexOrThrow(fields[1].name));
		ret.bookindex = c.getInt(c.getColumnIndexOrThrow(fields[2].name));
		ret.chapter = c.getInt(c.getColumnIndexOrThrow(fields[3].name));
		ret.verse = c.getInt(c.getColumnIndexOrThrow(fields[4].name));
		ret.text = c.getString(c.getColumnIndexOrThrow(fields[5].name));

		return ret;
	}

	public ArrayList<FindItem> readItems() {
		return readItems(-1);
	}

	public ArrayList<FindItem> readItems(int modId) {
		ArrayList<FindItem> result = null;
		SQLiteDatabase db = null;
		try {
			db = dbhelper.getReadableDatabase();
			String where = null;
			// A negative modId, as from readItems(), leaves where null and reads every row.
			if (modId >= 0)
				where = fields[0].name + " = " + modId;
			// Sorting by the autoincrement _id returns rows in insertion order.
			Cursor c = db.query(TABLE_NAME, getColumns(), where, null, null, null, DEFAULT_SORT);
			// With no rows the list is never created and null is returned; any exception is
			// swallowed, returning null or the rows read so far.
			if (c.moveToFirst()) {
				result = new ArrayList<>();
				result.add(getItem(c));
			}
			while (c.moveToNext())
				result.add(getItem(c));
			c.close();
			db.close();
		} catch (Exception e) {
		}

		return result;
	}

	public SQLiteDatabase getSQLiteDatabase(boolean writable) {
		if (writable)
			return dbhelper.getWritableDatabase();
		else
			return dbhelper.getReadableDatabase();
	}

	public String AddItem(Context context, FindItem r) {

		SQLiteDatabase db = null;
		try {
			db = dbhelper.getWritableDatabase();
			// getColumnsName() without _id yields the six field names, matching the six
			// placeholders in the same order.
			String sql = String.format("INSERT INTO %s (%s) VALUES (?, ?, ?, ?, ?, ?);", TABLE_NAME, getColumnsName());

			// String.valueOf turns a null text into the string "null", which keeps the NOT NULL
			// text column satisfied.
			db.execSQL(sql, new Object[] { r.moduleid, r.partindex, r.bookindex, r.chapter, r.verse, String.valueOf(r.text) });
			db.close();

			// Returns "ok" on success, otherwise the exception message, so callers compare the
			// string.
			return "ok";
		} catch (SQLiteException e) {
			return e.getMessage();
		} catch (SQLException e) {
			return e.getMessage();
		}
	}

	public void writeList(ArrayList<FindItem> list) {

		SQLiteDatabase db = null;
		try {
			db = dbhelper.getWritableDatabase();

			// Deleting and reinserting inside one transaction means the table changes all at once;
			// endTransaction without setTransactionSuccessful discards both the delete and the
			// inserts.
			db.beginTransaction();
			db.execSQL("delete from " + TableName);

			for (FindItem l : list) {
				String sql = String.format("INSERT INTO %s (%s) VALUES (?, ?, ?, ?, ?, ?);", TABLE_NAME, getColumnsName());
				db.execSQL(sql, new Object[] { l.moduleid, l.partindex, l.bookindex, l.chapter, l.verse, String.valueOf(l.text) });
			}
			db.setTransactionSuccessful();
			db.endTransaction();

			db.close();

		}

		catch (SQLException e) {
			// A failed step rolls the transaction back and frees the connection.
			if (db != null) {
				if (db.inTransaction()) db.endTransaction();
				db.close();
			}
		}
	}

	// ********************************************************

	public static class FindItem {

		/**
		 * Package-private and filled only when reading; the insert paths never write it, so the
		 * database assigns _id.
		 */
		long id;
		public long moduleid;
		public int partindex;
		public int bookindex;
		public int chapter;
		public int verse;
		public String text;

		public FindItem() {

		}

		public FindItem(long moduleId, int partIndex, int bookIndex, int chapter, int verse, String text) {
			this.moduleid = moduleId;
			this.partindex = partIndex;
			this.bookindex = bookIndex;
			this.chapter = chapter;
			this.verse = verse;
			this.text = text;
		}

		public String toString() {
			return moduleid + ", " + partindex + ", " + bookindex + ", " + chapter + ", " + verse + ", '" + text + "'";
		}
	}
}
