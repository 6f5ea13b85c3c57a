/*
 * Base for the APN list screens. It inflates a layout holding an animated DynamicListView, an
 * empty view and a banner ad, and fills the shared mListItems from the subclass data sources.
 * onCreateView builds the subclass adapter, wraps it in a randomly picked appearance animation,
 * loads the unfiltered list, then starts the ad. loadList refills mListItems in place. notifyList
 * switches between the list and the empty view and, once an adapter exists, calls the beforeNotify
 * hook and then notifyDataSetChanged. Item taps pass through a Navigator before onListItemClick
 * runs.
 */
package net.mitazo.apnsettings.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.ScaleInAnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingLeftInAnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingRightInAnimationAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.mitazo.apnsettings.R;
import net.mitazo.apnsettings.db.APNDB;
import net.mitazo.apnsettings.util.Navigator;

public abstract class BaseListFragment<T> extends Fragment {

    protected APNDB db;
    protected LayoutInflater mInflater;
    protected DynamicListView mDynamicListView;
    protected BaseAdapter mListAdapter;
    /**
     * The same list object is handed to subclass adapters, so it is cleared and refilled, never
     * replaced.
     */
    protected List<T> mListItems = new ArrayList<>();

    private AdView mAdView;
    private Navigator navigator;
    private LinearLayout mAdContainer;
    private LinearLayout mEmpty;
    private View mListSelectedView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // db is set in onCreate, before onCreateView calls the subclass data sources that use it.
        db = APNDB.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        View v = inflater.inflate(getListLayoutResId(), container, false);
        mEmpty = (LinearLayout) v.findViewById(android.R.id.empty);
        mDynamicListView = (DynamicListView) v.findViewById(R.id.dynamic_listview);
        mAdContainer = (LinearLayout) v.findViewById(R.id.adContainer);
        mAdView = (AdView) v.findViewById(R.id.adView);

        // The adapter must exist before loadList, or the first notifyList skips
        // notifyDataSetChanged. setupAdView creates the navigator the click listener needs, before
        // the view is returned.
        setupListView();
        loadList("");
        setupAdView();

        return v;
    }

    @Override
    public void onDestroy() {
        if(mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-notifying without reloading keeps the same items but rebinds rows, so state the
        // adapter reads at bind time is fetched again.
        notifyList();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    public final void loadList(String query) {
        mListItems.clear();
        // A null or empty query loads everything: "" calls getDataSource(), while "abc" calls
        // getFilteredDataSource("abc").
        mListItems.addAll(TextUtils.isEmpty(query) ? getDataSource() : getFilteredDataSource(query));
        notifyList();
    }

    protected final void notifyList() {
        // With no items, the list is hidden and the android.R.id.empty view is shown instead.
        mDynamicListView.setVisibility(mListItems.isEmpty() ? View.GONE : View.VISIBLE);
        mEmpty.setVisibility(mListItems.isEmpty() ? View.VISIBLE : View.GONE);

        if(mListAdapter != null) {
            // Runs before notifyDataSetChanged, so subclasses can refresh state the adapter reads
            // while rebinding.
            beforeNotify();
            mListAdapter.notifyDataSetChanged();
        }
    }

    protected int getListLayoutResId() {
        return R.layout.fragment_list_views;
    }

    /**
     * Subclasses return true to have setupListView enable swipe-with-undo on the list.
     */
    public boolean enableSwipeToDismiss() {
        return false;
    }

    public void beforeNotify() {}

    public abstract void onListItemClick(View listSelectedView);

    public abstract BaseAdapter getListAdapter();

    public abstract ArrayList<T> getDataSource();

    public abstract ArrayList<T> getFilteredDataSource(String query);

    private void setupAdView() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The ad container is collapsed when loading fails and shown only after an ad
                // loads.
                mAdContainer.setVisibility(View.GONE);
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                mAdContainer.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });

        navigator = new Navigator(getActivity(), 10L);
    }

    private void setupListView() {
        mListAdapter = getListAdapter();
        AnimationAdapter mAnimAdapter = getAnimationAdapter(mListAdapter);
        // The animation adapter is given the list view before it becomes that view's adapter.
        mAnimAdapter.setAbsListView(mDynamicListView);
        mDynamicListView.setAdapter(mAnimAdapter);
        if(enableSwipeToDismiss()) {
            mDynamicListView.enableSimpleSwipeUndo();
        }
        mDynamicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The tapped view is kept in a field for the deferred onReadyToNavigate callback.
                mListSelectedView = view;
                navigator.navigateToNextScreen(new Navigator.OnReadyToNavigateListener() {
                    @Override
                    public void onReadyToNavigate() {
                        onListItemClick(mListSelectedView);
                    }
                }, true);
            }
        });
    }

    // Picks one of the appearance animations at random
    private AnimationAdapter getAnimationAdapter(BaseAdapter adapter) {
        // nextInt(5) yields 0 to 4. Key 0 falls to the default alpha fade, and key 3, for example,
        // picks SwingLeftIn.
        int key = new Random().nextInt(5);
        AnimationAdapter animAdapter;
        switch (key) {
            case 1:
                animAdapter = new ScaleInAnimationAdapter(adapter);
                break;

            case 2:
                animAdapter = new SwingBottomInAnimationAdapter(adapter);
                break;

            case 3:
                animAdapter = new SwingLeftInAnimationAdapter(adapter);
                break;

            case 4:
                animAdapter = new SwingRightInAnimationAdapter(adapter);
                break;

            default:
                animAdapter = new AlphaInAnimationAdapter(adapter);
                break;
        }
        return animAdapter;
    }

}
