/*
 * Wraps the default SharedPreferences for a show-all flag, a selected-countries string, a token
 * and a stored record count. init must run before anything else, because getPrefs needs the static
 * appContext and the record-count default needs the static database, both set only there. The
 * singleton instance itself holds no state.
 */
package net.mitazo.apnsettings.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import net.mitazo.apnsettings.loader.RecordDatabase;

public class AppPreferences {

	private static AppPreferences instance = new AppPreferences();
	private static Context appContext;
	private static RecordDatabase database;

	private AppPreferences() {
	}

	public static AppPreferences getInstance() {
		return instance;
	}

	public static void init(Context context) {
		appContext = context;
		com.tordanor.materialdesign.ads.AppPreferences.init(context);
		database = RecordDatabase.getInstance(context);
	}

	/**
	 * Stores and commits the database's record count for "recordcount", or the empty string for
	 * any other key, and returns it.
	 */
	private String saveDefault(String key) {
		String value="";
		if (key.equals("recordcount")) {
			value = String.valueOf(database.countAllRecords());
		}
		Editor prefsEditor = getPrefs().edit();
		prefsEditor.putString(key, value);
		prefsEditor.commit();
		return value;
	}

	private SharedPreferences getPrefs() {
		return PreferenceManager.getDefaultSharedPreferences(appContext);
	}

	/**
	 * Only these two keys produce a value; any other key yields the empty string.
	 */
	public String getPreference(String key) {
		String value="";
		if (key.equals("pref_show_all")) {
			value = String.valueOf(isShowAll());
		} else if (key.equals("pref_selected_countries")) {
			value = getSelectedCountries();
		}
		return value;
	}

	public void setShowAll(boolean showAll) {
		Editor prefsEditor = getPrefs().edit();
		prefsEditor.putBoolean("pref_show_all", showAll);
		prefsEditor.commit();
	}

	public boolean isShowAll() {
		// Show-all defaults to true when never set.
		return getPrefs().getBoolean("pref_show_all", true);
	}

	public String getSelectedCountries() {
		return getPrefs().getString("pref_selected_countries", "49");
	}


	public int getRecordCount() {
		// Java evaluates saveDefault before getString, so each call recounts the database and
		// stores the count; a non-numeric stored string throws NumberFormatException.
		return Integer.parseInt(getPrefs().getString("recordcount", saveDefault("recordcount")));
	}

	public void putToken(String token) {
		Editor prefsEditor = getPrefs().edit();
		prefsEditor.putString("token", token);
		prefsEditor.commit();
	}

	public void clearRecordCount() {
		Editor prefsEditor = getPrefs().edit();
		prefsEditor.remove("recordcount");
		prefsEditor.commit();
	}
}
