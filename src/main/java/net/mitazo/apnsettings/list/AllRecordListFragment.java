/*
 * Shows APN records from every country in a list where each row can be marked as a favourite or
 * shared as text. loadItems, filterItems and onBeforeRefresh reload the favourite keys from the
 * record database before records are bound, and bindRecord uses those keys to draw the heart icon.
 * The favoriteIds list is shared state: binding reads it, and the heart click handler changes it
 * together with the database. Each record's key travels on titleText's tag, where both
 * onItemClicked and the favourite handler read it.
 */
package net.mitazo.apnsettings.list;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tordanor.materialdesign.widget.font.RobotoTextView;

import java.util.ArrayList;
import java.util.List;

import net.mitazo.apnsettings.NavigationActivity;
import net.mitazo.apnsettings.R;
import net.mitazo.apnsettings.APNDetailActivity;
import net.mitazo.apnsettings.model.ApnRecord;

public class AllRecordListFragment extends ItemListFragment<ApnRecord>
{
    /**
     * Local copy of the favourite keys; bindRecord checks membership here to pick the heart glyph,
     * so it must match the database whenever rows bind.
     */
    protected List<String> favoriteIds;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Starts empty so binding can query it before the first reload, though reloadFavoriteKeys
        // also copes with a null list.
        favoriteIds = new ArrayList<String>();
    }

    @Override
    public void onItemClicked(View view, int position)
    {
        String key;
        Intent intent;

        // The record key is the tag that bindRecord sets on titleText (R.id.text1);
        // String.valueOf turns a missing tag into "null" rather than throwing.
        key = String.valueOf(((TextView) view.findViewById(R.id.text1)).getTag());
        intent = new Intent(getHostActivity(), APNDetailActivity.class);
        // The detail activity receives the record key under the extra name "key".
        intent.putExtra("key", key);
        launchIntent(intent);
    }

    @Override
    public List<ApnRecord> loadItems()
    {
        // Favourites are reloaded before the records are returned so hearts match the database
        // when the new list binds.
        reloadFavoriteKeys();
        return getRecordDatabase().getRecordsForCountries();
    }

    @Override
    public void onBeforeRefresh()
    {
        reloadFavoriteKeys();
    }

    // Reloads the favourite keys from the record database
    protected void reloadFavoriteKeys()
    {
        // The list is cleared and refilled rather than appended to, so keys from an earlier load
        // are not duplicated.
        if (favoriteIds == null)
        {
            favoriteIds = new ArrayList<String>();
        }
        else
        {
            favoriteIds.clear();
        }
        favoriteIds.addAll(getRecordDatabase().getFavoriteIds());
    }

    @Override
    public List<ApnRecord> filterItems(String text)
    {
        reloadFavoriteKeys();
        // Search results get the same favourite reload as a full load, so filtered rows show
        // current hearts.
        return getRecordDatabase().searchRecordsByOperator(text);
    }

    @Override
    protected void onViewReady(View view)
    {
        FloatingActionButton fab;

        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        // The floating action button in the fragment's view is hidden for this list.
        fab.setVisibility(View.GONE);
    }

    @Override
    public RecyclerView.Adapter createAdapter()
    {
        // The adapter is built over the fragment's items list, which loadItems and filterItems
        // supply.
        return new RecordAdapter(items);
    }

    private class RecordAdapter extends UndoAdapter<ApnRecord, RecordViewHolder>
    {
        public RecordAdapter(List<ApnRecord> values)
        {
            super(values);
        }

        public RecordViewHolder inflateHolder(ViewGroup parent, int viewType)
        {
            View view;

            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_record, parent, false);
            return new RecordViewHolder(view);
        }

        @Override
        protected void bindRecord(final RecordViewHolder holder)
        {
            String url;
            String text;

            url = String.format("file:///android_asset/flags/%s.png", holder.item.getCountryCode());
            Glide.with(getHostActivity())
                .load(Uri.parse(url))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.flagImage);
            holder.titleText.setText(holder.item.getName());
            // The key rides on the title view's tag so click handlers can recover which record a
            // recycled row currently shows.
            holder.titleText.setTag(holder.item.getKey());
            text = holder.item.getCountry();
            // A country "Germany" with detail "LTE" shows as "Germany (LTE)"; a null or empty
            // detail leaves the country unchanged.
            if (!TextUtils.isEmpty(holder.item.getDetail()))
            {
                text += " (" + holder.item.getDetail() + ")";
            }
            holder.subtitleText.setText(text);
            // The record's text form is cached on the holder for the share action.
            holder.recordText = holder.item.toString();
            holder.favoriteIcon.setText(
                    favoriteIds.contains(holder.item.getKey())
                            ? R.string.fontello_heart_full
                            : R.string.fontello_heart_empty);
            holder.titleText.setRobotoTypeface(9);
            holder.subtitleText.setRobotoTypeface(9);
            holder.favoriteIcon.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    String key;
                    String title;
                    int messageId;

                    key = String.valueOf(holder.titleText.getTag());
                    title = holder.titleText.getText().toString();
                    // Favourite state is read from the icon's current glyph: an empty heart means
                    // the record is not yet a favourite, so it is added; any other glyph removes
                    // it.
                    if (holder.favoriteIcon.getText().toString().equals(getString(R.string.fontello_heart_empty)))
                    {
                        getRecordDatabase().addFavorite(key);
                        favoriteIds.add(key);
                        messageId = R.string.success_add;
                    }
                    else
                    {
                        getRecordDatabase().removeFavorite(key);
                        // Removal takes a String, so it drops the first matching key by value
                        // rather than by index.
                        favoriteIds.remove(key);
                        messageId = R.string.success_remove;
                    }
                    // refreshViews rebinds the rows so the heart flips; the activity's count is
                    // refreshed only if the host is a NavigationActivity, and the snackbar fills
                    // the message with the record title.
                    if (adapter != null)
                    {
                        refreshViews();
                        if (getHostActivity() instanceof NavigationActivity)
                        {
                            ((NavigationActivity) getHostActivity()).refreshApnCount();
                        }
                        Snackbar
                                .make(recyclerView, getString(messageId, title), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                }
            });
            holder.shareIcon.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    String text;
                    Intent intent;

                    // The shared text combines the app name with the record's cached text through
                    // the share_text format string.
                    text = getString(R.string.share_text, getString(R.string.app_name), holder.recordText);
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                    intent.setType("text/plain");
                    // A chooser lets the user pick the receiving app instead of using a default
                    // handler.
                    startActivity(Intent.createChooser(intent, getString(R.string.share_with)));
                }
            });
        }

        @Override
        public RecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // View holders are created through inflateHolder, which inflates list_item_record for
            // every row.
            return inflateHolder(parent, viewType);
        }
    }

    /**
     * Holds the row views for one record; the fields are set by bindViews from the ids in
     * list_item_record.
     */
    private class RecordViewHolder extends ItemHolder<ApnRecord>
    {
        public ImageView flagImage;
        public RobotoTextView titleText;
        public RobotoTextView subtitleText;
        public TextView favoriteIcon;
        /**
         * Text form of the bound record, set in bindRecord and read by the share listener.
         */
        public String recordText;
        public TextView shareIcon;

        public RecordViewHolder(View itemView)
        {
            super(itemView);
        }

        @Override
        public void bindViews(View view)
        {
            flagImage = (ImageView) view.findViewById(R.id.image);
            // The title view with id text1 also carries the record key as its tag.
            titleText = (RobotoTextView) view.findViewById(R.id.text1);
            subtitleText = (RobotoTextView) view.findViewById(R.id.text2);
            favoriteIcon = (TextView) view.findViewById(R.id.icon_favorite);
            shareIcon = (TextView) view.findViewById(R.id.icon_share);
        }
    }
}
