/*
 * Keeps favourite record ids as strings in the single-column table "favrecord" inside an SQLite
 * file named "records", version 1, which onCreate builds the first time the helper opens the file.
 * getFavoriteIds reads every row, addFavorite inserts one row, and removeFavorite deletes each row
 * equal to the given id. Each public method opens the database through the helper and closes it
 * before returning, so no open handle is shared between calls.
 */
package net.mitazo.apnsettings.loader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FavoriteDatabase extends SQLiteOpenHelper {
    private static final String TAG = "FavoriteDatabase";

    /**
     * The table has no key or uniqueness constraint, so inserting the same id twice stores two
     * rows; RecordDatabase.addFavorite checks for the id before inserting.
     */
    private static String createTableSql = String.format("CREATE TABLE IF NOT EXISTS %s (%s VARCHAR);", "favrecord", "recordid");

    private void ensureTable(SQLiteDatabase db) {
    }

    public FavoriteDatabase(Context context) {
        super(context, "records", null, 1);
    }

    public List<String> getFavoriteIds() {
        List<String> ids = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = getWritableDatabase();
        ensureTable(db);
        String tableName = "favrecord";
        String[] columns = new String[] { "recordid" };
        try {
            // No selection, grouping or ordering, so every row comes back in whatever order SQLite
            // yields.
            cursor = db.query(tableName, columns, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ids.add(cursor.getString(cursor.getColumnIndex("recordid")));
                }
                while (cursor.moveToNext());
            }
        }
        catch (SQLiteException e) {
            // On an SQLiteException the ids collected so far are returned, which may be an empty
            // list.
            Log.e(TAG, "Could not create or Open the database");
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }

        return ids;
    }

    public void addFavorite(String id) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("recordid", id);

        String tableName = "favrecord";
        // The null-column hack only matters when values is empty; here values always holds the
        // recordid key, even if id is null.
        String nullHack = "recordid";
        db.insert(tableName, nullHack, values);
        db.close();
    }

    public void removeFavorite(String id) {
        SQLiteDatabase db = getWritableDatabase();
        String tableName = "favrecord";
        String whereClause = "recordid" + "=?";
        String whereArgs[] = new String[] { id };

        // The id is bound through the ? placeholder, and every row equal to it is deleted,
        // duplicates included.
        db.delete(tableName, whereClause, whereArgs);
        db.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
