/*
 * Creates the single-table SQLite database for a BaseCustom, naming the database file after the
 * table so each table lives in its own file. SQLiteOpenHelper calls onCreate on first open to
 * build the table from the Field list. It calls onUpgrade when the stored version is below
 * dbVersion, and that call is forwarded to the optional listener.
 */
package rgv.project.bible.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BaseHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;
	private static String[] FieldType = new String[] { " TEXT NOT NULL", " INTEGER NOT NULL", " BOOLEAN" };

	private Field[] fields;
	private String tableName;
	private String uniqueFields;
	private OnBaseUpgrade onBaseUpgradeListener;

	// ********************************************************

	public BaseHelper(Context context, String tableName, Field[] fields, String uniqueFields) {
		this(context, tableName, fields, uniqueFields, DATABASE_VERSION, null);
	}

	public BaseHelper(Context context, String tableName, Field[] fields, String uniqueFields, int dbVersion, OnBaseUpgrade listener) {
		super(context, tableName, null, dbVersion);

		this.tableName = tableName;
		this.fields = fields;
		this.uniqueFields = uniqueFields;
		this.onBaseUpgradeListener = listener;

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE " + tableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL";

		for (Field f : fields) {
			// f.type indexes FieldType, so it must be 0, 1 or 2.
			sql += ", " + f.name + FieldType[f.type];
			if (f.unique)
				sql += " UNIQUE";
		}

		// An empty uniqueFields adds nothing, while "a, b" appends CONSTRAINT unique_index UNIQUE
		// (a, b) to the table definition.
		if (uniqueFields.length() > 1)
			sql += ", CONSTRAINT unique_index UNIQUE (" + uniqueFields + ")";

		sql += ");";

		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (onBaseUpgradeListener != null)
			onBaseUpgradeListener.onUpgrade(db, oldVersion, newVersion);
	}

	public interface OnBaseUpgrade {
		void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	}

}
