/*
 * Persists book metadata (module, part, name, folder, chapter range, uid, short name) in the
 * "books" table at schema version 2 through BaseCustom's helper. addBooks inserts a batch in one
 * transaction and writes each generated row id back into its Book. readBooks refills a caller's
 * list with one part's books in id order. UpdateBook rewrites one row by id. The upgrade listener
 * adds the shortname column when moving from version 1 to 2.
 */
package rgv.project.bible.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;

import rgv.project.bible.Book;

public class BaseBooks extends BaseCustom
{
	private static String TABLE_NAME = "books";
	private static int fields_count = 8;
	private static int DB_VERSION = 2;
	private int readbookcount =0;
	private Context context;

	public BaseBooks(Context context) {
		super(BaseBooks.TABLE_NAME, new Field[BaseBooks.fields_count], "", DB_VERSION);
		// The upgrade listener is registered before open(context) runs at the end of the
		// constructor.
		setOnBaseUpgradeListener(onBaseUpgrade);
		fields[0] = new Field("module", Field.FIELD_INTEGER);
		fields[1] = new Field("part", Field.FIELD_INTEGER);
		fields[2] = new Field("name", Field.FIELD_TEXT);
		fields[3] = new Field("folder", Field.FIELD_TEXT);
		fields[4] = new Field("chapterstart", Field.FIELD_INTEGER);
		fields[5] = new Field("chapterend", Field.FIELD_INTEGER);
		fields[6] = new Field("uid", Field.FIELD_INTEGER);
		fields[7] = new Field("shortname", Field.FIELD_TEXT);

		this.context = context;
		open(context);
	}

	private Book readBook(Cursor cursor) {

		Book book = new Book();
		book.id= cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
		book.moduleid = cursor.getLong(cursor.getColumnIndexOrThrow(fields[0].name));
		book.partid = cursor.getLong(cursor.getColumnIndexOrThrow(fields[1].name));
		book.name = cursor.getString(cursor.getColumnIndexOrThrow(fields[2].name));
		book.folder = cursor.getString(cursor.getColumnIndexOrThrow(fields[3].name));
		book.chapterStart = cursor.getInt(cursor.getColumnIndexOrThrow(fields[4].name));
		book.chapterEnd = cursor.getInt(cursor.getColumnIndexOrThrow(fields[5].name));
		book.uid = cursor.getInt(cursor.getColumnIndexOrThrow(fields[6].name));
		book.shortname= cursor.getString(cursor.getColumnIndexOrThrow(fields[7].name));

		//Сокращенное имя может быть пустым или null - для старых модулей
		if (book.shortname==null || book.shortname.length()<2) book.shortname = book.name;

		return book;
	}

	private ContentValues setValues (Book book) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(fields[0].name, book.moduleid);
		initialValues.put(fields[1].name, book.partid);
		initialValues.put(fields[2].name, book.name);
		initialValues.put(fields[3].name, book.folder);
		initialValues.put(fields[4].name, book.chapterStart);
		initialValues.put(fields[5].name, book.chapterEnd);
		initialValues.put(fields[6].name, book.uid);
		initialValues.put(fields[7].name, book.shortname);
		return initialValues;
	}

	public void addBooks(ArrayList<Book> booklist)
	{
		// An empty batch returns without opening the database.
		if (booklist.size()==0) return;
        SQLiteDatabase database=null;
        try {
            database = dbhelper.getWritableDatabase();
			// All inserts share one transaction, committed when setTransactionSuccessful precedes
			// endTransaction.
			database.beginTransaction();

			for (Book item : booklist) {
				// SQLiteDatabase.insert returns -1 for a row it could not insert, so that Book's
				// id becomes -1.
				item.id = database.insert(TableName, null, setValues(item));
			}

			database.setTransactionSuccessful();
			database.endTransaction();
			database.close();
        }
		catch (SQLiteException e) {
			if (database!=null) database.close();
        }
		catch (SQLException e) {
			if (database!=null) database.close();
        }
	}

	public void UpdateBook(Book book) {

		ContentValues initialValues = setValues (book);
		updateValues(initialValues, book.id);
	}

	public void readBooks(ArrayList<Book> books, long partId)
	{
		readbookcount++;

		// The list is cleared first, so after an error it holds only the rows read before it.
		books.clear();

		SQLiteDatabase database=null;

		try {
			database = dbhelper.getReadableDatabase();

			String[] columns = getColumns();

			String sort = "_id";
			// Selects only the given part's books, sorted by _id, which is the order they were
			// inserted.
			String where = fields[1].name + " = " + partId;
			Cursor cursor = database.query
					(TABLE_NAME, columns, where, null,
							null, null, sort);

			if (cursor==null) database.close();

			if (cursor.moveToFirst()) {

				books.add(readBook(cursor));
			}

			while (cursor.moveToNext()) {

				books.add(readBook(cursor));
			}

			cursor.close();
			database.close();

		} catch (Exception e) {
			e.printStackTrace();
            if (database!=null) database.close();
		}
	}

	/**
	 * Only the exact step from version 1 to 2 is handled; any other version pair changes nothing
	 * here.
	 */
	private BaseHelper.OnBaseUpgrade onBaseUpgrade = (db, oldVersion, newVersion) -> {
        if (oldVersion==1 && newVersion==2) {
            db.execSQL("alter table "+TableName+" add column shortname TEXT");
        } 
    };
}
