/*
 * Keeps user notes tied to verses in the notes table. Unlike marks, a note's place is stored as
 * module, part and book ids rather than positions, next to display text such as book and module
 * names. Reads build Note objects from cursor rows in _id order, AddNote inserts through the base
 * class, and ChangeNote rewrites only the text of an existing row.
 */
package rgv.project.bible.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.provider.BaseColumns;

import java.util.ArrayList;

import rgv.project.bible.Biblioteka;

public class BaseNotes extends BaseCustom {

	/**
	 * Indexes into the fields array for the ten note columns.
	 */
	static int F_MODULEPATH = 0, F_BOOKFOLDER = 1, F_MODULENAME = 2, F_BOOKNAME = 3, F_CHAPTER = 4, F_VERSE = 5,
			F_TEXT = 6, F_MODULEID = 7, F_PARTID = 8, F_BOOKID = 9;
	static String DEFAULT_SORT = "_id", TABLE_NAME = "notes";

	public static class Note {
		public long id = -1;
		public String modulePath = "SRT", moduleName = "", bookName = "", bookFolder = "";
		public int chapter = 1, verse = 1;
		public String text = "";
		public long moduleid = 0, partid = 0, bookid = 0;

		/**
		 * Notes match when they belong to the same verse by module, part and book id, chapter and
		 * verse; id and text are ignored. A null argument throws.
		 */
		public boolean equals(Note note) {
			return note.moduleid == this.moduleid && note.partid == this.partid && note.bookid == this.bookid
					&& note.chapter == this.chapter && note.verse == this.verse;
		}
	}

	public BaseNotes(Context context) {
		super(TABLE_NAME, new Field[10], "moduleid, partid, bookid, chapter, verse");

		fields[F_MODULEPATH] = new Field("bibliotekaPath", Field.FIELD_TEXT);

		fields[F_BOOKFOLDER] = new Field("bookfolder", Field.FIELD_TEXT);

		fields[F_MODULENAME] = new Field("bibliotekaname", Field.FIELD_TEXT);

		fields[F_BOOKNAME] = new Field("bookname", Field.FIELD_TEXT);
		fields[F_CHAPTER] = new Field("chapter", Field.FIELD_INTEGER);
		fields[F_VERSE] = new Field("verse", Field.FIELD_INTEGER);
		fields[F_TEXT] = new Field("text", Field.FIELD_TEXT);

		fields[F_MODULEID] = new Field("moduleid", Field.FIELD_INTEGER);
		fields[F_PARTID] = new Field("partid", Field.FIELD_INTEGER);
		fields[F_BOOKID] = new Field("bookid", Field.FIELD_INTEGER);
		this.open(context);

	}

	private Note getNote(Cursor query) {
		Note newNote = new Note();
		newNote.id = query.getLong(query.getColumnIndexOrThrow(BaseColumns._ID));
		newNote.modulePath = query.getString(query.getColumnIndexOrThrow(fields[F_MODULEPATH].name));
		newNote.bookFolder = query.getString(query.getColumnIndexOrThrow(fields[F_BOOKFOLDER].name));
		newNote.moduleName = query.getString(query.getColumnIndexOrThrow(fields[F_MODULENAME].name));
		newNote.bookName = query.getString(query.getColumnIndexOrThrow(fields[F_BOOKNAME].name));
		newNote.chapter = query.getInt(query.getColumnIndexOrThrow(fields[F_CHAPTER].name));
		newNote.verse = query.getInt(query.getColumnIndexOrThrow(fields[F_VERSE].name));
		newNote.text = query.getString(query.getColumnIndexOrThrow(fields[F_TEXT].name));
		newNote.moduleid = query.getLong(query.getColumnIndexOrThrow(fields[F_MODULEID].name));
		newNote.partid = query.getLong(query.getColumnIndexOrThrow(fields[F_PARTID].name));
		newNote.bookid = query.getLong(query.getColumnIndexOrThrow(fields[F_BOOKID].name));
		return newNote;
	}

