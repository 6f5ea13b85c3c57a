/*
 * Robolectric tests of SettingsActivity, reached the way a user reaches it. setUp starts
 * NavigationActivity, clicks drawer entry 5, takes the started intent and request code, and builds
 * SettingsActivity from that intent, keeping its PreferenceFragment and the fragment's ListView.
 * chooseCountries drives the multi-choice country dialog on preference row 1, and back checks the
 * result code set when the screen finishes. One test hands the result back to the launcher to see
 * the all-APNs list filtered; another rebuilds the screen from saved state.
 */
package net.mitazo.apnsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import net.mitazo.apnsettings.loader.RecordDatabase;
import net.mitazo.apnsettings.model.ApnRecord;
import net.mitazo.apnsettings.store.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private NavigationActivity nav;
    private IntentForResult request;
    private ActivityController<SettingsActivity> controller;
    private SettingsActivity settings;
    private PreferenceFragment fragment;
    private ListView prefs;

    @Before
    public void openSettingsFromDrawer() throws Exception {
        TestSupport.resetSingletons();
        TestSupport.setSim("de", "Zentrix 4G");
        nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        TestSupport.settle();
        drawer(5);
        request = shadowOf(nav).getNextStartedActivityForResult();
        // The Settings entry is expected to start with request code 6; the same intent later
        // serves to hand the result back.
        assertEquals(6, request.requestCode);
        controller = Robolectric.buildActivity(SettingsActivity.class, request.intent).setup();
        settings = controller.get();
        fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        prefs = (ListView) fragment.getView().findViewById(android.R.id.list);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetSingletons();
    }

    private void drawer(int position) {
        ListView list = (ListView) nav.findViewById(R.id.left_drawer);
        // No row view is passed; the click is given only a position and an id.
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the country dialog, sets each entry (France, Germany, Italy, Netherlands, Spain) as given, presses the button. */
    private void chooseCountries(int button, boolean... ticked) {
        // Preference row 1 opens the country dialog; row 0 is the show-all switch.
        prefs.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        for (int i = 0; i < ticked.length; i++) {
            // A click toggles an entry, so only entries whose state differs are clicked. The final
            // state then matches ticked whatever the dialog started with, and entries past
            // ticked.length are left as they were.
            if (list.isItemChecked(i) != ticked[i]) {
                list.performItemClick(null, i, i);
            }
        }
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void back(int expectedResult) {
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        // The code is read after onBackPressed, once the activity is finishing.
        assertEquals(expectedResult, shadowOf(settings).getResultCode());
    }

    @Test
    public void chosenCountriesFilterAllApnList() {
        // Show-all has to be off for the chosen countries to narrow the all-APNs list.
        prefs.performItemClick(null, 0, 0); // show all: off
        chooseCountries(DialogInterface.BUTTON_POSITIVE, true, false, false, false, true);
        // The summary joins the chosen country names with a comma and a space.
        assertEquals("France, Spain", fragment.findPreference("pref_selected_countries").getSummary());
        back(Activity.RESULT_OK);
        // The result intent that SettingsActivity set is handed to the launcher as if the screen
        // had returned.
        shadowOf(nav).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        drawer(1);
        RecyclerView rv = (RecyclerView) nav.findViewById(R.id.item_list);
        // Six records remain, those of France and Spain.
        assertEquals(6, rv.getAdapter().getItemCount());
        TreeSet<String> countries = new TreeSet<>();
        // getRecordsForCountries is checked directly. The TreeSet collapses duplicate country
        // names and sorts them, giving a stable string to compare.
        for (ApnRecord r : RecordDatabase.getInstance(nav).getRecordsForCountries()) {
            countries.add(r.getCountry());
        }
        assertEquals("[France, Spain]", countries.toString());
    }

    @Test
    public void choosingNoCountryTurnsShowAllOn() {
        AppPreferences.getInstance().setShowAll(false); // off from an earlier visit
        // With no country ticked, the show-all flag that was off is switched on again.
        chooseCountries(DialogInterface.BUTTON_POSITIVE, false, false, false, false, false);
        assertTrue(AppPreferences.getInstance().isShowAll());
        // The toolbar's up button also reports RESULT_OK after a change, not only back.
        settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
    }

    @Test
    public void changeSurvivesAScreenRestoredInANewProcess() throws Exception {
        chooseCountries(DialogInterface.BUTTON_POSITIVE, true, false, false, false, false);
        Bundle saved = new Bundle();
        // Saving state and then running the full teardown mimics the system destroying the screen.
        controller.saveInstanceState(saved).pause().stop().destroy();
        // SettingsActivity holds itself in a static instance field. Clearing it forces the rebuilt
        // screen to restore from the Bundle alone.
        Field instance = SettingsActivity.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null); // a new process holds no earlier screen
        settings = Robolectric.buildActivity(SettingsActivity.class, request.intent).setup(saved).get();
        fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        // The country choice survives in the summary, and back still reports RESULT_OK, so the
        // change is remembered across the restore.
        assertEquals("France", fragment.findPreference("pref_selected_countries").getSummary());
        back(Activity.RESULT_OK);
    }

    @Test
    public void cancelledDialogIsNoChange() {
        // All five entries are ticked, but the negative button discards them, so back reports
        // RESULT_CANCELED.
        chooseCountries(DialogInterface.BUTTON_NEGATIVE, true, true, true, true, true);
        back(Activity.RESULT_CANCELED);
    }
}
