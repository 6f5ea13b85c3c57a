/*
 * Robolectric checks for the APN detail screen, each starting from a freshly loaded
 * RecordDatabase. The screen is opened with a key and an optional caller extra. The checks cover
 * the shown fields, copying by long press, the favourite toggle as stored in the database,
 * sharing, and launching the system APN settings. They also cover the result sent back when a
 * favourite opened from the favourites list is removed. Shared singletons are reset before and
 * after each case so no state leaks between them.
 */
package net.mitazo.apnsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import net.mitazo.apnsettings.loader.RecordDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class APNDetailActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private RecordDatabase db;

    @Before
    public void loadDatabase() throws Exception {
        // Singletons are dropped first so that getInstance builds a new database for this
        // application; initialize loads the records before any screen queries them.
        TestSupport.resetSingletons();
        db = RecordDatabase.getInstance(app);
        db.initialize();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetSingletons();
    }

    private APNDetailActivity open(Intent intent) {
        // setup drives the activity through create, start and resume, so its views and menu are in
        // place.
        return Robolectric.buildActivity(APNDetailActivity.class, intent).setup().get();
    }

    private APNDetailActivity open(String key, String caller) {
        return open(new Intent(app, APNDetailActivity.class).putExtra("key", key).putExtra("caller", caller));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Selects the favourite item through a fresh menu item and returns the title the screen then
     * gives it, which names the next action, e.g. "Remove from favorites" after adding.
     */
    private static CharSequence toggleFavorite(Activity a) {
        RoboMenuItem item = new RoboMenuItem(R.id.favorite);
        a.onOptionsItemSelected(item);
        return item.getTitle();
    }

    /**
     * Reads the last view added to the content frame, where these checks expect the newest snack
     * message as a TextView.
     */
    private static String lastSnack(Activity a) {
        ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
        return ((TextView) content.getChildAt(content.getChildCount() - 1)).getText().toString();
    }

    @Test
    public void showsEveryFieldAndCopiesLongPressedOne() {
        APNDetailActivity a = open("2", null);
        int[] ids = { R.id.tvTitle, R.id.tvType, R.id.tvCountry, R.id.tvAccountName, R.id.tvAPN, R.id.tvProxy,
                R.id.tvPort, R.id.tvUserName, R.id.tvPassword, R.id.tvServer, R.id.tvMMSC, R.id.tvMMSProxy,
                R.id.tvMMSPort, R.id.tvMCC, R.id.tvMNC, R.id.tvAuthType, R.id.tvAPNType, R.id.tvAPNProtocol,
                R.id.tvAPNEnable, R.id.tvBearer, R.id.tvComments };
        // Field values of record "2", in the same order as ids; an empty string is a field the
        // record leaves blank.
        String[] expected = { "Zentrix", "MMS", "Germany", "", "mms.zentrix.example", "", "", "mms", "mms", "",
                "http://mms.zentrix.example/servlets/mms", "10.91.0.5", "8080", "262", "91", "PAP", "mms", "IPv4",
                "true", "LTE", "" };
        for (int i = 0; i < ids.length; i++) {
            assertEquals(expected[i], text(a, ids[i]));
        }
        ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
        int children = content.getChildCount();
        a.findViewById(R.id.tvProxy).performLongClick(); // empty: nothing copied
        assertEquals(children, content.getChildCount());
        a.findViewById(R.id.tvMMSProxy).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the field's shown value, and the message names the field by its
        // label.
        assertEquals("10.91.0.5", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("MMS proxy copied", lastSnack(a));

        shadowOf(Looper.getMainLooper()).idle(); // the ad fails
        assertEquals(View.GONE, a.findViewById(R.id.cardNativeAd).getVisibility());
    }

    @Test
    public void menuTogglesFavoriteSharesAndLaunchesApnSettings() {
        APNDetailActivity a = open("3", null);
        // Record "3" starts outside the favourites, so the first toggle adds it and the database
        // then holds only its key.
        assertEquals("Remove from favorites", toggleFavorite(a));
        assertEquals(Collections.singletonList("3"), db.getFavoriteIds());
        assertEquals("Veltra Mobile added to favorites", lastSnack(a));
        RoboMenu menu = new RoboMenu(app); // a reopened screen shows the stored state
        open("3", null).onCreateOptionsMenu(menu);
        assertEquals("Remove from favorites", menu.findItem(R.id.favorite).getTitle());
        assertEquals("Add to favorites", toggleFavorite(a));
        assertTrue(db.getFavoriteIds().isEmpty());

        // clickMenuItem goes through the activity's own menu handling. The chooser it starts wraps
        // the send intent, whose text begins with a fixed heading followed by the record's lines.
        shadowOf(a).clickMenuItem(R.id.share);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.startsWith("APN settings from APN Settings:\n\nOperator: Veltra Mobile\n"));
        assertTrue(shared, shared.contains("\nAPN: web.veltra.example\n"));
        // The launch item opens the system APN settings screen.
        shadowOf(a).clickMenuItem(R.id.launch);
        assertEquals(Settings.ACTION_APN_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void removingFavoriteOpenedFromFavoritesDropsItFromList() throws Exception {
        // Stored before the navigation screen starts, so its favourites list loads with this one
        // record.
        db.addFavorite("3");
        NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        // Lets the background loading finish before the drawer is clicked; the drawer entry at
        // position 2 then fills the list with the single favourite.
        TestSupport.settle();
        ((ListView) nav.findViewById(R.id.left_drawer)).performItemClick(null, 2, 2);
        TestSupport.settle();
        RecyclerView list = (RecyclerView) nav.findViewById(R.id.item_list);
        assertEquals(1, list.getAdapter().getItemCount());
        // A RecyclerView creates its rows only during layout, so it is measured and laid out
        // before the first row is clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        TestSupport.settle();
        // The row opens the detail screen for a result; that intent is reused below so the detail
        // screen gets the same extras.
        IntentForResult request = shadowOf(nav).getNextStartedActivityForResult();

        APNDetailActivity a = open(request.intent);
        assertEquals("Add to favorites", toggleFavorite(a));
        a.onBackPressed();
        // Removing a favourite opened this way ends with RESULT_OK and the removed key under
        // removeAPNId.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("3", result.getStringExtra("removeAPNId"));
        // Handing the result back makes the list drop that row at once, with no settle step in
        // between.
        shadowOf(nav).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void backIsPlainWhenFavoriteReAddedOrNoCaller() {
        db.addFavorite("3");
        // Caller "favorite" marks the favourites path. Removing and then re-adding leaves the
        // record a favourite, so no removal result is sent.
        APNDetailActivity a = open("3", "favorite");
        toggleFavorite(a);
        toggleFavorite(a);
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());

        // With no caller, even a removal sends no result.
        APNDetailActivity b = open("3", null);
        toggleFavorite(b);
        b.onBackPressed();
        assertTrue(b.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(b).getResultCode());
    }

    @Test
    public void withoutKeyShowsAppNameAndNoFields() {
        // With no key extra, the bar shows the app name and every field stays empty.
        APNDetailActivity a = open(new Intent(app, APNDetailActivity.class));
        assertEquals("APN Settings", a.getActionBar().getTitle().toString());
        assertEquals("", text(a, R.id.tvTitle));
        assertEquals("", text(a, R.id.tvAPN));
        RoboMenu menu = new RoboMenu(app); // an unknown key: no record to share or mark
        // Launch stays visible here because it needs no record.
        open("999", null).onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.share).isVisible());
        assertFalse(menu.findItem(R.id.favorite).isVisible());
        assertTrue(menu.findItem(R.id.launch).isVisible());
    }
}
