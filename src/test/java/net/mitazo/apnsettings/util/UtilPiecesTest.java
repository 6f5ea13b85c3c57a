/*
 * Robolectric tests of Navigator holding a navigation back until a due ad has failed, of
 * PreferencesUtil's defaults, round trip and cached APN count, and of DatabaseHelper's favourites
 * list. reset runs both before and after every test so singletons never carry over, and navigate
 * counts each time the navigator runs its callback.
 */
package net.mitazo.apnsettings.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.tordanor.materialdesign.ads.AppPreferences;

import java.util.Arrays;
import java.util.Collections;

import net.mitazo.apnsettings.TestSupport;
import net.mitazo.apnsettings.db.DatabaseHelper;
import net.mitazo.apnsettings.loader.RecordDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilPiecesTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private int navigations;

    @Before
    @After
    public void reset() throws Exception {
        TestSupport.resetSingletons();
    }

    private void navigate(Navigator navigator) {
        navigator.navigateToNextScreen(() -> navigations++, true);
    }

    @Test
    public void navigatorWaitsForTheDueAdToFail() {
        AppPreferences.init(activity);
        // A request one minute ago means no ad is due, so the callback runs inside navigate.
        AppPreferences.getInstance().setLastAdRequestTime(System.currentTimeMillis() - 60_000);
        navigate(new Navigator(activity, 10L));
        assertEquals("no ad due: at once", 1, navigations);

        // Time 0 makes an ad due; its load fails only once the looper runs, so navigation waits
        // until then.
        AppPreferences.getInstance().setLastAdRequestTime(0);
        Navigator navigator = new Navigator(activity, 10L);
        navigate(navigator);
        assertEquals(1, navigations);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("after the ad failed", 2, navigations);
        navigate(navigator);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the next ad due fails too", 3, navigations);

        // Idling before navigate lets this navigator's ad load fail first, so navigate then runs
        // the callback at once.
        navigator = new Navigator(activity, 10L);
        shadowOf(Looper.getMainLooper()).idle();
        navigate(navigator);
        assertEquals("ad already failed: at once", 4, navigations);

        // With no active network the navigator does not wait for an ad.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        navigate(new Navigator(activity, 10L));
        assertEquals("offline: at once", 5, navigations);
    }

    @Test
    public void preferencesDefaultsRoundTripAndApnCount() throws Exception {
        PreferencesUtil.init(activity);
        PreferencesUtil prefs = PreferencesUtil.instance();
        assertTrue(prefs.showAllCountries());
        assertEquals("49", prefs.getSelectedCountries());
        assertEquals(0, prefs.getLastAppVersion());
        assertEquals(0, prefs.getLastAdRequestTime());
        prefs.saveAllCountries(false);
        prefs.saveSelectedCountries("33,34");
        prefs.saveLastAppVersion(3);
        prefs.saveLastAdRequestTime(1234L);
        // getValue reads stored values as strings and gives an empty string for a key never saved.
        assertEquals(Arrays.asList("false", "33,34", ""), Arrays.asList(prefs.getValue(PreferencesUtil.PREF_ALL_COUNTRIES),
                prefs.getValue(PreferencesUtil.PREF_SELECTED_COUNTRIES), prefs.getValue("other")));
        assertEquals(3, prefs.getLastAppVersion());
        assertEquals(1234L, prefs.getLastAdRequestTime());

        RecordDatabase.getInstance(activity).initialize();
        // The count comes from the initialized database's 17 records and is cached as the string
        // "17".
        assertEquals(17, prefs.getAPNCount());
        assertEquals("17", prefs.getPrefs().getString(PreferencesUtil.PREF_APN_COUNT, null));
        prefs.resetCounts();
        assertFalse(prefs.getPrefs().contains(PreferencesUtil.PREF_APN_COUNT));
        // resetCounts removes only the cached value, so getAPNCount counts the database again.
        assertEquals(17, prefs.getAPNCount());
    }

    @Test
    public void favouritesAddedListedAndRemovedWithDuplicates() {
        DatabaseHelper helper = new DatabaseHelper(activity);
        assertEquals(Collections.emptyList(), helper.getFavoriteAPNList());
        helper.addFavoriteAPN("3");
        helper.addFavoriteAPN("5");
        helper.addFavoriteAPN("3");
        // Duplicates are kept, in the order they were added.
        assertEquals(Arrays.asList("3", "5", "3"), helper.getFavoriteAPNList());
        // Removing 3 deletes every entry equal to 3, both duplicates.
        helper.removeFavoriteAPN("3");
        assertEquals(Arrays.asList("5"), helper.getFavoriteAPNList());
    }
}
