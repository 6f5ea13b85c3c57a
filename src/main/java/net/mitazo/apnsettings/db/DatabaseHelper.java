/*
 * Keeps an SQLite database with two tables: favourite APN ids and received notifications.
 * getInstance hands out one shared helper built on the application context, but the constructor is
 * public too, so separate helpers can exist. The favourite methods close the helper when they
 * finish, while insertNotification leaves its database open. Callers only ever get plain lists and
 * row ids back; no cursor or database object leaves the class.
 */
package net.mitazo.apnsettings.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

import net.mitazo.apnsettings.model.NotificationItem;

/**
 * Stores favourite APN ids and received notifications; each favourite query or write opens the
 * database, then closes the helper again.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	// Database Version
	private static final int DB_VERSION = 2;

	// Database Name
	private static final String DB_NAME = "apndata";

	// Log cat tag
	private static final String LOG_TAG = DatabaseHelper.class.getSimpleName();

	// Table Names
	private static final String TABLE_FAVORITE_APN = "favapn";
	private static final String TABLE_NOTIFICATION = "notifications";

    // Id Columns
    private static final String COLUMN_APN_ID = "apnId";

    /**
     * The favourite table has one VARCHAR column with no key or unique constraint, so adding the
     * same id twice stores two rows.
     */
    private static String SQL_CREATE_TABLE_FAVORITE_APN = String.format("CREATE TABLE IF NOT EXISTS %s (%s VARCHAR);", TABLE_FAVORITE_APN, COLUMN_APN_ID);

    /**
     * isread is an INTEGER column holding 1 or 0, since SQLite has no boolean type.
     */
    private static final String SQL_CREATE_TABLE_NOTIFICATION = "CREATE TABLE IF NOT EXISTS " + TABLE_NOTIFICATION
            + " (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, message TEXT, timestamp TEXT, url TEXT,"
            + " imageurl TEXT, image BLOB, source TEXT, type TEXT, isread INTEGER, expireson TEXT);";

    private static DatabaseHelper instance;

    /**
     * synchronized so two threads racing on the first call still create only one helper; the
     * application context keeps the helper from holding on to an Activity.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_TABLE_FAVORITE_APN);
        db.execSQL(SQL_CREATE_TABLE_NOTIFICATION);
	}

	/**
	 * Upgrading only creates the notification table; IF NOT EXISTS lets this run on a database
	 * that already has it, and the favourites table and its rows stay as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_CREATE_TABLE_NOTIFICATION);
	}

    /**
     * Returns the new row id, or -1 when the insert fails.
     */
    public long insertNotification(NotificationItem item) {
        ContentValues cv = new ContentValues();
        cv.put("title", item.getTitle());
        cv.put("message", item.getMessage());
        cv.put("timestamp", item.getTimestamp());
        cv.put("url", item.getUrl());
        cv.put("imageurl", item.getImageUrl());
        cv.put("image", item.getImageBytes());
        cv.put("source", item.getSource());
        cv.put("type", item.getType());
        // The boolean is stored as 1 or 0 to match the INTEGER column.
        cv.put("isread", item.isRead() ? 1 : 0);
        cv.put("expireson", item.getExpiresOn());
        // The database stays open after this insert, unlike in the favourite methods.
        return getWritableDatabase().insert(TABLE_NOTIFICATION, null, cv);
    }

    public void closeDatabase() {
        this.close();
    }

    public ArrayList<String> getFavoriteAPNList(){
        ArrayList<String> favAPNList = new ArrayList<String>();
        Cursor cursor = null;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            cursor = db.query(TABLE_FAVORITE_APN, new String[]{COLUMN_APN_ID}, null, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // getString is read through the column index looked up by name, once per
                        // row.
                        String favAPNId = cursor.getString(cursor.getColumnIndex(COLUMN_APN_ID));
                        favAPNList.add(favAPNId);
                    }while (cursor.moveToNext());
                }
            }
        } catch (SQLiteException se) {
            // On a query error the list still holds any ids read before the failure, and it may be
            // empty.
            Log.e(LOG_TAG, "Could not create or Open the database");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                // Closing the helper also closes the database object that getWritableDatabase
                // returned.
                this.close();
            }
        }

        return favAPNList;
    }

    public void addFavoriteAPN(String favAPNId){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_APN_ID, favAPNId);
        db.insert(TABLE_FAVORITE_APN, COLUMN_APN_ID, cv);
        this.close();
    }

    public void removeFavoriteAPN(String favAPNId){
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes every row with this id, so duplicate entries all go at once.
        db.delete(TABLE_FAVORITE_APN, COLUMN_APN_ID + "=?", new String[]{favAPNId});
        this.close();
    }
}
