/*
 * Stores verse highlights in the marks table and turns its rows into Mark objects and back. The
 * constructor fills nine column descriptors, indexed by the F_ constants, before opening the
 * database, and each query, insert and row reader finds its columns through that array. Chapter
 * reads find marks by module id, part index, book index and chapter, all taken from the
 * Biblioteka's current selection, and getMarkId adds the verse to find the id of one row.
 */
package rgv.project.bible.base;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.provider.BaseColumns;
import android.util.Log;

import rgv.project.bible.Biblioteka;
import rgv.project.bible.MarkList;

public class BaseMarks extends BaseCustom {

	/**
	 * Positions in the fields array; their order also sets the column order that AddMark's
	 * placeholders follow.
	 */
	private static final int F_MODULEID = 0;
	private static final int F_BOOKFOLDER = 1;
	private static final int F_BIBLNAME = 2;
	private static final int F_BOOKNAME = 3;

	private static final int F_CHAPTER = 4, F_VERSE = 5, F_COLOR = 6, F_PARTINDEX = 7, F_BOOKINDEX = 8;
	private static final String DEFAULT_SORT = "_id";
	private static String TABLE_NAME = "marks";

	/**
	 * One highlight row. id stays -1 until the row is read back from the table, and the position
	 * is held as part and book indexes, not ids.
	 */
	public static class Mark {
		public long id = -1, moduleId = 0;
		public String moduleName = "", bookName = "", bookFolder = "";
		public int chapter = 1, verse = 1;
		public String color = "rgb(0,0,0)";
		public int partindex = 0, bookindex = 0;

		@Override
		public String toString() {
			// Lists the values in column order with text quoted. For example, moduleId 3, folder
			// "a", names "b" and "c", chapter 1, verse 2, and the default color and indexes give
			// 3, 'a', 'b', 'c', 1, 2, 'rgb(0,0,0)', 0, 0.
			String value = moduleId + ", " + "'" + bookFolder + "'" + ", '" + moduleName + "', '" + bookName + "', "
					+ chapter + ", " + verse + ", '" + color + "', " + partindex + ", " + bookindex;
			return value;
		}

		/**
		 * Two marks match when they sit on the same verse of the same module, part, book and
		 * chapter; id, color and names are ignored. Because it takes a Mark parameter, it is
		 * chosen only when the argument's static type is Mark, and a null argument throws.
		 */
		public boolean equals(Mark mark) {
			return this.moduleId == mark.moduleId && this.partindex == mark.partindex && this.bookindex == mark.bookindex
					&& this.chapter == mark.chapter && this.verse == mark.verse;

		}

	}

	public BaseMarks(Context context) {
		super(TABLE_NAME, new Field[9]);
		// field 0
		fields[F_MODULEID] = new Field("moduleID", Field.FIELD_INTEGER);
		fields[F_BOOKFOLDER] = new Field("bookfolder", Field.FIELD_TEXT);
		fields[F_BIBLNAME] = new Field("bibliotekaname", Field.FIELD_TEXT);
		fields[F_BOOKNAME] = new Field("bookname", Field.FIELD_TEXT);
		fields[F_CHAPTER] = new Field("chapter", Field.FIELD_INTEGER);
		fields[F_VERSE] = new Field("verse", Field.FIELD_INTEGER);
		fields[F_COLOR] = new Field("color", Field.FIELD_TEXT);
		fields[F_PARTINDEX] = new Field("partindex", Field.FIELD_INTEGER);
		fields[F_BOOKINDEX] = new Field("bookindex", Field.FIELD_INTEGER);
		this.open(context);
	}

	/**
	 * Reads the cursor's current row. getColumnIndexOrThrow throws if the query left out any of
	 * these columns or _id.
	 */
	private Mark getMark(Cursor query) {
		Mark newMark = new Mark();
		newMark.id = query.getLong(query.getColumnIndexOrThrow(BaseColumns._ID));
		newMark.moduleId = query.getLong(query.getColumnIndexOrThrow(fields[F_MODULEID].name));
		newMark.bookFolder = query.getString(query.getColumnIndexOrThrow(fields[F_BOOKFOLDER].name));
		newMark.moduleName = query.getString(query.getColumnIndexOrThrow(fields[F_BIBLNAME].name));
		newMark.bookName = query.getString(query.getColumnIndexOrThrow(fields[F_BOOKNAME].name));
		newMark.chapter = query.getInt(query.getColumnIndexOrThrow(fields[F_CHAPTER].name));
		newMark.verse = query.getInt(query.getColumnIndexOrThrow(fields[F_VERSE].name));
		newMark.color = query.getString(query.getColumnIndexOrThrow(fields[F_COLOR].name));
		newMark.partindex = query.getInt(query.getColumnIndexOrThrow(fields[F_PARTINDEX].name));
		newMark.bookindex = query.getInt(query.getColumnIndexOrThrow(fields[F_BOOKINDEX].name));
		return newMark;
	}

