package net.mitazo.apnsettings.list;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordanor.materialdesign.widget.font.RobotoTextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.mitazo.apnsettings.NavigationActivity;
import net.mitazo.apnsettings.R;
import net.mitazo.apnsettings.APNDetailActivity;
import net.mitazo.apnsettings.WebviewActivity;
import net.mitazo.apnsettings.model.ApnRecord;

/**
 * Lists APN records matching the SIM's country and operator. It keeps a copy of the favorite keys
 * so each row's heart icon can be chosen without asking the store per row.
 */
public class RecordListFragment extends ItemListFragment<ApnRecord> {
    /**
     * List of apn keys which has been marked as favorite by user
     */
    protected List<String> favoriteKeys;
    private TextView emptyView;

    /**
     * Do extra initialization required by this fragment. The favorite key list is created here
     *
     * @param savedInstanceState saved bundle object
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        favoriteKeys = new ArrayList<>();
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

    /**
     * Launch {@link APNDetailActivity} to display {@link ApnRecord} details.
     * Start the new activity with {@link ApnRecord} key
     *
     * @param view     clicked item resource
     * @param position item position in list
     */
    @Override
    public void onItemClicked(View view, int position) {
        // The key comes from the tag that bindRecord puts on text1. If the tag is null,
        // String.valueOf turns it into the text "null".
        String key = String.valueOf(((TextView) view.findViewById(R.id.text1)).getTag());
        Intent intent = new Intent(getHostActivity(), APNDetailActivity.class);
        intent.putExtra("key", key);

        launchIntent(intent);
    }

    /**
     * Load all {@link ApnRecord} for SIM country and network operator and show it in list
     *
     * @return list of ApnRecord items
     */
    @Override
    public List<ApnRecord> loadItems() {
        // Reloads favorite keys before the list is rebuilt, so the hearts match the store.
        reloadFavoriteKeys();

        // Get SIM country and operator name and search records by that criteria
        // Network operator name is lower-cased and stripped of spaces before looking up a mapped name
        TelephonyManager telManager = (TelephonyManager) getHostActivity().getSystemService(Context.TELEPHONY_SERVICE);
        String countryIso = telManager.getSimCountryIso();
        String operator = telManager.getSimOperatorName();
        // The empty message is set before the lookup, so it is ready if no records match. This
        // needs emptyView, which onViewReady assigns.
        String emptyMsg = getString(R.string.label_no_records_current, countryIso, operator);

        // If Records if not found than show user a relevant message
        emptyView.setText(emptyMsg);

        if (!TextUtils.isEmpty(operator)) {
            // Builds the lookup key. For example, "My Net 4G" becomes "mynet4g", whatever the
            // device's locale.
            String key = operator.toLowerCase(Locale.ROOT).replaceAll(" ", "");
            String lookupName = getRecordDatabase().findOperatorName(key);
            // When no mapped name exists, the raw SIM operator name is used for the search.
            if (!TextUtils.isEmpty(lookupName)) {
                operator = lookupName;
            }
        }

        return getRecordDatabase().searchRecordsByCountryAndOperator(countryIso, operator);
    }

    @Override
    public void onBeforeRefresh() {
        reloadFavoriteKeys();
    }

    /**
     * Initialize apn favorite keys. Helpful in refreshing the keys when favorite action is performed
     */
    protected void reloadFavoriteKeys() {
        // The null branch covers a call before onCreate has created the list. Otherwise the same
        // list is cleared and refilled.
        if (favoriteKeys == null) {
            favoriteKeys = new ArrayList<>();
        } else {
            favoriteKeys.clear();
        }

        favoriteKeys.addAll(getRecordDatabase().getFavoriteIds());
    }

    /**
     * Performs the filtering of {@link ApnRecord} by the given query
     *
     * @param query search query
     */
    @Override
    public List<ApnRecord> filterItems(String query) {
        // Reloads favorite keys so filtered rows show the current heart state.
        reloadFavoriteKeys();

        return getRecordDatabase().searchRecordsByOperator(query);
    }

