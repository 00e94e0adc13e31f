/*
 * Stores named WebViewStyle records in the webviewsyles table, with one column per F_ index filled
 * in by the constructor. Reads copy one cursor row into a caller-supplied WebViewStyle through
 * setWebViewStyle, and saves build ContentValues from the same style fields. A save then either
 * updates a row by _id or inserts a new one. Saving by name first resolves the id with getIdByName
 * and then takes the id-based path, so an unknown name inserts. Each public method gets its own
 * database handle from dbhelper and closes it before returning.
 */
package rgv.project.bible.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.provider.BaseColumns;

import rgv.project.bible.WebViewStyle;

public class BaseWebViewStyle extends BaseCustom {

	private static String DEFAULT_SORT = BaseColumns._ID;

	/**
	 * Indexes into fields; each one must match the slot the constructor fills, and all stay below
	 * the array length of 22.
	 */
	private static final int F_NAME = 0;
	private static final int F_FONTNAME = 1;
	private static final int F_FONTSIZE = 2;
	private static final int F_FONTCOLOR = 3;
	private static final int F_FONTBOLD = 4;
	private static final int F_VERSEFONTCOLOR = 5;
	private static final int F_SELVERSEBGCOLOR = 6;
	private static final int F_BACKGROUNDCOLOR = 7;
	private static final int F_BACKGROUNDID = 8;
	private static final int F_BACKGROUNDMODE = 9;
	private static final int F_GALLERYURI = 10;
	private static final int F_TEXTALIGN = 11;
	private static final int F_BORDERWIDTH = 12;
	private static final int F_SDW_ENABLED = 13;
	private static final int F_SDW_FIRSTCOLOR = 14;
	private static final int F_SDW_SECONDCOLOR = 15;
	private static final int F_SDW_HOROFFSET = 16;
	private static final int F_SDW_VEROFFSET = 17;
	private static final int F_SDW_BLUR = 18;
	private static final int F_COMMENT_CLR = 19;
	private static final int F_COMMENT_FSIZE = 20;
	private static final int F_COMMENT_ITALIC = 21;

	private static String TABLE_NAME = "webviewsyles";

	public BaseWebViewStyle(Context context) {
		super(TABLE_NAME, new Field[22]);

		// The third argument sets Field.unique; stylename is the only column here built with it
		// set to true.
		fields[F_NAME] = new Field("stylename", Field.FIELD_TEXT, true);
		fields[F_FONTNAME] = new Field("fontname", Field.FIELD_TEXT);
		fields[F_FONTSIZE] = new Field("fontsize", Field.FIELD_INTEGER);
		fields[F_FONTCOLOR] = new Field("fontcolor", Field.FIELD_INTEGER);
		// Boolean columns are written from Java booleans, which SQLite stores as 1 or 0;
		// setWebViewStyle turns them back into booleans.
		fields[F_FONTBOLD] = new Field("fontbold", Field.FIELD_BOOLEAN);
		fields[F_VERSEFONTCOLOR] = new Field("versefontcolor",
				Field.FIELD_INTEGER);
		fields[F_SELVERSEBGCOLOR] = new Field("selversebgcolor",
				Field.FIELD_INTEGER);
		fields[F_BACKGROUNDCOLOR] = new Field("backgroundcolor",
				Field.FIELD_INTEGER);
		fields[F_BACKGROUNDID] = new Field("backgroundid", Field.FIELD_INTEGER);
		fields[F_BACKGROUNDMODE] = new Field("backgroundmode",
				Field.FIELD_INTEGER);
		fields[F_GALLERYURI] = new Field("galleryuri", Field.FIELD_TEXT);
		fields[F_TEXTALIGN] = new Field("textalign", Field.FIELD_INTEGER);
		fields[F_BORDERWIDTH] = new Field("borderwidth", Field.FIELD_INTEGER);
		fields[F_SDW_ENABLED] = new Field("shadowenabled", Field.FIELD_BOOLEAN);
		fields[F_SDW_FIRSTCOLOR] = new Field("shadowfirstcolor",
				Field.FIELD_INTEGER);
		fields[F_SDW_SECONDCOLOR] = new Field("shadowsecondcolor",
				Field.FIELD_INTEGER);
		fields[F_SDW_HOROFFSET] = new Field("shadowhoroffset",
				Field.FIELD_INTEGER);
		fields[F_SDW_VEROFFSET] = new Field("shadowveroffset",
				Field.FIELD_INTEGER);
		fields[F_SDW_BLUR] = new Field("shadowblur", Field.FIELD_INTEGER);
		fields[F_COMMENT_CLR] = new Field("commentcolor", Field.FIELD_INTEGER);
		fields[F_COMMENT_FSIZE] = new Field("commentfontsize",
				Field.FIELD_INTEGER);
		fields[F_COMMENT_ITALIC] = new Field("commentfontitalic",
				Field.FIELD_BOOLEAN);

		this.open(context);
	}

