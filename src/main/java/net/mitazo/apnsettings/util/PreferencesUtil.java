/*
 * Reads and writes the default SharedPreferences through one static instance: the country filter,
 * the last app version, the last ad request time and the APN count. init must run first, because
 * getPrefs needs the stored context and the APN count needs the record database. Numbers are kept
 * as strings and parsed when read, and every write uses commit, which saves at once.
 */
package net.mitazo.apnsettings.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import net.mitazo.apnsettings.loader.RecordDatabase;

/**
 * Class to use sharedPreferences
 *
 */
public class PreferencesUtil {

    public static final String PREF_ALL_COUNTRIES = "pref_show_all";
    public static final String PREF_SELECTED_COUNTRIES = "pref_selected_countries";
    public static final String PREF_APP_VERSION = "appversion";
    public static final String PREF_LAST_AD_REQUEST_TIME = "lastadrequesttime";
    public static final String PREF_APN_COUNT = "apncount";
    public static final String DEFAULT_APP_VERSION = "0";
    public static final String DEFAULT_SELECTED_COUNTRIES = "49";
    public static final String DEFAULT_LAST_AD_REQUEST_TIME = "0";
    private static PreferencesUtil mSingleton = new PreferencesUtil();
    private static Context mContext;
    private static RecordDatabase db;

    private PreferencesUtil() {
    }

    public static PreferencesUtil instance() {
        return mSingleton;
    }

    /**
     * Both fields are static, so a later init call replaces the context and database for every
     * caller.
     */
    public static void init(Context context) {
        mContext = context;
        db = RecordDatabase.getInstance(context);
    }

    public SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    public int getLastAppVersion() {
        SharedPreferences pref = getPrefs();
        // The value is kept as a string; a stored value that is not a number makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(pref.getString(PREF_APP_VERSION, DEFAULT_APP_VERSION));
    }

    public void saveLastAppVersion(int appVersion) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(PREF_APP_VERSION, String.valueOf(appVersion));
        editor.commit();
    }

    public long getLastAdRequestTime() {
        SharedPreferences pref = getPrefs();
        // The default "0" gives 0 when no request time has been saved.
        return Long.parseLong(pref.getString(PREF_LAST_AD_REQUEST_TIME, DEFAULT_LAST_AD_REQUEST_TIME));
    }

    public void saveLastAdRequestTime(long lastAdRequestTime) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(PREF_LAST_AD_REQUEST_TIME, String.valueOf(lastAdRequestTime));
        editor.commit();
    }

    public boolean showAllCountries() {
        SharedPreferences pref = getPrefs();
        return pref.getBoolean(PREF_ALL_COUNTRIES, true);
    }

    public void saveAllCountries(boolean showAllCountries) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean(PREF_ALL_COUNTRIES, showAllCountries);
        editor.commit();
    }

    public String getSelectedCountries() {
        SharedPreferences pref = getPrefs();
        return pref.getString(PREF_SELECTED_COUNTRIES, DEFAULT_SELECTED_COUNTRIES);
    }

    public void saveSelectedCountries(String selectedCountries) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(PREF_SELECTED_COUNTRIES, selectedCountries);
        editor.commit();
    }

    public int getAPNCount() {
        SharedPreferences pref = getPrefs();
        // Java evaluates the default argument before getString runs, so each call counts the
        // records and writes that count under the key first; the number returned is therefore
        // always the current record count.
        return Integer.parseInt(pref.getString(PREF_APN_COUNT, fetchDefaultCount(PREF_APN_COUNT)));
    }

    public void resetCounts() {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.remove(PREF_APN_COUNT);
        editor.commit();
    }

    private String fetchDefaultCount(String forType) {
        // Any key other than PREF_APN_COUNT would be stored as an empty string, which parseInt
        // cannot read; this class only passes PREF_APN_COUNT.
        String newCount = "";
        if (forType.equals(PREF_APN_COUNT)) {
            newCount = String.valueOf(db.countAllRecords());
        }
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(forType, newCount);
        editor.commit();
        return newCount;
    }


    /**
     * A boolean comes back as "true" or "false"; any key other than the two country keys gives an
     * empty string.
     */
    public String getValue(String forKey) {
        String value = "";
        if (forKey.equals(PREF_ALL_COUNTRIES)) {
            value = String.valueOf(showAllCountries());
        } else if (forKey.equals(PREF_SELECTED_COUNTRIES)) {
            value = getSelectedCountries();
        }
        return value;
    }
}