	/**
	 * Appends the notes of the current chapter to the list. If the module, part or book is
	 * unselected, it returns before opening the database. Exceptions are printed and the database
	 * is closed, keeping any rows already added.
	 */
	public void readNotes(Biblioteka biblioteka, ArrayList<Note> list) {
		if (biblioteka.currentModule == null || biblioteka.currentPart == null || biblioteka.currentBook == null)
			return;
		SQLiteDatabase db = null;
		String[] columns = null, whereArgs = null;
		String selection = null, groupBy = null, having = null;
		Cursor cursor;
		try {
			db = dbhelper.getReadableDatabase();
			columns = getColumns();
			// For example, module 5, part 12, book 40 and chapter 3 give moduleid = 5 and partid =
			// 12 and bookid = 40 and chapter = 3.
			selection = fields[F_MODULEID].name + " = " + biblioteka.currentModule.id + " and " + fields[F_PARTID].name
					+ " = " + biblioteka.currentPart.id + " and " + fields[F_BOOKID].name + " = "
					+ biblioteka.currentBook.id + " and " + fields[F_CHAPTER].name + " = " + biblioteka.currentChapter;
			cursor = db.query(TABLE_NAME, columns, selection, whereArgs, groupBy, having, DEFAULT_SORT);

			if (list == null) {
				list = new ArrayList<Note>();
			}

			if (cursor.moveToFirst())
				list.add(getNote(cursor));

			while (cursor.moveToNext())
				list.add(getNote(cursor));

			cursor.close();

			db.close();

		} catch (Exception e) {
			e.printStackTrace();
			if (db != null)
				db.close();
		}
	}

	/**
	 * Returns every note, as an empty list rather than null when the table has none or the read
	 * fails.
	 */
	public ArrayList<Note> readNotes() {
		ArrayList<Note> list = new ArrayList<Note>();
		readNotes(list);
		return list;
	}

	/**
	 * Appends every row of the table in _id order. Failures are swallowed after the database is
	 * closed.
	 */
	public void readNotes(ArrayList<Note> list) {
		SQLiteDatabase db = null;
		Cursor cursor;
		try {
			db = dbhelper.getReadableDatabase();
			cursor = db.query(TABLE_NAME, getColumns(), null, null, null, null, DEFAULT_SORT);
			if (list == null)
				list = new ArrayList<Note>();

			if (cursor.moveToFirst())
				list.add(getNote(cursor));

			while (cursor.moveToNext())
				list.add(getNote(cursor));

			cursor.close();

			db.close();
		} catch (Exception e) {
			if (db != null)
				db.close();
		}
	}

	/**
	 * Fills every column except _id. The returned value is whatever addValues yields for the new
	 * row.
	 */
	public long AddNote(Note rec) {

		ContentValues baseValues = new ContentValues();
		baseValues.put(fields[F_MODULEPATH].name, rec.modulePath);
		baseValues.put(fields[F_BOOKFOLDER].name, rec.bookFolder);
		baseValues.put(fields[F_MODULENAME].name, rec.moduleName);
		baseValues.put(fields[F_BOOKNAME].name, rec.bookName);
		baseValues.put(fields[F_CHAPTER].name, rec.chapter);
		baseValues.put(fields[F_VERSE].name, rec.verse);
		baseValues.put(fields[F_TEXT].name, rec.text);

		baseValues.put(fields[F_MODULEID].name, rec.moduleid);
		baseValues.put(fields[F_PARTID].name, rec.partid);
		baseValues.put(fields[F_BOOKID].name, rec.bookid);

		long result = super.addValues(baseValues);

		return result;
	}

	public boolean ChangeNote(Note rec) {

		SQLiteDatabase db = null;
		try {
			db = dbhelper.getWritableDatabase();

			// The text is bound as a parameter, so quotes in it are kept as written, while the
			// numeric id is joined directly. An id that matches no row changes nothing, and the
			// method still returns true.
			String sql = "UPDATE " + TABLE_NAME + " SET " + fields[F_TEXT].name + " = ? WHERE _id = " + rec.id;
			db.execSQL(sql, new Object[] { rec.text });

			db.close();

		} catch (SQLiteException e) {
			if (db != null)
				db.close();
			return false;
		} catch (SQLException e) {
			if (db != null)
				db.close();
			return false;
		}

		return true;
	}

	/**
	 * Deletes all notes whose moduleid equals the given value.
	 */
	public boolean deleteByModule(long noteModuleId) {
		String where = fields[F_MODULEID].name + " = " + noteModuleId;
		return delete(where);
	}

}