	/**
	 * Looks up every column by name with getColumnIndexOrThrow, so the cursor must project _id and
	 * all 22 fields. A missing column throws IllegalArgumentException part-way through, after
	 * earlier fields of style have already been overwritten.
	 */
	private void setWebViewStyle(WebViewStyle style, Cursor c) {
		style.id = c.getLong(c.getColumnIndexOrThrow(BaseColumns._ID));
		style.BackgroundColor = c.getInt(c
				.getColumnIndexOrThrow(fields[F_BACKGROUNDCOLOR].name));
		style.BackgroundId = c.getInt(c
				.getColumnIndexOrThrow(fields[F_BACKGROUNDID].name));
		style.bgmode = c.getInt(c
				.getColumnIndexOrThrow(fields[F_BACKGROUNDMODE].name));
		style.borderWidth = c.getInt(c
				.getColumnIndexOrThrow(fields[F_BORDERWIDTH].name));
		// Only a stored 1 counts as bold here, while the comment italic flag below accepts any
		// value above 0.
		style.FontBold = c.getInt(c.getColumnIndexOrThrow(fields[F_FONTBOLD].name)) == 1;
		style.FontColor = c.getInt(c
				.getColumnIndexOrThrow(fields[F_FONTCOLOR].name));
		style.FontName = c.getString(c
				.getColumnIndexOrThrow(fields[F_FONTNAME].name));
		style.FontSize = c.getInt(c
				.getColumnIndexOrThrow(fields[F_FONTSIZE].name));
		style.galleryUri = c.getString(c
				.getColumnIndexOrThrow(fields[F_GALLERYURI].name));
		style.Name = c.getString(c
				.getColumnIndexOrThrow(fields[F_NAME].name));

		style.SelVerseBgColor = c.getInt(c
				.getColumnIndexOrThrow(fields[F_SELVERSEBGCOLOR].name));
		style.TextAlign = c.getString(c.getColumnIndexOrThrow(fields[F_TEXTALIGN].name));
		style.VerseNumFontColor = c.getInt(c.getColumnIndexOrThrow(fields[F_VERSEFONTCOLOR].name));

		style.shadow.enabled = c.getInt(c.getColumnIndexOrThrow(fields[F_SDW_ENABLED].name))==1;
		style.shadow.blur = c.getString(c.getColumnIndexOrThrow(fields[F_SDW_BLUR].name));
		style.shadow.textShadowColor = c.getInt(c.getColumnIndexOrThrow(fields[F_SDW_FIRSTCOLOR].name));
		style.shadow.horOffset = c.getString(c.getColumnIndexOrThrow(fields[F_SDW_HOROFFSET].name));
		style.shadow.verseShadowColor = c.getInt(c.getColumnIndexOrThrow(fields[F_SDW_SECONDCOLOR].name));
		style.shadow.verOffset = c.getString(c.getColumnIndexOrThrow(fields[F_SDW_VEROFFSET].name));
		
		style.CommentVerseFontItalic = c.getInt(c.getColumnIndexOrThrow(fields[F_COMMENT_ITALIC].name))>0;
		style.CommentVerseFontSize = c.getInt(c.getColumnIndexOrThrow(fields[F_COMMENT_FSIZE].name));
		style.CommentVerseColor = c.getInt(c.getColumnIndexOrThrow(fields[F_COMMENT_CLR].name));
	}