    /**
     * Show the floating action button, which opens {@link WebviewActivity}, and find the empty text view
     */
    @Override
    protected void onViewReady(View view) {
        final FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.setVisibility(View.VISIBLE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchIntent(new Intent(getHostActivity(), WebviewActivity.class));
            }
        });
        // loadItems writes the empty message into this view.
        emptyView = (TextView) view.findViewById(R.id.emptyText);
    }

    /**
     * Create RecyclerView.Adapter for list of Records
     * {@link ApnRecord}
     *
     * @return initialized adapter for fragment
     */
    @Override
    public RecyclerView.Adapter createAdapter() {
        return new RecordAdapter(items);
    }

    /**
     * Custom fragment adapter implementation for {@link ApnRecord}
     */
    private class RecordAdapter extends UndoAdapter<ApnRecord, RecordViewHolder> {

        /**
         * Initialize adapter with list of APN
         */
        public RecordAdapter(List<ApnRecord> items) {
            super(items);
        }

        public RecordViewHolder inflateHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater
                    .from(viewGroup.getContext()).inflate(R.layout.list_item_record, viewGroup, false);

            return new RecordViewHolder(view);
        }

        /**
         * Implement custom ViewHolder. Once holder is ready it's time to bind the data to holder views
         * And register their callbacks
         *
         * @param holder provided ViewHolder
         */
        @Override
        protected void bindRecord(final RecordViewHolder holder) {
            final String codePath = String.format("file:///android_asset/flags/%s.png", holder.item.getCountryCode());
            Uri codeUri = Uri.parse(codePath);
            Glide.with(getHostActivity()).load(codeUri)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.flagView);

            holder.nameView.setText(holder.item.getName());
            // The key is stored as a tag. onItemClicked and the favorite listener read it back.
            holder.nameView.setTag(holder.item.getKey());

            String detail = holder.item.getCountry();
            // Produces "Country (Detail)", or just the country when the detail is empty.
            if (!TextUtils.isEmpty(holder.item.getDetail())) {
                detail += " (" + holder.item.getDetail() + ")";
            }

            holder.detailView.setText(detail);
            holder.shareText = holder.item.toString();

            // The heart glyph reflects whether this key is in favoriteKeys.
            holder.favoriteIcon.setText(favoriteKeys.contains(holder.item.getKey()) ?
                    R.string.fontello_heart_full :
                    R.string.fontello_heart_empty);


            holder.nameView.setRobotoTypeface(9);
            holder.detailView.setRobotoTypeface(9);

            holder.favoriteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String key = String.valueOf(holder.nameView.getTag());
                    String name = holder.nameView.getText().toString();
                    int messageId;

                    // The toggle direction is read from the icon's current glyph. It must
                    // therefore match the strings set above.
                    if (holder.favoriteIcon.getText().toString().equals(getString(R.string.fontello_heart_empty))) {
                        getRecordDatabase().addFavorite(key);
                        // The local key list is updated along with the store, so refreshViews
                        // redraws the heart without a reload.
                        favoriteKeys.add(key);
                        messageId = R.string.success_add;
                    } else {
                        getRecordDatabase().removeFavorite(key);
                        favoriteKeys.remove(key);
                        messageId = R.string.success_remove;
                    }

                    // The store is updated even when there is no adapter. The views, the APN count
                    // and the snackbar are only updated when one exists.
                    if (adapter != null) {
                        refreshViews();
                        // The APN count is only refreshed when the host is a NavigationActivity.
                        if (getHostActivity() instanceof NavigationActivity) {
                            ((NavigationActivity) getHostActivity()).refreshApnCount();
                        }
                        Snackbar.make(recyclerView, getString(messageId, name), Snackbar.LENGTH_LONG)
                                .setAction("Action", null)
                                .show();
                    }
                }
            });
            holder.shareIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String shareBody = getString(R.string.share_text
                            , getString(R.string.app_name),
                            holder.shareText);

                    // Shares the record text as plain text through a chooser.
                    Intent sharingIntent = new Intent();
                    sharingIntent.setAction(Intent.ACTION_SEND);
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    sharingIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_with)));
                }
            });
        }

        @Override
        public RecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }
    }

    /**
     * Holds the views of one record row. bindViews fills them from list_item_record.
     */
    private class RecordViewHolder extends ItemHolder<ApnRecord> {
        public ImageView flagView;
        public RobotoTextView nameView;
        public RobotoTextView detailView;
        public TextView favoriteIcon;
        public TextView shareIcon;
        public String shareText;

        public RecordViewHolder(View itemView) {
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
