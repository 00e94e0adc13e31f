/*
 * Keeps the list of installed modules in the modules table. readModules refills a ModuleList from
 * every row in _id order, and addModule either updates an existing row or inserts a new one. The
 * two boolean flags are stored as the integers 1 and 0.
 */
package rgv.project.bible.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import rgv.project.bible.Module;
import rgv.project.bible.ModuleList;

public class BaseModules extends BaseCustom {

	/**
	 * Must equal the number of descriptors filled in the constructor.
	 */
	private static int fields_count = 6;
	private Context context;

	private static String TABLE_NAME = "modules";

	public BaseModules(Context context) {
		super(TABLE_NAME, new Field[fields_count]);
		fields[0] = new Field("name", Field.FIELD_TEXT);
		fields[1] = new Field("directory", Field.FIELD_TEXT);
		fields[2] = new Field("description", Field.FIELD_TEXT);
		fields[3] = new Field("shortname", Field.FIELD_TEXT);
		fields[4] = new Field("verses", Field.FIELD_INTEGER);
		fields[5] = new Field("crossreferences", Field.FIELD_INTEGER);
		this.context = context;
		this.open(context);
	}

	/**
	 * Empties the list first, then returns true only if at least one module was read. Any
	 * exception closes the database and returns false.
	 */
	public boolean readModules(ModuleList bibliotekaList) {
		bibliotekaList.clear();

		boolean result = false;

		SQLiteDatabase db = null;
		Cursor cursor;
		try {
			db = dbhelper.getReadableDatabase();

			cursor = db.query(TABLE_NAME, getColumns(), // String[] columns,
					null, // String selection,
					null, // String[] whereArgs,
					null, // String groupBy,
					null,
					// String having,
					"_id"); // String orderBy

			if (cursor == null)
				db.close();

			if (cursor.moveToFirst())
				bibliotekaList.add(getModule(cursor));

			while (cursor.moveToNext())
				bibliotekaList.add(getModule(cursor));

			cursor.close();

			db.close();
		} catch (Exception e) {
			if (db != null)
				db.close();

			return false;
		}

		if (bibliotekaList.size() > 0)
			result = true;

		return result;
	}

	private Module getModule(Cursor query) {
		Module newModule = new Module();
		newModule.id = query.getLong(query.getColumnIndexOrThrow(BaseColumns._ID));
		newModule.name = query.getString(query.getColumnIndexOrThrow(fields[0].name));
		newModule.path = query.getString(query.getColumnIndexOrThrow(fields[1].name));
		newModule.description = query.getString(query.getColumnIndexOrThrow(fields[2].name));
		newModule.shortname = query.getString(query.getColumnIndexOrThrow(fields[3].name));
		// Only a stored 1 reads as true; any other number becomes false.
		newModule.itHasVerses = query.getInt(query.getColumnIndexOrThrow(fields[4].name)) == 1;
		newModule.itHasCrossreferences = query.getInt(query.getColumnIndexOrThrow(fields[5].name)) == 1;

		return newModule;
	}

	public long addModule(Module mod) {
		ContentValues baseValues = new ContentValues();
		baseValues.put(fields[0].name, mod.name);
		baseValues.put(fields[1].name, mod.path);
		baseValues.put(fields[2].name, mod.description);
		baseValues.put(fields[3].name, mod.shortname);
		baseValues.put(fields[4].name, mod.itHasVerses ? 1 : 0);
		baseValues.put(fields[5].name, mod.itHasCrossreferences ? 1 : 0);

		// An id above zero means the module already has a row, so that row is updated in place.
		// Otherwise the new row id from addValues is written back into mod and returned.
		if (mod.id > 0) {
			this.updateValues(baseValues, mod.id);
		} else {
			mod.id = addValues(baseValues);
		}
		return mod.id;
	}

	public boolean DeleteModule(long id) {
		return deleteById(id);
	}

}