	/**
	 * Returns the style names in _id order, or null if opening the database or running the query
	 * throws. An empty table gives an empty array.
	 */
	public String[] readStyleNames() {
		String[] RC = null;

		SQLiteDatabase db = null;
		try {
			db = dbhelper.getReadableDatabase();

			String[] projection = new String[2];
			projection[0] = BaseColumns._ID;
			projection[1] = fields[F_NAME].name;

			Cursor c = db.query(
					TABLE_NAME,  // The table to query
					projection,      // The columns to return
					null,        // The columns for the WHERE clause
					null,        // The values for the WHERE clause
					null,        // don't group the rows
					null,        // don't filter by row groups
					DEFAULT_SORT       // The sort order
					);

			// The array is sized from the row count before reading: with 3 rows it has length 3,
			// and i ends at 3 after the first row and two moveToNext calls.
			RC = new String[c.getCount()];
			int i = 0;
			if (c.moveToFirst()){
				RC[i] = c.getString(c.getColumnIndexOrThrow(fields[F_NAME].name));
				i++;
			}

			// On an empty cursor moveToFirst fails and moveToNext also returns false, so no slot
			// is written.
			while (c.moveToNext()) {
				RC[i] = c.getString(c.getColumnIndexOrThrow(fields[F_NAME].name));
				i++;
			}

			c.close();
			db.close();

		} catch (Exception e) {
			e.printStackTrace();
			if (db != null)
				db.close();
		}
		return RC;
	}

	/**
	 * Matches the whole name with NOCASE, so ASCII case is ignored and "_" or "%" match only
	 * themselves. When several rows match, the lowest _id wins.
	 * Returns false and leaves style untouched when nothing matches or the read fails.
	 */
	public boolean readStyleByName(WebViewStyle style, String name) {
		boolean result = false;
		SQLiteDatabase db = null;
		try {
			db = dbhelper.getReadableDatabase();

			// getColumns supplies the full projection that setWebViewStyle expects.
			String[] projection = getColumns();

			String selection = fields[F_NAME].name + " = ? collate nocase";

			Cursor c = db.query(
					TABLE_NAME,  // The table to query
					projection,      // The columns to return
					selection,        // The columns for the WHERE clause
					new String[] { name },        // The values for the WHERE clause
					null,        // don't group the rows
					null,        // don't filter by row groups
					DEFAULT_SORT       // The sort order
					);

			// result is set only after setWebViewStyle returns, so an exception inside it still
			// makes this method return false.
			if (c.moveToFirst()) {
				setWebViewStyle(style, c);
				result = true;
			}
			c.close();

			db.close();

		} catch (Exception e) {
			e.printStackTrace();
			if (db != null)
				db.close();
		}
		return result;
	}

	/**
	 * Unlike readStyleByName, the match here has no collate nocase, so "Night" does not find
	 * "night". Returns 0 when nothing matches or the read throws, and saveStyle treats 0 as a
	 * request to insert.
	 */
	private long getIdByName(String name) {
		SQLiteDatabase db = null;
		long Id = 0;
		try {
			db = dbhelper.getReadableDatabase();

			// This local array hides the fields member, so the column name below is taken through
			// this.fields.
			String[] fields = new String[1];
			fields[0] = BaseColumns._ID;
			String selection = this.fields[F_NAME].name + " = ?";
			Cursor c = db.query(
					TABLE_NAME,  // The table to query
					fields,      // The columns to return
					selection,        // The columns for the WHERE clause
					new String[] { name },        // The values for the WHERE clause
					null,        // don't group the rows
					null,        // don't filter by row groups
					DEFAULT_SORT       // The sort order
					);
			if (c.moveToFirst()) {
				Id = c.getInt(c.getColumnIndexOrThrow(BaseColumns._ID));
			}

			c.close();
			db.close();

		} catch (Exception e) {
			e.printStackTrace();
			if (db != null)
				db.close();
		}
		return Id;
	}

