/*
 * Process-wide singleton over the default SharedPreferences, holding the last ad request time and
 * an app version, both stored as strings. init must be called with a Context before any getter or
 * setter, since getPrefs reads the static context set there.
 */
package com.tordanor.materialdesign.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppPreferences {

    private static Context context;
    private static AppPreferences instance = new AppPreferences();

    public static AppPreferences getInstance() {
        return instance;
    }

    private AppPreferences() {

    }

    public static void init(Context con) {
        context = con;
    }

    public void setLastAdRequestTime(long time) {
        SharedPreferences.Editor edit = getPrefs().edit();
        // Stored as a string and read back with Long.parseLong. commit writes synchronously and
        // its boolean result is ignored.
        edit.putString("lastadrequesttime", String.valueOf(time));
        edit.commit();
    }

    public SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Return the last time an ad was requested. 0 means ad not requested yet
     */
    public long getLastAdRequestTime() {
        // Defaults to "0" when never set; a non-numeric stored value would throw
        // NumberFormatException.
        return Long.parseLong(getPrefs().getString("lastadrequesttime", "0"));
    }

    public void setAppVersion(int version) {
        SharedPreferences.Editor edit = getPrefs().edit();
        edit.putString("appversion", String.valueOf(version));
        edit.commit();
    }

    public int getAppVersion() {
        // Returns 0 when no version was ever saved.
        return Integer.parseInt(getPrefs().getString("appversion", "0"));
    }


}
