/*
 * Shows the app's preference screen and tells the caller whether any preference was changed.
 * onCreate stores the activity in the static instance field and installs SettingsFragment, whose
 * onCreate binds the shared static changeListener to the show-all and country preferences and then
 * asks the activity to fill the country list from RecordDatabase. The listener and static helpers
 * reach the activity only through instance, so the activity's onCreate must run before any change
 * arrives. The settingsChanged flag survives re-creation through the saved state and decides, on
 * back, whether RESULT_OK is set before finishing.
 */
package net.mitazo.apnsettings;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.TextUtils;
import android.view.MenuItem;

import java.util.List;

import com.tordanor.materialdesign.activity.DelegatedPreferenceActivity;
import net.mitazo.apnsettings.model.ApnProfile;
import net.mitazo.apnsettings.loader.RecordDatabase;
import net.mitazo.apnsettings.store.AppPreferences;
import net.mitazo.apnsettings.store.NavigationUtils;
import net.mitazo.apnsettings.preference.MultiSelectListPreference;

/**
 * Settings screen hosting a single {@link PreferenceFragment}.
 */
public class SettingsActivity extends DelegatedPreferenceActivity {
    /**
     * Set by changeListener on any accepted change, read in onBackPressed, and saved and restored
     * under the key "settingsChanged".
     */
    private boolean settingsChanged = false;
    /**
     * A preference value change listener that updates the country summary
     * and marks the settings as changed.
     */
    private static Preference.OnPreferenceChangeListener changeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            // Only the country list needs summary and empty-selection handling; any other key just
            // flags the change.
            if (preference.getKey().equals("pref_selected_countries")) {
                String countries = ((MultiSelectListPreference) preference).getValue();
                markCountriesUnset(preference, countries);
                updateSummary(preference, countries);
            }

            // Returning true lets the preference keep the new value; instance is the activity set
            // in onCreate, so this listener relies on it being non-null.
            instance.settingsChanged = true;
            return true;
        }
    };
    /**
     * Link from the static listener and helpers to the live activity; assigned in onCreate before
     * the fragment is added.
     */
    private static SettingsActivity instance;
    private RecordDatabase recordDatabase;

    /**
     * Attaches the change listener to a preference and checks its stored value.
     * @see #changeListener
     */
    private static void bindPreference(Preference preference) {
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(changeListener);
        // Checks the value already stored, so a country list saved empty turns show-all on as soon
        // as the screen opens; for the show-all preference nothing happens, because
        // markCountriesUnset only acts on a MultiSelectListPreference.
        markCountriesUnset(preference,
                AppPreferences.getInstance().getPreference(preference.getKey()));
    }

    /**
     * Set up the action bar, if there is one.
     */
    private void setupActionBar() {
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }


    /**
     * Each profile's getName() becomes a stored value and its getApn() the text shown for it, kept
     * aligned by the shared index i and in the order getAllCountries returns them; the summary is
     * then rebuilt from the current selection.
     */
    private void loadCountries(Preference preference) {
        MultiSelectListPreference list = (MultiSelectListPreference) preference;

        List<ApnProfile> countries = recordDatabase.getAllCountries();
        String[] entryValues = new String[countries.size()];
        String[] entries = new String[countries.size()];
        int i = 0;
        for (ApnProfile profile : countries) {
            entryValues[i] = profile.getName();
            entries[i] = profile.getApn();
            i++;
        }

        list.setEntryValues(entryValues);
        list.setEntries(entries);
        onContentChanged();

        refreshSummary(preference);
    }

    /**
     * An empty or null selection counts as no countries chosen and turns show-all on; a non-empty
     * one leaves the setting alone, so this never turns show-all off.
     */
    private static void markCountriesUnset(Preference preference, String entryValue) {
        if (preference instanceof MultiSelectListPreference && TextUtils.isEmpty(entryValue)) {
            AppPreferences.getInstance().setShowAll(true);
        }
    }

    private static void refreshSummary(Preference preference) {
        MultiSelectListPreference list = (MultiSelectListPreference) preference;
        updateSummary(list, list.getValue());
    }

    /**
     * Maps each stored value to its display entry and joins them with ", ", trimming the final
     * separator. Example: "a|b" where a shows as "A" and b has no entry builds "A, , " and sets
     * "A, ", since an unmatched value adds an empty part.
     */
    private static void updateSummary(Preference preference, String entryValue) {
        MultiSelectListPreference list = (MultiSelectListPreference) preference;

        // Values are stored as a "|"-separated list
        String[] values = entryValue.split("\\|");
        String summary = "";
        for (String value : values) {
            int idx = list.findIndexOfValue(value);
            summary += (idx >= 0 ? list.getEntries()[idx] : "") + ", ";
        }

        list.setSummary(summary.substring(0, summary.length() - 2));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only these two fragment classes may be loaded into this activity by name; any other name
        // is refused.
        return PreferenceFragment.class.getName().equals(fragmentName)
                || SettingsFragment.class.getName().equals(fragmentName);
    }

    /**
     * With a change recorded it finishes with RESULT_OK and an empty intent; otherwise the default
     * back handling runs and no result is set. The back transition is applied after either path.
     */
    @Override
    public void onBackPressed() {
        // report changed settings to the caller
        if (settingsChanged) {
            setResult(RESULT_OK, new Intent());
            finish();
        } else {
            super.onBackPressed();
        }
        NavigationUtils.applyBackTransition(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A change made before the screen was re-created is still reported.
        settingsChanged = savedInstanceState != null && savedInstanceState.getBoolean("settingsChanged");

        instance = this;
        recordDatabase = RecordDatabase.getInstance(this);
        setupActionBar();

        getFragmentManager().beginTransaction().replace(android.R.id.content,
                new SettingsFragment()).commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same key that onCreate reads back.
        outState.putBoolean("settingsChanged", settingsChanged);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow takes the same path as the back button, so the result and
        // transition are the same.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
            // Attaches the listener and applies the empty-selection check to each stored value.
            bindPreference(findPreference("pref_show_all"));
            bindPreference(findPreference("pref_selected_countries"));
            // Runs after binding, so the summary is built once the listener is attached. A fragment
            // re-created inside super.onCreate in a new process finds no screen yet; the one that
            // onCreate adds in its place loads the countries.
            if (instance != null)
                instance.loadCountries(findPreference("pref_selected_countries"));
        }
    }

}