	/**
	 * The name is used only to find the row; the stored name comes from style.Name. For example,
	 * saveStyle(s, "Night") with s.Name set to "Dark" rewrites the Night row under the name Dark,
	 * and if no row is named Night it inserts a new Dark row.
	 */
	public void saveStyle(WebViewStyle style, String name) {
		saveStyle(style, getIdByName(name));
	}

	/**
	 * Matches case-sensitively and deletes every row with that exact name; returns true when at
	 * least one row went, and false when none matched or the delete threw.
	 */
	public boolean deleteStyle(String name) {
		boolean RC = false;
		SQLiteDatabase db = null;
		try {
			db = dbhelper.getWritableDatabase();

			int count = db.delete(TABLE_NAME, fields[F_NAME].name + " = ?",
					new String[] { name });
			if (count > 0)
				RC = true;
			db.close();

		} catch (Exception e) {
			e.printStackTrace();
			if (db != null)
				db.close();
		}
		return RC;
	}

	/**
	 * A refId above 0 updates that row, and style.id becomes refId. Otherwise a new row is
	 * inserted, and style.id gets the new row id, or -1 when the insert fails.
	 */
	public void saveStyle(WebViewStyle style, long refId) {
		// This call sits outside the try below, so an exception from opening the database reaches
		// the caller, unlike in the other methods here.
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		if (db == null)
			return;

		ContentValues values = new ContentValues();
		values.put(fields[F_NAME].name, style.Name);
		values.put(fields[F_FONTNAME].name, style.FontName);
		values.put(fields[F_FONTSIZE].name, style.FontSize);
		values.put(fields[F_FONTCOLOR].name, style.FontColor);
		values.put(fields[F_FONTBOLD].name, style.FontBold);
		values.put(fields[F_VERSEFONTCOLOR].name, style.VerseNumFontColor);
		values.put(fields[F_SELVERSEBGCOLOR].name, style.SelVerseBgColor);
		values.put(fields[F_BACKGROUNDCOLOR].name, style.BackgroundColor);
		values.put(fields[F_BACKGROUNDID].name, style.BackgroundId);
		values.put(fields[F_BACKGROUNDMODE].name, style.bgmode);
		values.put(fields[F_GALLERYURI].name, style.galleryUri);
		values.put(fields[F_TEXTALIGN].name, style.TextAlign);
		values.put(fields[F_BORDERWIDTH].name, style.borderWidth);
		values.put(fields[F_SDW_ENABLED].name, style.shadow.enabled);
		values.put(fields[F_SDW_FIRSTCOLOR].name, style.shadow.textShadowColor);
		values.put(fields[F_SDW_HOROFFSET].name, style.shadow.horOffset);
		values.put(fields[F_SDW_SECONDCOLOR].name, style.shadow.verseShadowColor);
		values.put(fields[F_SDW_VEROFFSET].name, style.shadow.verOffset);
		values.put(fields[F_SDW_BLUR].name, style.shadow.blur);
		values.put(fields[F_COMMENT_CLR].name, style.CommentVerseColor);
		values.put(fields[F_COMMENT_FSIZE].name, style.CommentVerseFontSize);
		values.put(fields[F_COMMENT_ITALIC].name, style.CommentVerseFontItalic);

		try {
			// The return value of update is not checked, so a refId that matches no row changes
			// nothing in the table.
			if (refId > 0) {
				db.update(TABLE_NAME, values, BaseColumns._ID + " = "
						+ refId, null);
				style.id = refId;
			} else {
				// If insert throws, the catch leaves style.id at its previous value.
				style.id = db.insert(TABLE_NAME, null,
						values);
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		db.close();
	}

}
