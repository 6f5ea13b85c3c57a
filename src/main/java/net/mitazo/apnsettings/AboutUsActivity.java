/*
 * Builds an about screen. onCreate inflates the layout, sets the header image and action bar,
 * fills the title, version and developer labels, and builds a six-row list. MenuAdapter binds each
 * MenuItem2 row to either a text icon or an image. Tapping a row passes its position to
 * performAction, which either opens a share chooser or hands a URL to AdUtils.openUrl. The case
 * numbers in performAction must stay in step with the order in which setupList adds rows.
 */
package net.mitazo.apnsettings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordanor.materialdesign.ads.AdUtils;
import com.tordanor.materialdesign.widget.kbv.KenBurnsView;

import java.util.ArrayList;
import java.util.List;

public class AboutUsActivity extends Activity {
    private RecyclerView list;

    private KenBurnsView headerPicture;
    private TextView titleView;
    private TextView versionView;
    private TextView developerView;

    /**
     * Must run after setContentView because every lookup reads the inflated layout. It ends with
     * setupList, which needs list to have been found already in onCreate.
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.app_name));
        versionView = (TextView) findViewById(R.id.tvVersion);
        final String versionName = AdUtils.getVersionName(this);
        versionView.setText(getString(R.string.version, versionName));

        developerView = (TextView) findViewById(R.id.tvDeveloper);
        developerView.setText(getString(R.string.developed_by, getString(R.string.developer_name)));

        setupList();
    }

    /**
     * position is the adapter row index, so the cases follow the add order in setupList. For
     * example, tapping the third row (position 2) builds the developer page address from
     * R.string.developer_id.
     */
    private void performAction(int position) {
        // Because url starts empty, the share case and any position outside 0 to 5 skip the
        // openUrl call below.
        String url = "";
        switch (position) {
            case 0:// app store page
                url = String.format("https://play.google.com/store/apps/details?id=%s", getPackageName());
                break;
            // Sharing sends plain text (the app name plus the store link) through a chooser
            // instead of setting url, so url stays empty.
            case 1:// Share
                String urlApp = String.format("https://play.google.com/store/apps/details?id=%s", getPackageName());

                String shareText = getString(R.string.app_share_text, getString(R.string.app_name), urlApp);
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_with)));
                break;
            case 2:// more apps
                url = String.format("https://play.google.com/store/apps/dev?id=%s", getString(R.string.developer_id));
                break;
            case 3:// Facebook
                url = getString(R.string.developer_fb_page);
                break;
            case 4:// Website
                url = getString(R.string.developer_website);
                break;
            case 5:// Privacy Policy
                url = getString(R.string.privacy_policy_url);
                break;

        }
        // TextUtils.isEmpty is true for null or zero length, so only a non-empty url is passed on.
        if (!TextUtils.isEmpty(url)) {
            AdUtils.openUrl(this, url);
        }
    }

    /**
     * Row order fixes the positions performAction switches on. The third argument picks how
     * onBindViewHolder shows iconRes: "font" rows set it as text, and "image" rows load it as a
     * drawable.
     */
    private void setupList() {
        List<MenuItem2> menus = new ArrayList<MenuItem2>();
        menus.add(new MenuItem2(getString(R.string.apppage_menu), R.string.aboutus_icon_store, "font"));
        menus.add(new MenuItem2(getString(R.string.shareapp_menu), R.string.aboutus_icon_share, "font"));
        menus.add(new MenuItem2(getString(R.string.moreapps_menu), R.string.aboutus_icon_more, "font"));
        menus.add(new MenuItem2(getString(R.string.facebook_app_menu), R.string.aboutus_icon_facebook, "font"));
        menus.add(new MenuItem2(getString(R.string.website_menu), R.drawable.badge_64, "image"));
        menus.add(new MenuItem2(getString(R.string.privacy_menu), R.drawable.badge_64, "image"));

        MenuAdapter adapter = new MenuAdapter(menus);
        list.setAdapter(adapter);
        list.setHasFixedSize(true);
        // A span count of 1 lays the rows out in a single column. The divider decoration reuses
        // that layout manager's orientation.
        list.setLayoutManager(new GridLayoutManager(list.getContext(), 1));
        list.addItemDecoration(new DividerItemDecoration(list.getContext(), ((GridLayoutManager) list.getLayoutManager()).getOrientation()));

    }


    /**
     * Expects the activity theme to provide an action bar. The title is blanked and the up arrow
     * enabled, and onOptionsItemSelected handles the up arrow.
     */
    private void setupActionBar() {

        ActionBar ab = getActionBar();
        ab.setTitle("");
        ab.setIcon(R.drawable.ic_transparent);
        ab.setDisplayShowTitleEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayUseLogoEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any view lookup; setupActionBar and initViews then run in
        // this order.
        setContentView(R.layout.activity_about_us);

        list = (RecyclerView) findViewById(R.id.item_list);

        headerPicture = (KenBurnsView) findViewById(R.id.header_picture);
        headerPicture.setImageResource(R.drawable.bkg);
        headerPicture.setScaleType(ImageView.ScaleType.CENTER_CROP);

        setupActionBar();
        initViews();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow arrives as android.R.id.home and finishes the activity; other items go
            // to the superclass.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Carries both an ImageView and a TextView icon; for each row, onBindViewHolder shows one and
     * hides the other.
     */
    private class ItemHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public TextView iconView;
        public ImageView imageView;
        public MenuItem2 item;

        public ItemHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.image);
            iconView = (TextView) itemView.findViewById(R.id.icon);
            titleView = (TextView) itemView.findViewById(R.id.text1);
        }
    }

    private class MenuAdapter extends RecyclerView.Adapter<ItemHolder> {

        private List<MenuItem2> items;

        public MenuAdapter(List<MenuItem2> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View item = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_about_us, viewGroup, false);
            return new ItemHolder(item);
        }

        @Override
        public void onBindViewHolder(ItemHolder itemHolder, final int position) {
            // The click listener below captures this bind-time position and hands it to
            // performAction.
            itemHolder.item = items.get(position);

            // Calling equalsIgnoreCase on the literal tolerates a null type; any type other than
            // "image" falls to the text-icon branch.
            if ("image".equalsIgnoreCase(itemHolder.item.getType())) {
                itemHolder.imageView.setVisibility(View.VISIBLE);
                itemHolder.iconView.setVisibility(View.GONE);
                itemHolder.imageView.setImageResource(itemHolder.item.getIconRes());
            } else {
                itemHolder.imageView.setVisibility(View.GONE);
                itemHolder.iconView.setVisibility(View.VISIBLE);
                // setText with an int treats iconRes as a string resource id, which matches the
                // R.string icons given to "font" rows.
                itemHolder.iconView.setText(itemHolder.item.getIconRes());

            }

            itemHolder.titleView.setText(itemHolder.item.getTitle());
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performAction(position);
                }
            });

        }
    }

    /**
     * Row data: title text, a resource id whose kind depends on type, and type itself.
     */
    private class MenuItem2 {
        private String title;
        private int iconRes;
        private String type;

        public MenuItem2(String title, int iconRes, String type) {
            this.title = title;
            this.iconRes = iconRes;
            this.type = type;
        }

        public String getTitle() {
            return title;
        }

        public int getIconRes() {
            return iconRes;
        }

        public String getType() {
            return type;
        }
    }

}
