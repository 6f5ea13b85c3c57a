package net.mitazo.apnsettings.list;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordanor.materialdesign.widget.font.RobotoTextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.Collections;
import java.util.List;

import net.mitazo.apnsettings.R;
import net.mitazo.apnsettings.model.ApnRecord;

/**
 * Shows whether the active connection is wifi, mobile or neither when the check button is pressed.
 * Its record list is always empty.
 */
public class NetworkCheckFragment extends ItemListFragment<ApnRecord> {
    /**
     * Shows the result of the network check
     */
    private TextView resultView;

    /**
     * Show whether the active network connection is wifi, mobile or neither
     */
    private void checkNetwork() {
        // Must run only after onViewReady has set resultView. The button click is its only caller.
        ConnectivityManager conMgr = (ConnectivityManager) getHostActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

        // This message stays when there is no active network, it is not connected, or its type is
        // neither wifi nor mobile.
        int display = R.string.no_wifi_or_mobile;

        // getActiveNetworkInfo returns null when there is no default network.
        if (activeNetwork != null && activeNetwork.isConnected()) {
            boolean isWifi = activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
            boolean isMobile = activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;
            if (isWifi)
                display = R.string.wifi_connection;
            else if (isMobile)
                display = R.string.mobile_connection;
        }

        resultView.setText(display);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Hide searchMenu. So that it does not perform anything in this fragment
     *
     * @param menu menuItem
     */
    @Override
    public void hideSearchMenu(Menu menu) {
        menu.findItem(R.id.action_search)
                .setVisible(false)
                .setEnabled(false);
    }

    @Override
    public void onItemClicked(View view, int position) {

    }

    /**
     * No records are listed in this fragment
     *
     * @return empty list
     */
    @Override
    public List<ApnRecord> loadItems() {

        // An empty list means the adapter never binds a row here.
        return Collections.emptyList();
    }

    @Override
    public int getLayoutRes() {
        // Uses its own layout, which holds the result text and the check button instead of a plain
        // list.
        return R.layout.fragment_network_check;
    }

    /**
     * No records are filtered in this fragment
     *
     * @param query search query
     */
    @Override
    public List<ApnRecord> filterItems(String query) {
        return Collections.emptyList();
    }

    /**
     * Find the result view and run the network check when the check button is clicked
     */
    @Override
    protected void onViewReady(View view) {
        // The view is found here before any click can reach checkNetwork.
        resultView = (TextView) view.findViewById(R.id.networkResult);
        final Button btnCheck = (Button) view.findViewById(R.id.btnCheck);
        btnCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkNetwork();
            }
        });
    }

    /**
     * Create RecyclerView.Adapter for list of Records
     * {@link ApnRecord}
     *
     * @return initialized adapter for fragment
     */
    @Override
    public RecyclerView.Adapter createAdapter() {
        return new NetworkAdapter(items);
    }

    /**
     * Custom fragment adapter implementation for {@link ApnRecord}
     */
    private class NetworkAdapter extends UndoAdapter<ApnRecord, NetworkViewHolder> {

        /**
         * Initialize adapter with list of APN
         */
        public NetworkAdapter(List<ApnRecord> items) {
            super(items);
        }

        public NetworkViewHolder inflateHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater
                    .from(viewGroup.getContext()).inflate(R.layout.list_item_record, viewGroup, false);

            return new NetworkViewHolder(view);
        }

        /**
         * Implement custom ViewHolder. Once holder is ready it's time to bind the data to holder views
         *
         * @param holder provided ViewHolder
         */
        @Override
        protected void bindRecord(final NetworkViewHolder holder) {
            final String codePath = String.format("file:///android_asset/flags/%s.png", holder.item.getCountryCode());
            Uri codeUri = Uri.parse(codePath);
            Glide.with(getHostActivity()).load(codeUri)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.flagView);

            holder.nameView.setText(holder.item.getName());
            holder.nameView.setTag(holder.item.getKey());

            // Unlike the other lists, the parentheses are always added. A null type shows as
            // "null", as in "Country (null)".
            holder.detailView.setText(String.format("%s (%s)", holder.item.getCountry(), holder.item.getDetail()));
            holder.shareText = holder.item.toString();

            holder.nameView.setRobotoTypeface(9);
            holder.detailView.setRobotoTypeface(9);
        }

        @Override
        public NetworkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }
    }

    /**
     * Row holder matching list_item_record. The favorite and share views are bound but not used by
     * NetworkAdapter.
     */
    private class NetworkViewHolder extends ItemHolder<ApnRecord> {
        public ImageView flagView;
        public RobotoTextView nameView;
        public RobotoTextView detailView;
        public TextView favoriteIcon;
        public TextView shareIcon;
        public String shareText;

        public NetworkViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindViews(View itemView) {
            flagView = (ImageView) itemView.findViewById(R.id.image);
            nameView = (RobotoTextView) itemView.findViewById(R.id.text1);
            detailView = (RobotoTextView) itemView.findViewById(R.id.text2);
            favoriteIcon = (TextView) itemView.findViewById(R.id.icon_favorite);
            shareIcon = (TextView) itemView.findViewById(R.id.icon_share);
        }
    }
}
