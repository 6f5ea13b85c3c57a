/*
 * Answers queries over a bundled SQLite database of APN records, countries and operators, and
 * passes favourite handling to a FavoriteDatabase. getInstance builds one helper and its
 * FavoriteDatabase on first call; onCreate creates nothing, so the tables the queries read ("apn",
 * "countries", "operators") come only from the asset that initialize copies over the helper's
 * file. Public search methods turn preferences, typed text and id lists into SQL WHERE fragments
 * and hand them to queryRecords, queryCountries or queryOperatorName, which build the full
 * statement, map rows to model objects and close both cursor and database. SQLite errors are
 * logged and yield empty lists, zero or null.
 */
package net.mitazo.apnsettings.loader;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.tordanor.materialdesign.ads.AdUtils;

import net.mitazo.apnsettings.model.ApnProfile;
import net.mitazo.apnsettings.model.ApnRecord;
import net.mitazo.apnsettings.store.AppPreferences;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RecordDatabase extends SQLiteOpenHelper {
    private static final String TAG = "RecordDatabase";

    /**
     * Cached singleton; set once by getInstance and never cleared.
     */
    private static RecordDatabase instance;
    /**
     * Created in the same step as instance, so favourite calls made through any instance find it
     * set.
     */
    private static FavoriteDatabase favoriteDatabase;
    private static final String DATABASE_NAME = "recordscore";
    private static final int DATABASE_VERSION = 2;
    private String databasePath;

    /**
     * Set by the constructor; copyDatabase uses it for asset access and openOrCreateDatabase.
     */
    private static Context context;

    private RecordDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        RecordDatabase.context = context;
        // copyDatabase writes the asset to this directory plus DATABASE_NAME: the folder of the
        // file the helper opens by that name, so queries see the copied tables.
        this.databasePath = context.getDatabasePath(DATABASE_NAME).getParent() + "/";
    }

    /**
     * Only the first call's context is used; later calls return the cached instance and ignore
     * their argument.
     */
    public static RecordDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new RecordDatabase(context);
            favoriteDatabase = new FavoriteDatabase(context);
        }
        return instance;
    }

    /**
     * Reads until read returns -1, in 1024-byte chunks; a 2500-byte stream is taken as 1024, 1024
     * and 452 bytes and returned as one 2500-byte array held wholly in memory.
     */
    private byte[] readStream(InputStream stream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        int len = 0;
        while ((len = stream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }

        return byteBuffer.toByteArray();
    }

    // Doubles single quotes so the value can be placed inside a quoted SQL literal.
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * sqlEscapeString wraps each id in single quotes and doubles inner quotes, and nulls become
     * the bare keyword NULL; ["5", null, "O'x"] with "," gives '5',NULL,'O''x'.
     */
    private static String joinQuotedIds(List<String> ids, String separator) {
        List<String> quoted = new ArrayList<>();
        for (String id : ids) {
            quoted.add(id == null ? "NULL" : DatabaseUtils.sqlEscapeString(id));
        }
        return TextUtils.join(separator, quoted);
    }

    /**
     * The where text is appended as raw SQL, so callers must pass an already escaped fragment; the
     * result is 0 if the query fails or yields no row.
     */
    private int countRecordsWhere(String tableName, String where) {
        int countResult = 0;
        Cursor cursor = null;
        SQLiteDatabase db = getWritableDatabase();
        try {
            // For "apn" with an empty where this is SELECT COUNT(1) FROM apn, counting every row.
            String countQuery = String.format("SELECT COUNT(1) FROM %s", tableName);
            if (!TextUtils.isEmpty(where)) {
                countQuery += " WHERE " + where;
            }
            Log.e(TAG, "getRecordCount = " + countQuery);
            cursor = db.rawQuery(countQuery, null);
            if (cursor != null && cursor.moveToFirst()) {
                countResult = cursor.getInt(0);
            }
        }
        catch (SQLiteException e) {
            Log.e(TAG, "Could not create or Open the database");
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return countResult;
    }

    private int countRecords(String tableName) {
        return countRecordsWhere(tableName, "");
    }

    /**
     * The LEFT OUTER JOIN keeps apn rows whose country has no match in countries, with iso2 then
     * null; callers may use the aliases a and c in where, and rows are ordered by operatorname,
     * then country, then recordtype.
     */
    private List<ApnRecord> queryRecords(String where) {
        List<ApnRecord> list = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = getWritableDatabase();
        try {
            String getRecordsQueryString = String.format(
                    "SELECT a.*, c.%s FROM %s a LEFT OUTER JOIN %s c ON a.%s = c.%s",
                    "iso2", "apn", "countries", "country", "countryname");
            if (!TextUtils.isEmpty(where)) {
                getRecordsQueryString = getRecordsQueryString + " WHERE " + where;
            }
            getRecordsQueryString = getRecordsQueryString + String.format(
                    " ORDER BY %s, %s, %s",
                    "operatorname", "country", "recordtype");
            Log.e(TAG, "getRecordsFromDB = " + getRecordsQueryString);
            cursor = db.rawQuery(getRecordsQueryString, null);

            // A cursor with no rows fails moveToFirst, so the list stays empty rather than reading
            // a missing row.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // recordid is read as an int and turned back into text, so the id in each
                    // ApnRecord is a decimal string.
                    String recordId = String.valueOf(cursor.getInt(cursor.getColumnIndex("recordid")));
                    String country = cursor.getString(cursor.getColumnIndex("country"));
                    String operator = cursor.getString(cursor.getColumnIndex("operatorname"));
                    String recordType = cursor.getString(cursor.getColumnIndex("recordtype"));
                    String apn = cursor.getString(cursor.getColumnIndex("apn"));
                    String proxy = cursor.getString(cursor.getColumnIndex("proxy"));
                    String port = cursor.getString(cursor.getColumnIndex("port"));
                    String userName = cursor.getString(cursor.getColumnIndex("username"));
                    String password = cursor.getString(cursor.getColumnIndex("password"));
                    String server = cursor.getString(cursor.getColumnIndex("server"));
                    String mmsc = cursor.getString(cursor.getColumnIndex("mmsc"));
                    String mmsProxy = cursor.getString(cursor.getColumnIndex("mmsproxy"));
                    String mmsPort = cursor.getString(cursor.getColumnIndex("mmsport"));
                    String mcc = cursor.getString(cursor.getColumnIndex("mcc"));
                    String mnc = cursor.getString(cursor.getColumnIndex("mnc"));
                    String authType = cursor.getString(cursor.getColumnIndex("authenticationtype"));
                    String apnType = cursor.getString(cursor.getColumnIndex("apntype"));
                    String apnProtocol = cursor.getString(cursor.getColumnIndex("apnprotocol"));
                    String apnRoamingProtocol = cursor.getString(cursor.getColumnIndex("apnroamingprotocol"));
                    String apnEnable = cursor.getString(cursor.getColumnIndex("apnenable"));
                    String bearer = cursor.getString(cursor.getColumnIndex("bearer"));
                    String mvnoType = cursor.getString(cursor.getColumnIndex("mvnotype"));
                    String mvnoValue = cursor.getString(cursor.getColumnIndex("mvnovalue"));
                    String comment = cursor.getString(cursor.getColumnIndex("comment"));
                    String iso2 = cursor.getString(cursor.getColumnIndex("iso2"));

                    // The fifth constructor argument is always the empty string here, as in
                    // getRecordById.
                    ApnRecord record = new ApnRecord(recordId, country, operator, recordType, "", apn, proxy, port, userName, password, server, mmsc, mmsProxy, mmsPort, mcc, mnc, authType, apnType, apnProtocol, apnRoamingProtocol, apnEnable, bearer, mvnoType, mvnoValue, comment, iso2);
                    list.add(record);
                }
                while (cursor.moveToNext());
            }
        }
        catch (SQLiteException e) {
            // A failing query leaves whatever rows were mapped before the error in the returned
            // list.
            Log.e(TAG, "Could not create or Open the database");
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }

        return list;
    }

    /**
     * Reads the asset db/records.sqlite whole, passes its bytes through AdUtils.decryptKey and
     * writes the result over the helper's database file. checkDatabase runs first so the file and
     * its folder exist before the FileOutputStream opens it; any failure propagates as one of the
     * declared exceptions.
     */
    private void copyDatabase() throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Log.e(TAG, "start - copyDataBase");

        boolean dbExist = checkDatabase();
        if(!dbExist) {
            // Reached only when the helper could not open the database, to create the file under
            // the app's private databases folder.
            context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        }

        InputStream inputStream = context.getAssets().open("db/records.sqlite");
        byte[] bytes = readStream(inputStream);
        byte[] decryptedBytes = AdUtils.decryptKey(bytes);

        // Writing replaces the file's whole contents each time, so the copied asset is what later
        // queries see.
        String outputFileName = this.databasePath + DATABASE_NAME;
        OutputStream outputStream = new FileOutputStream(outputFileName);

        outputStream.write(decryptedBytes);
        outputStream.flush();
        outputStream.close();

        inputStream.close();

        Log.e(TAG, "end - copyDataBase");
    }

    /**
     * Maps each countries row to an ApnProfile built from recordid, countryname and iso2, in that
     * order, sorted by countryname; an empty where returns every country.
     */
    private List<ApnProfile> queryCountries(String where) {
        Cursor cursor = null;
        List<ApnProfile> list = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        try {
            String getProfileQueryString = String.format(
                "SELECT * FROM %s", "countries");
            if (!TextUtils.isEmpty(where)) {
                getProfileQueryString += " WHERE " + where;
            }
            getProfileQueryString += String.format(" order by %s", "countryname");
            Log.e(TAG, "getCountriesFromDB = " + getProfileQueryString);
            cursor = db.rawQuery(getProfileQueryString, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String recordId = String.valueOf(cursor.getInt(cursor.getColumnIndex("recordid")));
                    String countryName = cursor.getString(cursor.getColumnIndex("countryname"));
                    String locale = cursor.getString(cursor.getColumnIndex("iso2"));

                    ApnProfile item = new ApnProfile(recordId, countryName, locale);
                    list.add(item);
                }
                while (cursor.moveToNext());
            }
        }
        catch (SQLiteException e) {
            Log.e(TAG, "Could not create or Open the database");
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }

        Log.e(TAG, "getCountriesFromDB::list.size() = " + list.size());
        return list;
    }

    /**
     * Returns true when the helper can open the database; getReadableDatabase creates a missing
     * file itself, so false comes only from an SQLiteException. The handle is closed before
     * returning either way.
     */
    private boolean checkDatabase() {
        SQLiteDatabase db = null;
        try {
            db = getReadableDatabase();
        }
        catch (SQLiteException e) {
            // Database doesn't exist yet.
        }

        if (db != null) {
            db.close();
        }

        return db != null;
    }

    /**
     * Loops over every matching row and keeps overwriting operatorName, so the result is the last
     * row's value; with rows "A" then "B" it returns "B", and with no rows or an error it returns
     * null. There is no ORDER BY, so which row is last follows SQLite's scan order.
     */
    private String queryOperatorName(String where) {
        String operatorName = null;
        Cursor cursor = null;
        SQLiteDatabase db = getWritableDatabase();
        try {
            String getOpNameQueryString = String.format("SELECT %s FROM %s", "operatorname", "operators");
            if (!TextUtils.isEmpty(where)) {
                getOpNameQueryString += " WHERE " + where;
            }
            Log.e(TAG, "getOperatorFromDB = " + getOpNameQueryString);
            cursor = db.rawQuery(getOpNameQueryString, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    operatorName = cursor.getString(cursor.getColumnIndex("operatorname"));
                }
                while (cursor.moveToNext());
            }
        }
        catch (SQLiteException e) {
            Log.e(TAG, "Could not create or Open the database");
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }

        return operatorName;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<ApnRecord> searchRecordsByOperator(String operator) {
        List<String> whereList = new ArrayList<>();

        // Country filtering applies only when show-all is off and some countries are stored.
        boolean showAllCountry = AppPreferences.getInstance().isShowAll();
        String selectedCountries = AppPreferences.getInstance().getSelectedCountries();

        if (!showAllCountry && !TextUtils.isEmpty(selectedCountries)) {
            // The preference holds country record ids separated by "|"; "3|7" becomes ["3", "7"].
            String[] arr = selectedCountries.split("\\|");
            List<String> ids = Arrays.asList(arr);
            List<ApnProfile> countries = getCountriesByIds(ids);

            List<String> names = new ArrayList<>();
            for (ApnProfile country : countries) {
                // Each profile's getApn value has its quotes doubled before going into a quoted
                // literal; "d'x" becomes "d''x".
                names.add(country.getApn().replaceAll("'","''"));
            }
            // If none of the stored ids matches a country, no country term is added and the search
            // covers all countries.
            if (!names.isEmpty()) {
                whereList.add(String.format("%s in ('%s')", "country", TextUtils.join("','", names)));
            }
        }
        
        String where = "";
        if (!TextUtils.isEmpty(operator)) {
            // Substring match: operator "abc" gives operatorname like '%abc%'; LIKE is
            // case-insensitive for ASCII letters in SQLite by default.
            whereList.add(String.format("%s like '%%%s%%'", "operatorname", escapeQuotes(operator)));
        }
        // With neither filter, where stays empty and queryRecords returns every record.
        if (!whereList.isEmpty()) {
            where = TextUtils.join(" AND ", whereList);
        }
        return queryRecords(where);
    }

    public List<ApnRecord> searchRecordsByCountryAndOperator(String countryIso2, String operator) {
        List<String> whereList = new ArrayList<>();
        // With no wildcards this LIKE matches the whole iso2 value, ignoring ASCII case;
        // escapeQuotes returns null for null input, and String.format renders that as the text
        // null inside the pattern.
        whereList.add(String.format("%s like '%s'", "iso2", escapeQuotes(countryIso2)));
        // The operator text is matched as a substring of either the operator name or the comment,
        // grouped in parentheses so the OR stays inside the AND with the country term.
        whereList.add(String.format("(%s like '%%%s%%' OR %s like '%%%s%%')",
                "operatorname", escapeQuotes(operator),
                "comment", escapeQuotes(operator)));

        String where = "";
        // Both terms are always added above, so the join always runs.
        if (!whereList.isEmpty()) {
            where = TextUtils.join(" AND ", whereList);
        }

        return queryRecords(where);
    }

    /**
     * An empty ids list adds no WHERE, so every record is returned, not none; ["0", "12"] gives
     * a.recordid in ('0','12').
     */
    public List<ApnRecord> getRecordsByIds(List<String> ids) {
        String where = "";
        if (!ids.isEmpty()) {
            where = String.format("a.%s in (%s)", "recordid", joinQuotedIds(ids, ","));
        }

        return queryRecords(where);
    }

    /**
     * Same id filter as getRecordsByIds, ANDed with an optional operator substring; with both
     * empty, every record comes back.
     */
    public List<ApnRecord> searchRecordsByIdsAndOperator(List<String> ids, String operator) {
        List<String> whereList = new ArrayList<>();

        if (!ids.isEmpty()) {
            whereList.add(String.format("a.%s in (%s)", "recordid", joinQuotedIds(ids, ", ")));
        }

        String where = "";
        if (!TextUtils.isEmpty(operator)) {
            whereList.add(String.format("%s like '%%%s%%'", "operatorname", escapeQuotes(operator)));
        }
        if (!whereList.isEmpty()) {
            where = TextUtils.join(" AND ", whereList);
        }
        return queryRecords(where);
    }

    /**
     * Copies the asset over the database file on every call; must run before the query methods can
     * find their tables.
     */
    public void initialize() throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        this.copyDatabase();
    }

    /**
     * Same country filter as searchRecordsByOperator without the operator term; when it yields no
     * names, all records are returned.
     */
    public List<ApnRecord> getRecordsForCountries() {
        String where = "";

        boolean showAllCountry = AppPreferences.getInstance().isShowAll();
        String selectedCountries = AppPreferences.getInstance().getSelectedCountries();
        if (!showAllCountry && !TextUtils.isEmpty(selectedCountries)) {
            String[] arr = selectedCountries.split("\\|");
            List<String> ids = Arrays.asList(arr);
            List<ApnProfile> countries = getCountriesByIds(ids);

            List<String> names = new ArrayList<>();
            for (ApnProfile country : countries) {
                names.add(country.getApn().replaceAll("'","''"));
            }

            if (!names.isEmpty()) {
                where = String.format("%s in ('%s')", "country", TextUtils.join("','", names));
            }
        }

        return queryRecords(where);
    }

    /**
     * An empty ids list gives no WHERE, so all countries are returned; ids are quoted by
     * joinQuotedIds before going into the IN list.
     */
    public List<ApnProfile> getCountriesByIds(List<String> ids) {
        String where = "";
        List<String> whereList = new ArrayList<>();

        if (!ids.isEmpty()) {
            whereList.add(String.format("%s in (%s)", "recordid", joinQuotedIds(ids, ",")));
        }
        if (!whereList.isEmpty()) {
            where = TextUtils.join(" AND ", whereList);
        }

        return queryCountries(where);
    }

    /**
     * The id is bound as a query parameter, only the first matching row is read, and the returned
     * record takes its id from the argument rather than the column; null if nothing matches or the
     * query fails.
     */
    public ApnRecord getRecordById(String id) {
        ApnRecord record = null;
        Cursor cursor = null;
        SQLiteDatabase db = getWritableDatabase();
        try {
            String queryString = String.format(
                    "SELECT a.*, c.%s FROM %s a LEFT OUTER JOIN %s c ON a.%s = c.%s WHERE a.%s = ?",
                    "iso2", "apn", "countries", "country", "countryname",
                    "recordid");

            Log.e(TAG, "getAPN = " + queryString);
            // Passing id through the selection arguments means it needs no escaping, unlike the
            // fragments built by the search methods.
            cursor = db.rawQuery(queryString, new String[] { id });

            if (cursor != null && cursor.moveToFirst()) {
                String recordId = id;
                String country = cursor.getString(cursor.getColumnIndex("country"));
                String operator = cursor.getString(cursor.getColumnIndex("operatorname"));
                String recordType = cursor.getString(cursor.getColumnIndex("recordtype"));
                String apn = cursor.getString(cursor.getColumnIndex("apn"));
                String proxy = cursor.getString(cursor.getColumnIndex("proxy"));
                String port = cursor.getString(cursor.getColumnIndex("port"));
                String userName = cursor.getString(cursor.getColumnIndex("username"));
                String password = cursor.getString(cursor.getColumnIndex("password"));
                String server = cursor.getString(cursor.getColumnIndex("server"));
                String mmsc = cursor.getString(cursor.getColumnIndex("mmsc"));
                String mmsProxy = cursor.getString(cursor.getColumnIndex("mmsproxy"));
                String mmsPort = cursor.getString(cursor.getColumnIndex("mmsport"));
                String mcc = cursor.getString(cursor.getColumnIndex("mcc"));
                String mnc = cursor.getString(cursor.getColumnIndex("mnc"));
                String authType = cursor.getString(cursor.getColumnIndex("authenticationtype"));
                String apnType = cursor.getString(cursor.getColumnIndex("apntype"));
                String apnProtocol = cursor.getString(cursor.getColumnIndex("apnprotocol"));
                String apnRoamingProtocol = cursor.getString(cursor.getColumnIndex("apnroamingprotocol"));
                String apnEnable = cursor.getString(cursor.getColumnIndex("apnenable"));
                String bearer = cursor.getString(cursor.getColumnIndex("bearer"));
                String mvnoType = cursor.getString(cursor.getColumnIndex("mvnotype"));
                String mvnoValue = cursor.getString(cursor.getColumnIndex("mvnovalue"));
                String comment = cursor.getString(cursor.getColumnIndex("comment"));
                String iso2 = cursor.getString(cursor.getColumnIndex("iso2"));
                record = new ApnRecord(recordId, country, operator, recordType, "", apn, proxy, port, userName, password, server, mmsc, mmsProxy, mmsPort, mcc, mnc, authType, apnType, apnProtocol, apnRoamingProtocol, apnEnable, bearer, mvnoType, mvnoValue, comment, iso2);
            }
        }
        catch (SQLiteException e) {
            Log.e(TAG, "Could not create or Open the database");
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }

            // Closing here means the next helper call reopens the database.
            db.close();
        }

        return record;
    }

    /**
     * Counts every row of the apn table, with no country or operator filter.
     */
    public int countAllRecords() {
        return countRecords("apn");
    }

    /**
     * Matches the text as a substring of either operatorname or alternatenames, joined by OR; the
     * answer is the last matching row's operatorname as queryOperatorName picks it, or null.
     */
    public String findOperatorName (String operator) {
        List<String> whereList = new ArrayList<>();
        whereList.add(String.format("%s like '%%%s%%'", "operatorname", escapeQuotes(operator)));
        whereList.add(String.format("%s like '%%%s%%'", "alternatenames", escapeQuotes(operator)));
        String where = "";
        if (!whereList.isEmpty()) {
            where = TextUtils.join(" OR ", whereList);
        }
        return queryOperatorName(where);
    }

    public List<String> getFavoriteIds() {
        return favoriteDatabase.getFavoriteIds();
    }

    /**
     * Because the ids list is never empty, getRecordsByIds never falls back to returning all
     * records; results follow queryRecords' ordering, not the order favourites were added.
     */
    public List<ApnRecord> getFavoriteRecords() {
        List<ApnRecord> list = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        ids.add("0"); // record id 0 is always included
        ids.addAll(getFavoriteIds());
        list.addAll(getRecordsByIds(ids));
        return list;
    }

    /**
     * The favourite table accepts duplicates, so the full id list is read first and the insert
     * runs only for a new id.
     */
    public void addFavorite(String recordId) {
        List<String> ids = getFavoriteIds();
        if (!ids.contains(recordId)) {
            favoriteDatabase.addFavorite(recordId);
        }
    }

    /**
     * An empty where returns every country, sorted by countryname.
     */
    public List<ApnProfile> getAllCountries() {
        return queryCountries("");
    }

    /**
     * The delete runs only for an id present in the list, and removes every row holding it.
     */
    public void removeFavorite(String recordId) {
        List<String> ids = getFavoriteIds();
        if (ids.contains(recordId)) {
            favoriteDatabase.removeFavorite(recordId);
        }
    }
}
