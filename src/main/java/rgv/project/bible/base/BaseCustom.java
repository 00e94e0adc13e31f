/*
 * Wraps one SQLite table whose columns are described by a Field array, holding a BaseHelper that
 * creates and upgrades it. A caller constructs it, calls open to build the helper, then uses the
 * insert, update, delete and raw SQL methods. Each of these gets the database from the helper,
 * does one operation and closes it. The closed flag and dbhelper are shared state: reset closes
 * and nulls the helper and marks the wrapper closed, and open replaces it.
 */
package rgv.project.bible.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public class BaseCustom {

	public Field[] fields;
	public String TableName;
	public String uniqueFields;
	public BaseHelper dbhelper;
	/**
	 * True until open builds a helper; only execSql checks it before touching the database.
	 */
	public boolean closed = true;
	public int db_version;

	private static int DATABASE_VERSION = 1;

	private BaseHelper.OnBaseUpgrade onBaseUpgradeListener;

	// ********************************************************
	public void reset() {
		if (dbhelper != null) {
			dbhelper.close();
			dbhelper = null;
		}
		closed = true;
	}

	public void close() {
		reset();
	}

	/**
	 * Defaults the schema version to 1.
	 */
	public BaseCustom(String table_name, Field[] fields_arr, String uniq) {
		this(table_name, fields_arr, uniq, DATABASE_VERSION);
	}

	public BaseCustom(String table_name, Field[] fields_arr, String uniq, int version) {
		TableName = table_name;
		fields = fields_arr;
		uniqueFields = uniq;
		db_version = version;
	}

	/**
	 * An empty uniqueFields makes BaseHelper skip the composite UNIQUE constraint.
	 */
	public BaseCustom(String table_name, Field[] fields_arr) {
		this(table_name, fields_arr, "");
	}

	public void setOnBaseUpgradeListener(BaseHelper.OnBaseUpgrade listener) {
		onBaseUpgradeListener = listener;
	}

	public void open(Context context) {
		// Reopening closes the previous helper before it is replaced.
		if (!closed)
			dbhelper.close();

		// The lambda reads onBaseUpgradeListener when an upgrade runs, not now, so a listener set
		// after open still receives the call.
		dbhelper = new BaseHelper(context, TableName, fields, uniqueFields, db_version, (db, v1, v2) -> {

			if (onBaseUpgradeListener != null)
				onBaseUpgradeListener.onUpgrade(db, v1, v2);
		});

		closed = false;
	}

	public boolean execSql(String sql) {
		if (closed)
			return false;

		SQLiteDatabase db = null;
		try {
			db = dbhelper.getWritableDatabase();
			db.execSQL(sql);
			db.close();

			return true;
		} catch (SQLException e) {
			return false;
		}
	}

	public boolean clear() {
		SQLiteDatabase db = null;
		try {
			db = dbhelper.getWritableDatabase();
			db.execSQL("delete from " + TableName);
			db.close();

			return true;
		} catch (SQLException e) {
			return false;
		}
	}

	public String[] getColumns() {
		return getColumns(true);
	}

	/**
	 * Example: fields named a and b give {"_id", "a", "b"} with first_id, else {"a", "b"}; the
	 * extra slot shifts each field one place right.
	 */
	public String[] getColumns(boolean first_id) {
		String[] ret = new String[fields.length + (first_id ? 1 : 0)];

		if (first_id)
			ret[0] = "_id";

		for (int i = 0; i < fields.length; i++)
			ret[i + (first_id ? 1 : 0)] = fields[i].name;

		return ret;
	}

	public String getColumnsName() {
		return getColumnsName(false);
	}

	/**
	 * Joins names with ", ": fields a and b give "_id, a, b" with firstIndexId, else "a, b"; no
	 * fields and no id give an empty string.
	 */
	public String getColumnsName(boolean firstIndexId) {
		String ret = "";
		if (firstIndexId)
			ret += "_id";

		for (Field f : fields)
			if (ret.length() == 0)
				ret = f.name;
			else
				ret += ", " + f.name;

		return ret;
	}

	public long addValues(ContentValues values) {
		SQLiteDatabase db = null;
		try {
			db = dbhelper.getWritableDatabase();
			// insert reports its own failure as -1; the catches below return 0 only when an
			// exception escapes, such as from opening the database.
			long ret = db.insert(TableName, null, values);
			db.close();
			return ret;
		} catch (SQLiteException e) {
			if (db != null)
				db.close();
			return 0;
		} catch (SQLException e) {
			if (db != null)
				db.close();
			return 0;
		}
	}

	public long updateValues(ContentValues values, long wId) {
		SQLiteDatabase db = null;
		try {
			db = dbhelper.getWritableDatabase();
			// The id is returned whether or not a row matched; only an exception yields 0.
			db.update(TableName, values, "_id = " + wId, null);
			db.close();
			return wId;
		} catch (SQLiteException e) {
			if (db != null)
				db.close();
			return 0;
		} catch (SQLException e) {
			if (db != null)
				db.close();
			return 0;
		}
	}

	public boolean deleteById(long id) {
		return delete("_id = " + id);
	}

	public boolean delete(String where) {
		SQLiteDatabase db = null;
		try {
			db = dbhelper.getWritableDatabase();
			// Returns true only when at least one row was removed; a null where deletes every row.
			int result = db.delete(TableName, where, null);
			db.close();
			return result > 0;
		} catch (SQLiteException e) {
			if (db != null)
				db.close();
			return false;
		} catch (SQLException e) {
			if (db != null)
				db.close();
			return false;
		}
	}

}
