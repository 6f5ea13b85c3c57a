/*
 * Robolectric tests of NavigationActivity's drawer, toolbar search, result handling and back
 * behaviour. Each test starts from cleared singletons and a fake SIM. setUp builds the activity
 * and settles, so the record database is loaded. The helpers drive the drawer ListView directly:
 * tap opens the drawer, clicks a row and runs a second of frames; count reads a row's badge; shown
 * returns the fragment in container_body; rows lays that fragment's RecyclerView out at a fixed
 * size so its adapter and children can be inspected. Results from other screens are injected with
 * receiveResult to exercise the activity's result handling.
 */
package net.mitazo.apnsettings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import net.mitazo.apnsettings.list.FavoriteListFragment;
import net.mitazo.apnsettings.list.NetworkCheckFragment;
import net.mitazo.apnsettings.list.RecordListFragment;
import net.mitazo.apnsettings.list.AllRecordListFragment;
import net.mitazo.apnsettings.loader.RecordDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest {
    private NavigationActivity activity;
    private ListView drawer;
    private DrawerLayout layout;

    @Before
    public void setUp() throws Exception {
        // Cleared before the activity is built, so RecordDatabase and DatabaseHelper bind to this
        // test's application rather than an earlier one.
        TestSupport.resetSingletons();
        TestSupport.setSim("de", "Zentrix");
        activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        TestSupport.settle();
        drawer = activity.findViewById(R.id.left_drawer);
        layout = activity.findViewById(R.id.drawer_layout);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetSingletons();
    }

    /** One second of frames; the drawer slides in computeScroll, which drawing would call. */
    private void idle() {
        for (int i = 0; i < 50; i++) {
            // 50 steps of 20 ms give the drawer's close slide time to end. Without the
            // computeScroll calls, the drawer could stay mid-slide and isDrawerOpen would not turn
            // false.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            layout.computeScroll();
        }
    }

    private void tap(int position) {
        // The drawer is opened without animation first, so every tap also checks that choosing an
        // entry closes it again.
        layout.openDrawer(drawer, false);
        // The adapter builds a fresh row view; performItemClick needs it only as the clicked view,
        // alongside the position and id.
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position,
                drawer.getAdapter().getItemId(position));
        idle();
    }

    /** The count badge of a drawer row, "" when hidden. */
    private String count(int position) {
        // A fresh row from the adapter reflects the current counts without waiting for the
        // ListView to lay itself out again.
        TextView badge = drawer.getAdapter().getView(position, null, drawer).findViewById(R.id.number_of_notification);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    private RecyclerView rows() {
        RecyclerView list = shown().getView().findViewById(R.id.item_list);
        // An explicit 1080x1920 measure and layout binds the rows, so the adapter count and
        // findViewHolderForAdapterPosition see current data.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void drawerShowsCountsAndEachEntryOpensItsScreenAndCloses() {
        // Positions 0 to 6 are the SIM list, all APNs, favourites, network check and three
        // activity entries. Only all APNs (17 records) and favourites (0) show a badge.
        assertArrayEquals(new String[] { "", "17", "0", "", "", "", "" },
                new String[] { count(0), count(1), count(2), count(3), count(4), count(5), count(6) });
        Class<?>[] targets = { RecordListFragment.class, AllRecordListFragment.class, FavoriteListFragment.class,
                NetworkCheckFragment.class, WhatIsAPNActivity.class, SettingsActivity.class, AboutUsActivity.class };
        int[] titles = { R.string.title_sim_apns, R.string.title_all_apns, R.string.title_favorites,
                R.string.title_network_check };
        for (int i = 0; i < targets.length; i++) {
            tap(i);
            assertFalse(layout.isDrawerOpen(drawer));
            // The first four entries swap the fragment and set the toolbar title; the last three
            // start an activity for result instead.
            if (i < titles.length) {
                assertEquals(targets[i], shown().getClass());
                assertEquals(activity.getString(titles[i]), ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
            } else {
                IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
                assertEquals(targets[i].getName(), started.intent.getComponent().getClassName());
                // Only Settings at position 5 is started with request code 6. The other two use
                // -1, which on Android means no result is delivered.
                assertEquals(i == 5 ? 6 : -1, started.requestCode);
            }
        }
    }

    @Test
    public void searchItemOpensSearchForShownListButIsHiddenOnSimAndNetworkLists() {
        // Search is visible only on all APNs and favourites, positions 1 and 2.
        boolean[] visible = { false, true, true, false };
        for (int i = 0; i < visible.length; i++) {
            tap(i);
            MenuItem search = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
            assertEquals(visible[i], search.isVisible());
            if (visible[i]) {
                assertTrue(activity.onOptionsItemSelected(search));
                Intent started = shadowOf(activity).getNextStartedActivity();
                assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
                // The started intent names the shown fragment's class in the extra key.
                assertEquals(shown().getClass().getName(), started.getStringExtra("key"));
            }
        }
    }

    @Test
    public void settingsResultOkReloadsShownListAndCounts() {
        tap(1);
        assertEquals(17, rows().getAdapter().getItemCount());
        tap(5);
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The preferences are changed before any result arrives, so the test can tell whether a
        // result triggers a reload.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("pref_show_all", false)
                .putString("pref_selected_countries", "33|34").commit();
        RecordDatabase.getInstance(activity).addFavorite("6");
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(17, rows().getAdapter().getItemCount());
        // The badge is still 0 although favourite 6 was added: a cancelled result leaves the list
        // and the counts untouched.
        assertEquals("0", count(2));
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, new Intent());
        assertEquals(6, rows().getAdapter().getItemCount()); // France 6-8, Spain 9-11
        // Only RESULT_OK reloads, which narrows the list from 17 rows to 6 and raises the
        // favourites badge to 1.
        assertEquals("1", count(2));
    }

    @Test
    public void favoriteDetailResultRemovesThatRowAndRefreshesCount() {
        RecordDatabase db = RecordDatabase.getInstance(activity);
        // With two favourites stored, tapping the first favourites row starts the detail screen
        // with request code 100.
        db.addFavorite("1");
        db.addFavorite("6");
        tap(2);
        assertEquals(2, rows().getAdapter().getItemCount());
        rows().findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        IntentForResult detail = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100, detail.requestCode);
        String key = detail.intent.getStringExtra("key");
        db.removeFavorite(key); // as the detail screen does
        // The result carries the removed key as removeAPNId. Afterwards one row remains, it is not
        // that key, and the badge drops from 2 to 1.
        shadowOf(activity).receiveResult(detail.intent, Activity.RESULT_OK, new Intent().putExtra("removeAPNId", key));
        RecyclerView list = rows();
        assertEquals(1, list.getAdapter().getItemCount());
        // Each row keeps its record key as the tag of text1, which is how the surviving row is
        // identified.
        assertNotEquals(key, ((TextView) list.getChildAt(0).findViewById(R.id.text1)).getTag());
        assertEquals("1", count(2));
    }

    @Test
    public void backClosesOpenDrawerBeforeLeaving() {
        // The first back press only closes the open drawer; the second, with the drawer already
        // closed, finishes the activity.
        layout.openDrawer(drawer, false);
        activity.onBackPressed();
        idle();
        assertFalse(layout.isDrawerOpen(drawer));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
