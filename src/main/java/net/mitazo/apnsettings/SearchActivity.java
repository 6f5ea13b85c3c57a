/*
 * Reads a fragment class name and two optional parameters from the launching intent and logs the
 * parameters as an analytics event. It then creates the fragment, sets the search hint and toolbar
 * title from it, and shows it through a Handler post. A submitted query is passed to the
 * fragment's applyFilter, and closing the search view passes an empty query. setupSearchView has
 * to run before setupFragment, because setupFragment sets the hint on searchView.
 */
package net.mitazo.apnsettings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import net.mitazo.apnsettings.list.ItemListFragment;
import net.mitazo.apnsettings.list.AllRecordListFragment;
import net.mitazo.apnsettings.store.AppPreferences;
import net.mitazo.apnsettings.store.NavigationUtils;

/**
 * Hosts an ItemListFragment chosen by the "key" extra and passes search-view queries to it.
 */
public class SearchActivity extends AppCompatActivity {

    /**
     * Set in setupFragment during onCreate. onResume and submitQuery check it for null before use.
     */
    private ItemListFragment fragment;
    private String fragmentClass;
    private String param1, param2;
    private Toolbar toolbar;
    /**
     * Created in onCreate on the main thread, so posted tasks run on the main looper.
     */
    private Handler handler;
    private MaterialSearchView searchView;
    private FirebaseAnalytics analytics;

    @Override
    public void onBackPressed() {
        // While search is open, back only closes it, and leaving the screen takes a second press.
        if (searchView.isSearchOpen()) {
            searchView.closeSearch();
        } else {
            super.onBackPressed();
            NavigationUtils.applyBackTransition(SearchActivity.this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //setup handler
        handler = new Handler();

        AppPreferences.init(SearchActivity.this);
        // Obtain the FirebaseAnalytics instance.
        analytics = FirebaseAnalytics.getInstance(this);

        Intent intent = getIntent();
        // "key" is a fragment class name. A missing or empty value falls back to
        // AllRecordListFragment.
        fragmentClass = intent.getStringExtra("key");
        param1 = intent.getStringExtra("param1");
        param2 = intent.getStringExtra("param2");
        //analytics
        Bundle b = new Bundle();
        // Missing extras are put into the bundle as null values.
        b.putString("Param1", param1);
        b.putString("Param2", param2);
        analytics.logEvent("Auto_Search_APN", b);


        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // Order matters: setupFragment calls searchView.setHint, so the search view must be found
        // first.
        setupSearchView();
        setupFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        // Depends on searchView having been assigned in onCreate.
        searchView.setMenuItem(item);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        if (fragment != null)
            fragment.refreshViews();

        super.onResume();
    }

    private ItemListFragment createFragment() {
        String className = AllRecordListFragment.class.getName();
        if (!TextUtils.isEmpty(fragmentClass)) {
            className =  fragmentClass;
        }
        // The named class must extend ItemListFragment and be instantiable by name, or this call
        // throws.
        return (ItemListFragment) Fragment.instantiate(this, className);
    }

    private void setupFragment() {
        fragment = createFragment();
        searchView.setHint(getString(fragment.getHintResId()));
        // Arguments are attached only when the key extra exists. An empty key still creates
        // arguments even though the default fragment class is used. Empty or missing parameters
        // are left out of the bundle.
        if (fragmentClass != null) {
            Bundle args = new Bundle();

            if (!TextUtils.isEmpty(param1)) {
                args.putString("param1", param1);
            }
            if (!TextUtils.isEmpty(param2)) {
                args.putString("param2", param2);
            }
            fragment.setArguments(args);
        }

        showFragment(fragment);

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(fragment.getScreenTitle());
    }

    public void showFragment(Fragment fragment) {
        // Posting delays the fragment transaction until the current main-thread message finishes,
        // so the replace runs after onCreate returns.
        handler.post(new FragmentReplaceTask(fragment));
    }

    private class FragmentReplaceTask implements Runnable {
        private Fragment fragment;

        public FragmentReplaceTask(Fragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // replace removes any fragment already in container_body before adding this one.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container_body, this.fragment)
                    .commit();
        }
    }

    private void setupSearchView() {
        searchView = (MaterialSearchView) findViewById(R.id.search_view);
        searchView.setCursorDrawable(R.drawable.custom_cursor);
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                submitQuery(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing does not filter, and returning false leaves text changes to the search
                // view's default handling. Filtering happens only on submit.
                return false;
            }
        });

        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
            }

            @Override
            public void onSearchViewClosed() {
                // Closing the search view sends the fragment an empty query.
                submitQuery("");
            }
        });

        EditText editText = (EditText) searchView.findViewById(R.id.searchTextView);

        // Shows a search action on the keyboard, and the no-extract flag keeps the keyboard from
        // switching to full-screen editing.
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    }

    private void submitQuery(String query) {
        if (fragment != null)
            fragment.applyFilter(query);
    }

}
