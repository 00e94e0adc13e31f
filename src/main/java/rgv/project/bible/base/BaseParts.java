/*
 * Stores the parts that a module's books are grouped into, one row per part with its owning module
 * id, name and type. addParts writes a whole list inside one transaction, and readParts refills a
 * list with one module's parts in _id order.
 */
package rgv.project.bible.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import rgv.project.bible.BooksPart;
import rgv.project.bible.Module.BookPartList;

public class BaseParts extends BaseCustom {

	private static int fields_count = 3;
	private Context context;

	private static String TABLE_NAME = "parts";

	public BaseParts(Context context) {
		super(TABLE_NAME, new Field[fields_count]);

		fields[0] = new Field("module", Field.FIELD_INTEGER);
		fields[1] = new Field("name", Field.FIELD_TEXT);
		fields[2] = new Field("parttype", Field.FIELD_INTEGER);
		this.context = context;
		this.open(context);
	}

	/**
	 * These column names are literals and must stay equal to the names given in the constructor.
	 */
	private BooksPart readBookPart(Cursor query) {
		BooksPart bookPart = new BooksPart();
		bookPart.id = query.getLong(query.getColumnIndexOrThrow(BaseColumns._ID));
		bookPart.moduleid = query.getLong(query.getColumnIndexOrThrow("module"));
		bookPart.name = query.getString(query.getColumnIndexOrThrow("name"));
		bookPart.partType = query.getInt(query.getColumnIndexOrThrow("parttype"));

		return bookPart;
	}

	private ContentValues setValues(BooksPart bookPart) {
		ContentValues values = new ContentValues();
		values.put(fields[0].name, bookPart.moduleid);
		values.put(fields[1].name, bookPart.name);
		values.put(fields[2].name, bookPart.partType);
		return values;
	}

	/**
	 * An empty list returns before the database is opened. Each insert's new row id is stored back
	 * into its BooksPart, and SQLiteDatabase.insert gives -1 for a row it could not add.
	 */
	public void addParts(BookPartList bookParts) {
		if (bookParts.size() == 0)
			return;
		SQLiteDatabase db = null;
		try {
			db = dbhelper.getWritableDatabase();

			db.beginTransaction();
			ContentValues values;
			for (BooksPart bookPart : bookParts) {
				values = setValues(bookPart);
				bookPart.id = db.insert(TableName, null, values);
			}

			// Marking the transaction successful before endTransaction makes the inserts commit
			// together instead of rolling back.
			db.setTransactionSuccessful();
			db.endTransaction();

			db.close();

		} catch (android.database.sqlite.SQLiteException e) {
			if (db != null)
				db.close();
		} catch (SQLException e) {
			if (db != null)
				db.close();
		}
	}

	/**
	 * Clears the list even if the query then fails, so the caller gets an empty list on error.
	 */
	public void readParts(BookPartList bookPartList, long partModule) {

		bookPartList.clear();
		SQLiteDatabase db = null;
		Cursor cursor;
		try {
			db = dbhelper.getReadableDatabase();

			cursor = db.query(TABLE_NAME, getColumns(), // String[] columns,
					fields[0].name + " = " + partModule, // String selection,
					null, // String[] whereArgs,
					null, // String groupBy,
					null,
					// String having,
					"_id"); // String orderBy

			if (cursor == null)
				db.close();

			if (cursor.moveToFirst())
				bookPartList.add(readBookPart(cursor));

			while (cursor.moveToNext())
				bookPartList.add(readBookPart(cursor));

			cursor.close();

			db.close();

		} catch (Exception e) {
			if (db != null)
				db.close();
		}
	}

}
