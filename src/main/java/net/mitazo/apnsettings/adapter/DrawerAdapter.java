/*
 * Turns a list of NavigationItem objects into rows of icon, title and counter for an AdapterView.
 * Each row is inflated once and its three TextViews are cached in a ViewHolder stored as the
 * view's tag, so recycled rows skip the findViewById lookups. An item's id is its request code
 * rather than its position, so two items with the same code share an id.
 */
package net.mitazo.apnsettings.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.mitazo.apnsettings.R;
import net.mitazo.apnsettings.model.NavigationItem;

public class DrawerAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<NavigationItem> items;

    public DrawerAdapter(Context context, List<NavigationItem> items) {
        this.context = context;
        this.inflater = (LayoutInflater) this.context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A listener that receives the row id gets the item's request code directly.
        return items.get(position).getRequestCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Passing parent with attachToRoot false gives the row its layout params while leaving
            // the AdapterView to add it.
            convertView = inflater.inflate(
                    R.layout.list_view_item_navigation_drawer, parent, false);

            holder = new ViewHolder();
            holder.icon = (TextView) convertView.findViewById(R.id.icon);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.notificationCount = (TextView) convertView
                    .findViewById(R.id.number_of_notification);

            convertView.setTag(holder);
        } else {
            // Every view this adapter inflates gets a holder as its tag, so a recycled view always
            // has one.
            holder = (ViewHolder) convertView.getTag();
        }

        NavigationItem item = items.get(position);
        Resources resources = context.getResources();
        // getIconResId() and getTitleResId() are used as string resource ids for the icon and title text.
        holder.icon.setText(resources.getString(item.getIconResId()));
        holder.title.setText(resources.getString(item.getTitleResId()));

        // Items with hideNumber set hide the counter; all others show getNumber().
        if (item.isHideNumber()) {
            holder.notificationCount.setVisibility(View.GONE);
        } else {
            holder.notificationCount.setVisibility(View.VISIBLE);
            // Joining with an empty string turns the int into text; handing the int to setText
            // directly would make it look up a resource id.
            holder.notificationCount.setText(""+item.getNumber());
        }

        return convertView;
    }

    /**
     * Caches one row's TextViews so binding only sets text and visibility.
     */
    private static class ViewHolder {
        public TextView title;
        public TextView icon;
        public TextView notificationCount;
    }
}
