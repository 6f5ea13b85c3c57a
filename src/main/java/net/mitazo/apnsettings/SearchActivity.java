package net.mitazo.apnsettings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import fragments.DefaultSearchFragment;
import fragments.SearchableFragment;
import utils.AppPreferences;
import utils.NavigationUtils;

/**
 * Hosts a SearchableFragment chosen by the "key" extra and passes search-view queries to it.
 */
public class SearchActivity extends AppCompatActivity {

    private SearchableFragment fragment;
    private String fragmentClass;
    private String param1, param2;
    private Toolbar toolbar;
    private Handler handler;
    private MaterialSearchView searchView;
    private FirebaseAnalytics analytics;

    @Override
    public void onBackPressed() {
        if (searchView.s()) {
            searchView.m();
        } else {
            super.onBackPressed();
            NavigationUtils.afterBackPressed(SearchActivity.this);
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
        // DefaultSearchFragment.
        fragmentClass = intent.getStringExtra("key");
        param1 = intent.getStringExtra("param1");
        param2 = intent.getStringExtra("param2");
        //analytics
        Bundle b = new Bundle();
        // Missing extras are logged as null values.
        b.putString("Param1", param1);
        b.putString("Param2", param2);
        analytics.logEvent("Auto_Search_APN", b);


        ActionBar ab = e0();
        if (ab != null) {
            ab.r(true);
        }

        // The search view must exist before setupFragment sets its hint.
        setupSearchView();
        setupFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        MenuItem item = menu.findItem(R.id.action_search);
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
        // The fragment is refreshed every time the activity comes back to the foreground, before
        // super.onResume.
        if (fragment != null)
            fragment.refresh();

        super.onResume();
    }

    private SearchableFragment createFragment() {
        String theFragment = DefaultSearchFragment.class.getName();
        if (!TextUtils.isEmpty(fragmentClass)) {
            theFragment =  fragmentClass;
        }
        // The named class must extend SearchableFragment and be instantiable by name, or this call
        // throws.
        SearchableFragment fragment = (SearchableFragment) Fragment.instantiate(this, theFragment);
        return fragment;
    }

    private void setupFragment() {
        fragment = createFragment();
        searchView.setHint(getString(fragment.getHintResId()));
        // Arguments are set whenever a "key" extra was sent, even an empty one. Empty params are
        // left out.
        if (fragmentClass != null) {
            Bundle args = new Bundle();

            if (!TextUtils.isEmpty(param1)) {
                args.putString("param1", param1);
            }
            if (!TextUtils.isEmpty(param2)) {
                args.putString("param2", param2);
            }
            fragment.x1(args);
        }

        showFragment(fragment);

        e0().s(true);
        e0().x(fragment.getScreenTitle());
    }

    public void showFragment(Fragment fragment) {
        // Posting defers the replace until the current main-thread callback has returned.
        handler.post(new FragmentReplaceTask(fragment));
    }

    private class FragmentReplaceTask implements Runnable {
        private Fragment fragment;

        public FragmentReplaceTask(Fragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            T().o()
                    .m(R.id.container_body, this.fragment)
                    .g();
        }
    }

    private void setupSearchView() {
        searchView = (MaterialSearchView) findViewById(R.id.search_view);
        searchView.setCursorDrawable(R.drawable.custom_cursor);
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean a(String query) {
                submitQuery(query);
                return true;
            }

            @Override
            public boolean b(String newText) {
                // Typing alone sends nothing to the fragment. Only a submitted query reaches it.
                return false;
            }
        });

        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void a() {
            }

            @Override
            public void b() {
                // Sends an empty query down the same path as a submitted one.
                submitQuery("");
            }
        });

        EditText editText = (EditText) searchView.findViewById(R.id.searchTextView);

        // Shows a search action key, and the no-extract flag stops the full-screen landscape
        // editor.
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    }

    private void submitQuery(String query) {
        // Queries that arrive before the fragment exists are dropped.
        if (fragment != null)
            fragment.onSearchQuery(query);
    }

}
