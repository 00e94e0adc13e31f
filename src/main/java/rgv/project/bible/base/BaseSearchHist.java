package rgv.project.bible.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.ArrayList;

/**
 * Search history kept newest first: historder 0 is the latest search and the largest order is the
 * oldest.
 */
public class BaseSearchHist extends BaseCustom {

    public static int MAX_COUNT = 32;
    public static final String DEFAULT_SORT = BaseColumns._ID;

    private static String TABLE_NAME = "basesearchhistory";
    public static final int F_SEARCHTEXT = 0;
    public static final int F_ORDER = 1;

    public BaseSearchHist(Context context) {
        super(TABLE_NAME, new Field[2]);
        fields[F_SEARCHTEXT] = new Field("searchtext", Field.FIELD_TEXT);
        fields[F_ORDER] = new Field("historder", Field.FIELD_INTEGER);

        this.open(context);

    }

    /**
     * Returns the history newest first, or null when the table is empty or the read fails.
     */
    public ArrayList<String> getHist() {
        return readSearchHist();
    }

    private ArrayList<String> readSearchHist() {
        ArrayList<String> RC = null;

        SQLiteDatabase db = null;
        try {
            db = dbhelper.getReadableDatabase();

            String fields[] = new String[1];
            fields[0] = this.fields[F_SEARCHTEXT].name;
            Cursor c = db.query(
                    TABLE_NAME,  // The table to query
                    fields,      // The columns to return
                    null,        // The columns for the WHERE clause
                    null,        // The values for the WHERE clause
                    null,        // don't group the rows
                    null,        // don't filter by row groups
                    this.fields[F_ORDER].name       // The sort order
            );
            if (c.moveToFirst()) {
                RC = new ArrayList<String>();
                RC.add(c.getString(0));
            }

            // After moveToFirst this loop starts at the second row. On an empty cursor it returns
            // false at once, so the null list is never touched.
            while (c.moveToNext()) {
                RC.add(c.getString(0));
            }

            c.close();
            db.close();

        } catch (Exception e) {
            if (db != null)
                db.close();
        }
        return RC;
    }

    /**
     * NOCASE ignores case for ASCII letters, so "Grace" and "grace" share one entry, and "_" or "%"
     * match only themselves. Returns 0 when no row matches, which the caller treats as "not
     * present".
     */
    private long getIdFromText(SQLiteDatabase db, String text) {
        String fields[] = new String[1];
        fields[0] = BaseColumns._ID;
        String selection = this.fields[F_SEARCHTEXT].name + " = ? collate nocase";
        Cursor c = db.query(
                TABLE_NAME,  // The table to query
                fields,      // The columns to return
                selection,        // The columns for the WHERE clause
                new String[]{text},        // The values for the WHERE clause
                null,        // don't group the rows
                null,        // don't filter by row groups
                null       // The sort order
        );
        long id = c.moveToFirst() ? c.getLong(0) : 0;
        c.close();
        return id;
    }

    /**
     * Returns -1 when no row has this id.
     */
    private int getOrderFromId(SQLiteDatabase db, long id) {
        String fields[] = new String[1];
        fields[0] = this.fields[F_ORDER].name;
        String selection = BaseColumns._ID + " = " + id;
        Cursor c = db.query(
                TABLE_NAME,  // The table to query
                fields,      // The columns to return
                selection,        // The columns for the WHERE clause
                null,        // The values for the WHERE clause
                null,        // don't group the rows
                null,        // don't filter by row groups
                null       // The sort order
        );
        int order = c.moveToFirst() ? c.getInt(0) : -1;
        c.close();
        return order;
    }

    /**
     * Lifts an existing entry to order 0. The shift must run before the entry is set to 0.
     * Otherwise the entry itself would match "< orderId" and end up at 1. Example: orders 0,1,2,3
     * with the entry at 2 become 1,2,0,3.
     */
    private boolean moveIDtoFirst(SQLiteDatabase db, long id) {
        int orderId = getOrderFromId(db, id);
        if (orderId < 0) return false;
        String query = "update " + TABLE_NAME + " SET " + fields[F_ORDER].name + " = " + fields[F_ORDER].name + " + 1 where " + fields[F_ORDER].name + " < " + orderId;
        db.execSQL(query);
        query = "update " + TABLE_NAME + " set " + fields[F_ORDER].name + " = 0 where " + BaseColumns._ID + " = " + id;
        db.execSQL(query);
        return true;
    }

    /**
     * Drops the single row with the highest order, which is the oldest search.
     */
    private boolean deleteLastOrderRecord(SQLiteDatabase db) {
        String query = "delete from " + TABLE_NAME + " where _id in (select _id from " + TABLE_NAME + " order by " + fields[F_ORDER].name + " DESC LIMIT 1);";

        try {
            db.execSQL(query);
            return true;
        } catch (SQLiteException e) {
            Log.v("BASESEARCHHIST", e.getMessage());
        } catch (SQLException e) {
            Log.v("BASESEARCHHIST", e.getMessage());
        }
        return false;
    }

    /**
     * Bumps every order by one, then inserts the new text at order 0. insert returns -1 on
     * failure, hence the > 0 check.
     */
    private boolean appendSearchText(SQLiteDatabase db, String text) {
        String query = "update " + TABLE_NAME + " SET " + fields[F_ORDER].name + " = " + fields[F_ORDER].name + " + 1";
        db.execSQL(query);
        ContentValues values = new ContentValues();
        values.put(fields[F_SEARCHTEXT].name, text);
        values.put(fields[F_ORDER].name, 0);
        return db.insert(TABLE_NAME,
                "",
                values) > 0;
    }

    /**
     * Returns false when any SQL step fails. Other exceptions are not caught here.
     */
    public boolean addToSearchHist(String searchtext) {
        SQLiteDatabase db = null;
        try {
            db = dbhelper.getWritableDatabase();

        /* check exists or not */
            /* no then get total count */
            /*        delete last*/
        /* yes */
            /* so move this id to first */
            /*        update all where order < this order +1 hist order*/
            /*        update this id to hist order 0*/
            long id = getIdFromText(db, searchtext);
            if (id > 0) {
                if (!moveIDtoFirst(db, id)) {
                    db.close();
                    return false;
                }
            } else {
                long count = DatabaseUtils.queryNumEntries(db, TABLE_NAME);
                // Deleting one row before the insert keeps the table at MAX_COUNT rows at most,
                // which is 32 by default.
                if (count >= MAX_COUNT) {
                    if (!deleteLastOrderRecord(db)) {
                        db.close();
                        return false;
                    }
                }

                if (!appendSearchText(db, searchtext)) {
                    db.close();
                    return false;
                }
            }

            db.close();

        } catch (SQLiteException e) {
            if (db != null) db.close();
            return false;
        } catch (SQLException e) {
            if (db != null) db.close();
            return false;
        }
        return true;
    }

    private boolean clearDB() {
        return this.clear();
    }

    public boolean clearHistory() {
        return clearDB();
    }

}
