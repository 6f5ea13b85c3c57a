/*
 * Lists only favorite APNs and lets a row be swiped away with undo, which removes it from the
 * favorites in APNDB. A tap opens APNDetailActivity for a result, through the host activity, with
 * caller set to "favorite". removeListItem drops a shown entry by record number. Data is either
 * the full favorite list or a name-contains filter limited to favorite ids.
 */
package net.mitazo.apnsettings.app;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.SimpleSwipeUndoAdapter;

import java.util.ArrayList;
import java.util.List;

import net.mitazo.apnsettings.APNDetailActivity;
import net.mitazo.apnsettings.APNListActivity;
import net.mitazo.apnsettings.R;
import net.mitazo.apnsettings.adapter.FavoriteAPNAdapter;
import net.mitazo.apnsettings.model.APN;

public class FavoriteAPNListFragment extends BaseListFragment<APN> {

    public static FavoriteAPNListFragment newInstance() {
        return new FavoriteAPNListFragment();
    }

    @Override
    public void onListItemClick(View listSelectedView) {
        String hiddenId = String.valueOf(((TextView) listSelectedView.findViewById(R.id.text1)).getTag());
        Intent detailIntent = new Intent(getActivity(), APNDetailActivity.class);
        detailIntent.putExtra("key", hiddenId);
        detailIntent.putExtra("caller", "favorite");
        // Starting from the activity sends the result, with request code 100, to the activity
        // rather than this fragment.
        getActivity().startActivityForResult(detailIntent, 100);
        getActivity().overridePendingTransition(R.anim.open_next, R.anim.close_main);
    }

    @Override
    public BaseAdapter getListAdapter() {
        BaseAdapter adapter = new SimpleSwipeUndoAdapter(new FavoriteAPNAdapter(getActivity(), mListItems), getActivity(), new OnDismissCallback() {
            @Override
            public void onDismiss(@NonNull ViewGroup listView, @NonNull int[] reverseSortedPositions) {
                // Positions come in descending order, so removing the highest first keeps lower
                // indices valid. For [5, 2], removing 5 then 2 hits the intended items, whereas
                // removing 2 first would shift the old item 5 to index 4.
                for(int position : reverseSortedPositions) {
                    APN item = mListItems.remove(position);
                    db.removeFavoriteAPN(item.getRecordNumber());
                }
                // The list and the drawer are refreshed only when at least one row was dismissed.
                if(reverseSortedPositions.length > 0) {
                    notifyList();
                    if(getActivity() instanceof APNListActivity) {
                        ((APNListActivity)getActivity()).updateDrawerContent();
                    }
                }
            }
        });

        return adapter;
    }

    @Override
    public ArrayList<APN> getDataSource() {
        return db.getFavoriteAPNList();
    }

    @Override
    public ArrayList<APN> getFilteredDataSource(String query) {
        List<String> ids = db.getFavoriteAPNIds();
        // The search runs only over favorite ids, so non-favorites never match.
        return db.filterAPNList(ids, APN.SearchField.NAME, APN.SearchCondition.CONTAINS, query);
    }

    @Override
    public boolean enableSwipeToDismiss() {
        return true;
    }

    public void removeListItem(String id) {
        for(APN apn : mListItems) {
            if(apn.getRecordNumber().equals(id)) {
                // The loop breaks right after removing, so it does not keep iterating a list
                // changed inside the for-each, and only the first match is removed.
                mListItems.remove(apn);
                notifyList();
                break;
            }
        }
    }
}
