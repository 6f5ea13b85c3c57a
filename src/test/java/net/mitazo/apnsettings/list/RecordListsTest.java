/*
 * Robolectric tests of the record list fragments shown by NavigationActivity: the SIM list, all
 * APNs, favourites and the network check. open sets the fake SIM, starts the launcher and clicks a
 * drawer entry; the helpers then reach into the fragment in container_body. rows lays out the
 * RecyclerView and returns each row's record key, or undo for a row awaiting removal. row returns
 * one laid-out child, favoriteCount reads the drawer's favourites badge, and shows searches a view
 * tree for an exact text. checkHeartAndShare and assertShares hold checks run on more than one
 * list.
 */
package net.mitazo.apnsettings.list;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.mitazo.apnsettings.APNDetailActivity;
import net.mitazo.apnsettings.NavigationActivity;
import net.mitazo.apnsettings.R;
import net.mitazo.apnsettings.TestSupport;
import net.mitazo.apnsettings.WebviewActivity;
import net.mitazo.apnsettings.loader.RecordDatabase;
import net.mitazo.apnsettings.model.NavigationItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class RecordListsTest {
    private ActivityController<NavigationActivity> controller;
    private NavigationActivity activity;

    @Before
    @After
    public void reset() throws Exception {
        TestSupport.resetSingletons();
    }

    /** Starts the launcher with this SIM and opens drawer entry item (0 is the SIM list). */
    private void open(String iso, String operator, int item) throws Exception {
        TestSupport.setSim(iso, operator);
        controller = Robolectric.buildActivity(NavigationActivity.class).setup();
        activity = controller.get();
        TestSupport.settle();
        // Position 0 is the list the launcher starts on, so it needs no click.
        if (item > 0) {
            ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, item, item);
            // Settling again lets the newly shown fragment load its records.
            TestSupport.settle();
        }
    }

    private ItemListFragment<?> list() {
        return (ItemListFragment<?>) activity.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    private <V extends View> V view(int id) {
        return list().getView().findViewById(id);
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Lays the list out; the key of each row ("undo" for a row awaiting removal). */
    private List<String> rows() {
        RecyclerView rv = view(R.id.item_list);
        rv.requestLayout();
        rv.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(5000, MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        // Ending item animations puts rows that are being added or removed into their final state
        // before they are read.
        rv.getItemAnimator().endAnimations();
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            // A row awaiting removal shows undoView in place of its content and is reported as
            // undo rather than by its key.
            keys.add(row.findViewById(R.id.undoView).getVisibility() == View.VISIBLE ? "undo"
                    : String.valueOf(row.findViewById(R.id.text1).getTag()));
        }
        return keys;
    }

    private View row(int position) {
        // rows() lays the list out first, so the child at this position exists and is current.
        rows();
        return ((RecyclerView) view(R.id.item_list)).getChildAt(position);
    }

    private int favoriteCount() {
        // Drawer entry 2 is favourites; its NavigationItem number is the count shown on its badge.
        return ((NavigationItem) ((ListView) activity.findViewById(R.id.left_drawer)).getAdapter().getItem(2)).getNumber();
    }

    private boolean shows(View v, String text) {
        // Depth-first search that stops at the first TextView whose whole text equals the given
        // text; used to find the Snackbar message in the fragment's view.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void simListFindsOperatorByAlternateNameAndFabOpensWebPage() throws Exception {
        open("de", "Zentrix 4G", 0);
        assertTrue(list() instanceof RecordListFragment);
        // Polymo's row 5 is listed because its comment names Zentrix
        assertEquals(Arrays.asList("5", "1", "2"), rows());
        assertEquals("Zentrix", text(row(1), R.id.text1));
        // text2 combines the country with the APN type in parentheses.
        assertEquals("Germany (Internet)", text(row(1), R.id.text2));
        assertNotNull(((ImageView) row(1).findViewById(R.id.image)).getDrawable());
        assertEquals(View.GONE, view(R.id.adContainer).getVisibility());
        // The floating button on the SIM list starts WebviewActivity.
        view(R.id.fab).performClick();
        assertEquals(WebviewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void simListWithoutMatchShowsEmptyTextAndFallsBackToRawName() throws Exception {
        open("fr", "Nobody Mobile", 0);
        // With no match, the empty view is shown and the RecyclerView hidden, and the message
        // quotes the operator and ISO code exactly as the SIM reports them.
        assertEquals(Collections.emptyList(), rows());
        assertEquals(View.VISIBLE, view(android.R.id.empty).getVisibility());
        assertEquals(View.GONE, view(R.id.item_list).getVisibility());
        assertEquals("No APNs found for operator Nobody Mobile in country fr.", text(list().getView(), R.id.emptyText));
        // an operator unknown to the operators table is searched as given (here in a comment)
        TestSupport.setSim("es", "Legacy");
        // applyFilter with an empty query reads the SIM again, so the list follows the new SIM
        // without restarting the activity.
        list().applyFilter("");
        assertEquals(Collections.singletonList("11"), rows());
    }

    @Test
    public void allApnsListFollowsCountrySettings() throws Exception {
        open("de", "Zentrix 4G", 1);
        assertTrue(list() instanceof AllRecordListFragment);
        // The all-APNs list hides the floating button that the SIM list shows.
        assertEquals(View.GONE, view(R.id.fab).getVisibility());
        assertEquals(17, rows().size());
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("pref_show_all", false).commit();
        // With show-all off and no countries stored, the default selection gives five German
        // records. applyFilter reads the preferences again each time.
        list().applyFilter("");
        assertEquals(Arrays.asList("5", "3", "4", "1", "2"), rows());
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("pref_selected_countries", "33|39").commit();
        // A stored selection replaces the default; its six records come back in list order, not
        // key order.
        list().applyFilter("");
        assertEquals(Arrays.asList("6", "7", "12", "13", "14", "8"), rows());
    }

    /** Heart on and off, with drawer count and Snackbar, then share, on the list now shown. */
    private void checkHeartAndShare() throws Exception {
        // The first row's key and name are read before any click, because the heart, Snackbar and
        // share checks compare against them.
        String key = rows().get(0);
        String name = text(row(0), R.id.text1);
        row(0).findViewById(R.id.icon_favorite).performClick();
        // The looper is idled after adding, so the Snackbar is in the view tree when shows
        // searches it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(key), RecordDatabase.getInstance(activity).getFavoriteIds());
        // The heart is a font glyph, so its state is compared by text against the full-heart and
        // empty-heart strings.
        assertEquals(activity.getString(R.string.fontello_heart_full), text(row(0), R.id.icon_favorite));
        assertEquals(1, favoriteCount());
        assertTrue(shows(list().getView(), name + " added to favorites"));
        row(0).findViewById(R.id.icon_favorite).performClick();
        assertEquals(Collections.emptyList(), RecordDatabase.getInstance(activity).getFavoriteIds());
        assertEquals(activity.getString(R.string.fontello_heart_empty), text(row(0), R.id.icon_favorite));
        // Removing the favourite brings the drawer count back to 0 without a reload.
        assertEquals(0, favoriteCount());
        assertShares(row(0), key);
    }

    private void assertShares(View row, String key) {
        row.findViewById(R.id.icon_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent in its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is share_text formatted with the app name and the record's toString.
        assertEquals(activity.getString(R.string.share_text, activity.getString(R.string.app_name),
                RecordDatabase.getInstance(activity).getRecordById(key).toString()),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rowHeartTogglesFavoriteAndShareOpensChooserOnBothRecordLists() throws Exception {
        open("de", "Zentrix 4G", 0);
        // The same checks run on the SIM list and then on the all-APNs list. Favourites are empty
        // again in between, because the second heart click removed the favourite.
        checkHeartAndShare();
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
        TestSupport.settle();
        checkHeartAndShare();
    }

    @Test
    public void rowTapOpensDetailOncePerTapUntilListResumes() throws Exception {
        open("de", "Zentrix 4G", 0);
        // Both taps happen before the looper runs. Only the first starts the detail screen, keyed
        // 1; the second is ignored until the list resumes.
        row(1).performClick();
        row(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(APNDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("key"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Pausing and resuming re-enables taps, so the next tap on row 2 opens the detail screen
        // for key 2.
        controller.pause().resume();
        row(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", shadowOf(activity).getNextStartedActivity().getStringExtra("key"));
    }

    @Test
    public void favoritesListSwipeOffersUndoThenDropsFavorite() throws Exception {
        open("de", "Zentrix 4G", 0);
        // On the SIM list, rows 0 and 2 hold keys 5 and 2. Hearting both and then adding 5 again
        // leaves favourites 5 and 2, with no duplicate.
        row(0).findViewById(R.id.icon_favorite).performClick();
        row(2).findViewById(R.id.icon_favorite).performClick();
        RecordDatabase db = RecordDatabase.getInstance(activity);
        db.addFavorite("5");
        assertEquals(Arrays.asList("5", "2"), db.getFavoriteIds());
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 2, 2);
        TestSupport.settle();
        assertEquals(Arrays.asList("5", "2"), rows());
        // Rows on the favourites list hide the heart; a favourite is removed by swiping instead.
        assertEquals(View.GONE, row(0).findViewById(R.id.icon_favorite).getVisibility());
        assertEquals(View.GONE, view(R.id.fab).getVisibility());
        assertShares(row(1), "2");
        row(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult detail = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100, detail.requestCode);
        assertEquals("2", detail.intent.getStringExtra("key"));
        // The detail screen is started for result with request code 100 and the caller extra set
        // to favorite.
        assertEquals("favorite", detail.intent.getStringExtra("caller"));

        RecyclerView rv = view(R.id.item_list);
        // ItemTouchHelper keeps its callback in the private field mCallback. It is read by
        // reflection so onSwiped can be called directly instead of simulating a drag.
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        ItemTouchHelper.SimpleCallback swipe = null;
        for (int i = 0; i < rv.getItemDecorationCount(); i++) {
            if (rv.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                swipe = (ItemTouchHelper.SimpleCallback) field.get(rv.getItemDecorationAt(i));
            }
        }
        // Swiping row 0 (key 5) turns it into the undo row. getSwipeDirs then returns 0, so a
        // pending row cannot be swiped again.
        swipe.onSwiped(rv.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        assertEquals(Arrays.asList("undo", "2"), rows());
        assertEquals(0, swipe.getSwipeDirs(rv, rv.findViewHolderForAdapterPosition(0)));
        // Tapping undo restores the row. After 4 seconds the favourite is still stored, so undo
        // cancels the timed removal.
        row(0).findViewById(R.id.undoView).performClick();
        assertEquals(Arrays.asList("5", "2"), rows());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(Arrays.asList("5", "2"), rows());
        assertEquals(Arrays.asList("5", "2"), db.getFavoriteIds());

        swipe.onSwiped(rv.findViewHolderForAdapterPosition(0), ItemTouchHelper.RIGHT);
        // a reload inside the window (Settings result, closed search) keeps the pending removal
        list().applyFilter("");
        // The removal fires about 3 seconds after the swipe: still pending at 2900 ms and done by
        // 3100 ms. The favourite is then dropped from the database and the badge falls to 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(Arrays.asList("undo", "2"), rows());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(Collections.singletonList("2"), rows());
        assertEquals(Collections.singletonList("2"), db.getFavoriteIds());
        assertEquals(1, favoriteCount());
    }

    @Test
    public void networkCheckNamesWifiMobileOrNeither() throws Exception {
        open("de", "Zentrix 4G", 3);
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        // The states are Wi-Fi connected, mobile connected, Wi-Fi disconnected and no active
        // network. The last two give the same message, so a network that exists but is
        // disconnected counts as none.
        NetworkInfo[] states = {
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED),
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED),
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED),
                null };
        int[] messages = { R.string.wifi_connection, R.string.mobile_connection, R.string.no_wifi_or_mobile, R.string.no_wifi_or_mobile };
        for (int i = 0; i < states.length; i++) {
            shadowOf(cm).setActiveNetworkInfo(states[i]);
            // Each state is set before btnCheck is pressed, so the check reads the active network
            // at the moment of the press.
            view(R.id.btnCheck).performClick();
            assertEquals(activity.getString(messages[i]), text(list().getView(), R.id.networkResult));
        }
    }
}
