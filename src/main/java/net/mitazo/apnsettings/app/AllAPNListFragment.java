/*
 * Lists every APN with favorite hearts, opens APNDetailActivity for a tapped row, and handles
 * heart taps from APNAdapter. BaseListFragment drives loading. This class supplies either all
 * records or those whose name contains the query, and it refreshes its copy of favorite ids before
 * each load and each notify. A heart tap writes to APNDB, updates that copy, refreshes the list
 * and the activity drawer, then shows a SnackBar.
 */
package net.mitazo.apnsettings.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tordanor.materialdesign.widget.SnackBar;

import java.util.ArrayList;
import java.util.List;

import net.mitazo.apnsettings.APNDetailActivity;
import net.mitazo.apnsettings.APNListActivity;
import net.mitazo.apnsettings.R;
import net.mitazo.apnsettings.adapter.APNAdapter;
import net.mitazo.apnsettings.model.APN;

public class AllAPNListFragment extends BaseListFragment<APN> implements APNAdapter.Callbacks {

    private List<String> mFavoriteItems;

    public static AllAPNListFragment newInstance() {
        return new AllAPNListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate because the base class's onCreateView loads data, and getDataSource
        // calls loadFavorites, which uses this list.
        mFavoriteItems = new ArrayList<>();
    }

    @Override
    public void onListItemClick(View listSelectedView) {
        // The record number comes from the tag APNAdapter sets on text1. String.valueOf turns a
        // missing tag into the text "null".
        String hiddenId = String.valueOf(((TextView) listSelectedView.findViewById(R.id.text1)).getTag());
        Intent detailIntent = new Intent(getActivity(), APNDetailActivity.class);
        detailIntent.putExtra("key", hiddenId);
        startActivity(detailIntent);
        getActivity().overridePendingTransition(R.anim.open_next, R.anim.close_main);
    }

    @Override
    public BaseAdapter getListAdapter() {
        // The adapter shares mListItems, so loadList's in-place refills show up after
        // notifyDataSetChanged.
        APNAdapter adapter = new APNAdapter(getActivity(), mListItems, true);
        adapter.setRowClickedCallback(this);
        return adapter;
    }

    @Override
    public void beforeNotify() {
        loadFavorites();
    }

    @Override
    public ArrayList<APN> getDataSource() {
        loadFavorites();
        return db.getAPNList();
    }

    @Override
    public ArrayList<APN> getFilteredDataSource(String query) {
        loadFavorites();
        return db.filterAPNList(APN.SearchField.NAME, APN.SearchCondition.CONTAINS, query);
    }

    private void loadFavorites() {
        // The list is cleared before refilling, so ids from an earlier load are not duplicated.
        mFavoriteItems.clear();
        mFavoriteItems.addAll(db.getFavoriteAPNIds());
    }

    @Override
    public void onFavoriteToggleClicked(String id, boolean isFavorite) {
        int resId;
        // true means the row showed an empty heart, so the id is added. Otherwise it is removed.
        if(isFavorite) {
            db.addFavoriteAPN(id);
            mFavoriteItems.add(id);
            resId = R.string.success_add;
        } else {
            db.removeFavoriteAPN(id);
            mFavoriteItems.remove(id);
            resId = R.string.success_remove;
        }
        // Refresh, drawer update and SnackBar happen only once the base class has created the
        // adapter.
        if(mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
            if(getActivity() instanceof APNListActivity) {
                ((APNListActivity) getActivity()).updateDrawerContent();
            }
            new SnackBar(getActivity(), getString(resId)).show();
        }
    }

}