	/**
	 * Appends the marks of the current chapter to the given list. Nothing is added when no module
	 * is selected, when the part or book cannot be located, or when the query fails; a failure is
	 * only logged.
	 */
	public void readMarks(Biblioteka biblioteka, MarkList markList) {
		MarkList newListMarks = markList;
		if (newListMarks == null) {
			newListMarks = new MarkList();
		}
		if (biblioteka.currentModule == null)
			return;
		SQLiteDatabase db = null;
		String[] columns = null, whereArgs = null;
		String selection = null, groupBy = null;
		Cursor cursor;
		String having = null;

		// Both lookups give positions within the module and the part. A negative result means not
		// found and skips the query.
		int partindex = biblioteka.currentModule.booksParts.partIndexById(biblioteka.currentPart.id);
		int bookindex = biblioteka.currentPart.findBookById(biblioteka.currentBook.id);

		if (partindex >= 0 && bookindex >= 0) {
			try {

				db = dbhelper.getReadableDatabase();
				columns = getColumns(true);
				// The values are joined straight into the clause. For example, module id 5, part
				// index 0, book index 2 and chapter 3 give moduleID = 5 and partindex = 0 and
				// bookindex = 2 and chapter = 3.
				selection = fields[F_MODULEID].name + " = " + biblioteka.currentModule.id + " and "
						+ fields[F_PARTINDEX].name + " = " + partindex + " and " + fields[F_BOOKINDEX].name + " = "
						+ bookindex + " and " + fields[F_CHAPTER].name + " = " + biblioteka.currentChapter;

				cursor = db.query(TABLE_NAME, columns, selection, whereArgs, groupBy, having, DEFAULT_SORT);

				// moveToFirst reads the first row and moveToNext walks the rest. On an empty
				// result both return false and nothing is added.
				if (cursor.moveToFirst())
					newListMarks.add(getMark(cursor));

				while (cursor.moveToNext())
					newListMarks.add(getMark(cursor));

				Log.v("MARKER", "read marker list size = " + newListMarks.size());
				cursor.close();

				db.close();

			} catch (Exception e) {
				Log.v("MARKER", "read list base error: " + e.getMessage());
				if (db != null)
					db.close();
			}
		}

	}

	/**
	 * Returns every mark ordered by _id. It returns null when the table is empty or the read
	 * fails, because the list is created only once a first row exists.
	 */
	public MarkList readMarks() {
		MarkList newListMarks = null;
		SQLiteDatabase db = null;
		Cursor cursor;

		try {
			db = dbhelper.getReadableDatabase();

			cursor = db.query(TABLE_NAME, getColumns(), // String[] columns,
					null, // String selection,
					null, // String[] whereArgs,
					null, // String groupBy,
					null, // String having,
					DEFAULT_SORT);

			if (cursor.moveToFirst()) {
				newListMarks = new MarkList();
				newListMarks.add(getMark(cursor));
			}

			while (cursor.moveToNext())
				newListMarks.add(getMark(cursor));

			cursor.close();

			db.close();

		} catch (Exception e) {
			Log.v("MARKER", "read list base error: " + e.getMessage());
			if (db != null)
				db.close();
		}

		return newListMarks;
	}

	/**
	 * Inserts one mark with bound values, so quotes in names or color need no escaping. Returns
	 * false if SQLite reports an error.
	 */
	public boolean AddMark(Mark rec) {
		String sql = "INSERT INTO %s (%s) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?);";

		SQLiteDatabase db = null;

		boolean result = true;
		try {

			db = dbhelper.getWritableDatabase();

			sql = String.format(sql, TABLE_NAME, getColumnsName());
			// values are bound in the same column order as Mark.toString()
			db.execSQL(sql, new Object[] { rec.moduleId, rec.bookFolder, rec.moduleName, rec.bookName, rec.chapter,
					rec.verse, rec.color, rec.partindex, rec.bookindex });

			db.close();

		} catch (SQLiteException e) {
			result = false;
			Log.v("MARKER", "baseerror: " + e.getMessage());
			if (db != null)
				db.close();
		} catch (SQLException e) {
			result = false;
			if (db != null)
				db.close();
			Log.v("MARKER", "baseerror: " + e.getMessage());
		}

		return result;
	}

	public boolean DeleteMark(long markId) {
		return deleteById(markId);
	}

	public boolean deleteByModule(long markModuleId) {
		String where = fields[F_MODULEID].name + " = " + markModuleId;
		return delete(where);
	}

	/**
	 * Returns the _id of the first mark on the given verse of the current chapter. It returns -1
	 * when no module is selected, the part or book is not found, no row matches, or the query
	 * fails.
	 */
	public long getMarkId(Biblioteka biblioteka, int verse) {
		if (biblioteka.currentModule == null)
			return -1;
		SQLiteDatabase db = null;
		String[] columns = null;
		String selection = null, groupBy = null;
		Cursor cursor;

		int partIndex = biblioteka.currentModule.booksParts.partIndexById(biblioteka.currentPart.id);
		int bookIndex = biblioteka.currentPart.findBookById(biblioteka.currentBook.id);

		if (partIndex >= 0 && bookIndex >= 0) {
			long markId = -1;
			try {
				db = dbhelper.getReadableDatabase();
				columns = new String[] { BaseColumns._ID };
				selection = fields[F_MODULEID].name + " = " + biblioteka.currentModule.id + " and "
						+ fields[F_PARTINDEX].name + " = " + partIndex + " and " + fields[F_BOOKINDEX].name + " = "
						+ bookIndex + " and " + fields[F_CHAPTER].name + " = " + biblioteka.currentChapter + " and "
						+ fields[F_VERSE].name + " = " + verse;

				cursor = db.query(TABLE_NAME, columns, selection, null, groupBy, null, DEFAULT_SORT);

				if (cursor.moveToFirst()) {
					markId = cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID));
				}
				cursor.close();

				db.close();
			} catch (SQLiteException e) {
				if (db != null)
					db.close();
			} catch (SQLException e) {
				if (db != null)
					db.close();
			} catch (Exception e) {
				if (db != null)
					db.close();
			}
			return markId;

		}
		return -1;
	}
}
