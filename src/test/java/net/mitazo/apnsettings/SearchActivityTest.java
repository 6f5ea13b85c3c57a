/*
 * Robolectric tests of SearchActivity. Each test first starts NavigationActivity so that its
 * database load fills the records, then opens SearchActivity with an intent whose optional key
 * extra chooses the list to search. search opens the toolbar's MaterialSearchView, types into its
 * text field and fires the keyboard's search action. rows returns the record keys of the laid-out
 * list in display order, read from each row's text1 tag. The results depend on the show-all and
 * country preferences and on the favourites stored in RecordDatabase.
 */
package net.mitazo.apnsettings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.mitazo.apnsettings.list.FavoriteListFragment;
import net.mitazo.apnsettings.list.ItemListFragment;
import net.mitazo.apnsettings.list.AllRecordListFragment;
import net.mitazo.apnsettings.loader.RecordDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private SearchActivity activity;

    /**
     * Running both before and after each test clears singletons left by an earlier test and closes
     * those this test opened.
     */
    @Before
    @After
    public void reset() throws Exception {
        TestSupport.resetSingletons();
    }

    /** Loads the records through the launcher, then opens the search screen with this intent. */
    private void start(Intent intent) throws Exception {
        TestSupport.setSim("de", "Zentrix 4G");
        // The launcher is started only for its database load; its activity is not kept.
        Robolectric.buildActivity(NavigationActivity.class).setup();
        TestSupport.settle();
        activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        TestSupport.settle();
    }

    private ItemListFragment<?> list() {
        return (ItemListFragment<?>) activity.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    private MaterialSearchView searchView() {
        return activity.findViewById(R.id.search_view);
    }

    /** Opens the search from the toolbar and submits the text with the keyboard's search action. */
    private List<String> search(String text) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        assertTrue(searchView().isSearchOpen());
        EditText edit = activity.findViewById(R.id.searchTextView);
        edit.setText(text);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return rows();
    }

    private List<String> rows() {
        // Pending main-looper tasks run first, so the rows reflect the latest filter.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = list().getView().findViewById(R.id.item_list);
        // requestLayout forces a fresh pass. The 5000 px height is tall enough for all 17 rows to
        // become children, since getChildCount counts only laid-out rows.
        rv.requestLayout();
        rv.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(5000, MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            keys.add(String.valueOf(rv.getChildAt(i).findViewById(R.id.text1).getTag()));
        }
        return keys;
    }

    @Test
    public void searchOfAllApnsNarrowsByOperatorAndBackClosesSearchFirst() throws Exception {
        // With no key extra, the all-APNs list is the one searched.
        start(new Intent());
        assertTrue(list() instanceof AllRecordListFragment);
        // The first entry logged under the FirebaseAnalytics tag names Auto_Search_APN.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("Auto_Search_APN"));
        assertEquals(activity.getString(R.string.search_hint),
                ((EditText) activity.findViewById(R.id.searchTextView)).getHint().toString());
        assertEquals(17, rows().size());
        // Matches come back in list order, not key order (8, 1, 2, 17). The uppercase query and
        // the lowercase one below match the same operator, so matching ignores case.
        assertEquals(Arrays.asList("6", "7", "11"), search("o'net"));
        assertEquals(Arrays.asList("8", "1", "2", "17"), search("ZENTRIX"));
        // with "show all" off only the selected countries (default Germany) are searched
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("pref_show_all", false).commit();
        assertEquals(Arrays.asList("1", "2"), search("zentrix"));
        // The first back press closes the search and restores the unfiltered list under the
        // current preferences, five German records. Only the second back press finishes the
        // activity.
        activity.onBackPressed();
        assertFalse(searchView().isSearchOpen());
        assertFalse(activity.isFinishing());
        assertEquals(Arrays.asList("5", "3", "4", "1", "2"), rows());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchOfFavoritesNarrowsFavoritesOnly() throws Exception {
        start(new Intent().putExtra("key", FavoriteListFragment.class.getName()));
        assertTrue(list() instanceof FavoriteListFragment);
        // No favourites are stored yet, so the search returns no rows.
        assertEquals(Collections.emptyList(), search("net"));
        RecordDatabase db = RecordDatabase.getInstance(activity);
        for (String key : new String[] { "1", "6", "9" }) {
            db.addFavorite(key);
        }
        // Of the three favourites, only 6 matches, which shows the search is limited to
        // favourites.
        assertEquals(Collections.singletonList("6"), search("net"));
        searchView().closeSearch();
        // Closing the search shows every favourite, in the reverse of the order they were added:
        // 1, 6, 9 become 9, 6, 1.
        assertEquals(Arrays.asList("9", "6", "1"), rows());
    }
}
