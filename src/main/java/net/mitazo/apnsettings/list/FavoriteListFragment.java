package net.mitazo.apnsettings.list;

import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordanor.materialdesign.widget.font.RobotoTextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import net.mitazo.apnsettings.NavigationActivity;
import net.mitazo.apnsettings.R;
import net.mitazo.apnsettings.APNDetailActivity;
import net.mitazo.apnsettings.model.ApnRecord;

/**
 * Lists the user's favorite APN records. Rows can be swiped, and the heart icon is hidden.
 */
public class FavoriteListFragment extends ItemListFragment<ApnRecord> {
    /**
     * Launch {@link APNDetailActivity} to display {@link ApnRecord} details.
     * Start the new activity with {@link ApnRecord} key
     *
     * @param view     clicked item resource
     * @param position item position in list
     */
    @Override
    public void onItemClicked(View view, int position) {
        String key = String.valueOf(((TextView) view.findViewById(R.id.text1)).getTag());
        Intent intent = new Intent(getHostActivity(), APNDetailActivity.class);
        intent.putExtra("key", key);
        // The "caller" extra tells the detail screen it was opened from the favorites list.
        intent.putExtra("caller", "favorite");

        // Request code 100 identifies this launch when its result comes back.
        launchIntentForResult(intent, 100);
    }

    /**
     * Load all {@link ApnRecord} favorite items
     *
     * @return list of {@link ApnRecord}
     */
    @Override
    public List<ApnRecord> loadItems() {
        return getRecordDatabase().getFavoriteRecords();
    }


    /**
     * Swiping is enabled only for this fragment among these lists.
     */
    @Override
    public boolean isSwipeable() {
        return true;
    }

    /**
     * Performs the filtering operation of {@link ApnRecord} to show it's relevant search items to user
     *
     * @param query search query
     */
    @Override
    public List<ApnRecord> filterItems(String query) {
        // Favorite keys are read fresh on every filter, so the search covers only current
        // favorites.
        List<String> favKeys = getRecordDatabase().getFavoriteIds();
        // as in getFavoriteRecords: with no favorites an empty id list would match every record
        favKeys.add("0");
        return getRecordDatabase().searchRecordsByIdsAndOperator(favKeys, query);
    }

    /**
     * Hide the floating action button
     */
    @Override
    protected void onViewReady(View view) {
        final FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.setVisibility(View.GONE);
    }

    /**
     * Create RecyclerView.Adapter for list of Favorite Records
     * {@link ApnRecord}
     *
     * @return initialized adapter for fragment
     */
    @Override
    public RecyclerView.Adapter createAdapter() {
        return new FavoriteAdapter(items);
    }

    /**
     * Remove {@link ApnRecord} from list
     *
     * @param key keyName
     */
    public void removeRecord(String key) {
        // Removes only the first record with a matching key. It does nothing if the key is absent.
        for (ApnRecord record : items) {
            if (record.getKey().equals(key)) {
                items.remove(record);
                refreshViews();
                // The loop must stop right after removing. Continuing a for-each loop over the
                // modified list would throw ConcurrentModificationException.
                break;
            }
        }
    }

    /**
     * Custom fragment adapter implementation for {@link ApnRecord}
     */
    private class FavoriteAdapter extends UndoAdapter<ApnRecord, FavoriteViewHolder> {

        /**
         * Initialize adapter with list of APN
         */
        public FavoriteAdapter(List<ApnRecord> items) {
            super(items);
        }

        /**
         * Records in this adapter are identified by their APN key.
         */
        @Override
        protected String keyOf(ApnRecord record) {
            return record.getKey();
        }

        public FavoriteViewHolder inflateHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater
                    .from(viewGroup.getContext()).inflate(R.layout.list_item_record, viewGroup, false);

            return new FavoriteViewHolder(view);
        }

        /**
         * Implement custom ViewHolder. Once holder is ready it's time to bind the data to holder views
         * And register their callbacks
         *
         * @param holder provided ViewHolder
         */
        @Override
        protected void bindRecord(final FavoriteViewHolder holder) {
            final String codePath = String.format("file:///android_asset/flags/%s.png", holder.item.getCountryCode());
            Uri codeUri = Uri.parse(codePath);
            Glide.with(getHostActivity()).load(codeUri)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.flagView);

            holder.nameView.setText(holder.item.getName());
            holder.nameView.setTag(holder.item.getKey());

            String detail = holder.item.getCountry();
            if (!TextUtils.isEmpty(holder.item.getDetail())) {
                detail += " (" + holder.item.getDetail() + ")";
            }
            holder.detailView.setText(detail);
            holder.shareText = holder.item.toString();

            holder.nameView.setRobotoTypeface(9);
            holder.detailView.setRobotoTypeface(9);
            // Favorites are not toggled from the row. Removal goes through removeFavorite instead.
            holder.favoriteIcon.setVisibility(View.GONE);
            holder.shareIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String mShareBody = getString(R.string.share_text
                            , getString(R.string.app_name),
                            holder.shareText);

                    Intent sharingIntent = new Intent();
                    sharingIntent.setAction(Intent.ACTION_SEND);
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, mShareBody);
                    sharingIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_with)));
                }
            });
        }

        @Override
        public FavoriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        /**
         * Deletes the favorite from the store by key.
         */
        @Override
        protected void removeFavorite(ApnRecord record) {
            getRecordDatabase().removeFavorite(record.getKey());
            if (getHostActivity() instanceof NavigationActivity) {
                ((NavigationActivity) getHostActivity()).refreshApnCount();
            }
        }
    }

    private class FavoriteViewHolder extends ItemHolder<ApnRecord> {
        public ImageView flagView;
        public RobotoTextView nameView;
        public RobotoTextView detailView;
        public TextView favoriteIcon;
        public TextView shareIcon;
        public String shareText;

        public FavoriteViewHolder(View itemView) {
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
