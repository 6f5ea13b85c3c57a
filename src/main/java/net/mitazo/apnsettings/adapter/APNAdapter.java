/*
 * Binds a list of APN records to rows of list_item_default, showing a flag image, the name, and
 * the type with the country, plus an optional favorite heart and a share button. getView reuses
 * rows through a ViewHolder kept as the row's tag. Click listeners are attached only when a row is
 * first inflated, so at click time they read the current row's data from the holder and from
 * text1's tag, which every bind rewrites. Favorite clicks go to the Callbacks set by
 * setRowClickedCallback, and a no-op instance absorbs them until one is set.
 */
package net.mitazo.apnsettings.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.mitazo.apnsettings.R;
import net.mitazo.apnsettings.db.APNDB;
import net.mitazo.apnsettings.model.APN;
import net.mitazo.apnsettings.util.ImageUtil;

public class APNAdapter extends BaseAdapter {

    private Context mContext;
    protected LayoutInflater mInflater;
    private List<APN> mItems;
    private boolean mShouldShowFavIcon;

    /**
     * A do-nothing default, so favorite clicks made before setRowClickedCallback is called have a
     * target.
     */
    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onFavoriteToggleClicked(String id, boolean isFavorite) {
        }
    };

    private Callbacks mCallbacks = sDummyCallbacks;

    public interface Callbacks {
        void onFavoriteToggleClicked(String id, boolean isFavorite);
    }

    public APNAdapter(Context context, List<APN> items, boolean showFavIcon) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mItems = items;
        mShouldShowFavIcon = showFavIcon;
    }

    /**
     * The flag is read when a row is inflated, to set icon visibility and the listener, and on
     * every bind, to set the glyph. Rows inflated before a change keep the visibility and listener
     * they were given.
     */
    public void setShouldShowFavIcon(boolean b) {
        mShouldShowFavIcon = b;
    }

    public void setRowClickedCallback(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        APN item = mItems.get(position);
        // The record number string is parsed as the row id, so "42" gives id 42. A record number
        // that is not a decimal number throws NumberFormatException.
        return Long.parseLong(item.getRecordNumber());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        APN item = mItems.get(position);

        final ViewHolder holder;

        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_default, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView)convertView.findViewById(R.id.image);
            holder.text1 = (TextView)convertView.findViewById(R.id.text1);
            holder.text2 = (TextView)convertView.findViewById(R.id.text2);

            holder.icon1 = (TextView)convertView.findViewById(R.id.icon_favorite);
            // Visibility and the click listener are set once per inflated row, not on each bind.
            holder.icon1.setVisibility(mShouldShowFavIcon ? View.VISIBLE : View.GONE);
            if(mShouldShowFavIcon) {
                final ViewHolder holder1 = holder;
                holder.icon1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The id comes from the tag written at bind time, so it matches the item
                        // currently shown in a recycled row. The flag is true when the glyph shows
                        // the empty heart, meaning the tap asks to add a favorite.
                        mCallbacks.onFavoriteToggleClicked(holder1.text1.getTag().toString(), ((TextView)v).getText().toString().equals(mContext.getString(R.string.fontello_heart_empty)));
                    }
                });
            }

            holder.icon2 = (TextView)convertView.findViewById(R.id.icon_share);
            final ViewHolder holder1 = holder;
            holder.icon2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // shareText is read when the button is tapped, so it is the text of the item
                    // bound last to this row.
                    String shareBody = mContext.getString(R.string.share_text, mContext.getString(R.string.app_name), holder1.shareText);
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    sendIntent.setType("text/plain");
                    // The chooser lets the user pick the receiving app on each share.
                    mContext.startActivity(Intent.createChooser(sendIntent, mContext.getString(R.string.context_menu_share_with)));
                }
            });

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        ImageUtil.displayImage(holder.image, "assets://flags/" + item.getFlagImageName() + ".png", null);
        holder.text1.setText(item.getName());
        // Storing the record number as the tag is how the favorite listener and the fragments'
        // onListItemClick learn which item a row shows.
        holder.text1.setTag(item.getRecordNumber());
        holder.text2.setText(String.format("%s (%s)", item.getType(), item.getCountry()));
        holder.shareText = item.toString();

        if(mShouldShowFavIcon) {
            // APNDB's favorite id list is fetched for each bound row, and the full heart is chosen
            // when it contains this record number.
            holder.icon1.setText(APNDB.getInstance(mContext).getFavoriteAPNIds().contains(item.getRecordNumber()) ? R.string.fontello_heart_full : R.string.fontello_heart_empty);
        }

        return convertView;
    }

    /**
     * Caches the row's views and the text to share, so rows skip findViewById after their first
     * inflation.
     */
    private static class ViewHolder {
        public ImageView image;
        public TextView text1;
        public TextView text2;
        public TextView icon1;
        public TextView icon2;
        public String shareText;
    }

}
