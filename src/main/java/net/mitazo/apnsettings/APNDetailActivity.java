/*
 * Shows one APN record, looked up by the "key" intent extra, under a header picture that slides up
 * and collapses into the action bar as the content scrolls. onCreate computes the header's scroll
 * limit, loads the record and sets up the action bar. It then calls updateAPNDetailsView, which
 * registers a scroll listener that drives interpolate and setTitleAlpha, and fills the detail
 * fields. The options menu can open the system APN settings, share the record, or add it to or
 * remove it from the favourites in RecordDatabase. When a "caller" extra is present and the record
 * ends up removed from favourites, going back returns RESULT_OK with "removeAPNId". The native ad
 * view is paused, resumed and destroyed together with the activity.
 */
package net.mitazo.apnsettings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tordanor.materialdesign.widget.AlphaForegroundColorSpan;
import com.tordanor.materialdesign.widget.SnackBar;
import com.tordanor.materialdesign.widget.kbv.KenBurnsView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import net.mitazo.apnsettings.loader.RecordDatabase;
import net.mitazo.apnsettings.model.ApnRecord;
import net.mitazo.apnsettings.store.NavigationUtils;

public class APNDetailActivity extends Activity {

    protected RecordDatabase db;
    private SpannableString mSpannableString;
    private AlphaForegroundColorSpan mAlphaForegroundColorSpan;
    private int mActionBarTitleColor;
    private int mActionBarHeight;
    private int mHeaderHeight;
    private ScrollView mScrollView;
    private View mHeader;
    private KenBurnsView mHeaderPicture;
    private View mHeaderContainer;
    private ImageView mHeaderLogo;
    /**
     * Most negative translation the header may reach, so the action bar's height of header stays
     * visible; for a 300px header and a 56px action bar it is -244.
     */
    private int mMinHeaderTranslation;
    /**
     * Both rects are reused on every scroll event by interpolate rather than allocated each time.
     */
    private RectF mRect1 = new RectF();
    private RectF mRect2 = new RectF();
    /**
     * Scratch holder for resolving the action bar size attribute in getActionBarHeight.
     */
    private TypedValue mTypedValue = new TypedValue();
    private AccelerateDecelerateInterpolator mSmoothInterpolator;
    private ApnRecord mItem;
    private TextView tvTitle;
    /**
     * Set from the favourite ids when the record loads, read by onCreateOptionsMenu to pick the
     * icon and title, and flipped by the favourite action.
     */
    private boolean isFavorite;
    /**
     * Non-null only when the launching intent carried a "caller" extra; only then can isListDirty
     * become true and a result be returned.
     */
    private String caller;
    private MenuItem favoriteItem;
    private LayoutInflater mInflater;
    private View mAdContainer;
    private NativeExpressAdView mNativeAdView;
    private View mPlaceHolderView;

    /**
     * True when, in this visit, the record's last favourite change was a removal; onBackPressed
     * then reports the key back to the caller.
     */
    private boolean isListDirty = false;

    /**
     * Shared by every detail field; each of those views gets a label string as its tag in
     * updateAPNDetailsView, which names the field in the confirmation message.
     */
    View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                if (!TextUtils.isEmpty(tv.getText().toString())) {
                    boolean copied = NavigationUtils.copyToClipboard(APNDetailActivity.this, tv.getText().toString());
                    if (copied) {
                        // Colons are stripped from the label, so a tag of "APN:" gives "APN" in
                        // the message.
                        String label = tv.getTag().toString().replaceAll(":", "");
                        SnackBar copySnackbar = new SnackBar(APNDetailActivity.this, getString(R.string.message_copy_success, label));
                        copySnackbar.show();
                    }
                }
            }
            // Returning false leaves the long press unconsumed.
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSmoothInterpolator = new AccelerateDecelerateInterpolator();
        mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.ken_burns_header);

        // Computed before setContentView because it needs only resources and the theme; the header
        // starts at 0 and may move up to this value.
        mMinHeaderTranslation = -mHeaderHeight + getActionBarHeight();
        setContentView(R.layout.activity_apn_detail);

        //Image Loader
        ImageLoader imageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton, so it is initialised only when no earlier
        // screen has done so.
        if (!imageLoader.isInited())
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        db = RecordDatabase.getInstance(this);

        mInflater = getLayoutInflater();

        Intent i = getIntent();
        String selectedId = i.getStringExtra("key");
        caller = i.getStringExtra("caller");
        // Without a "key" extra, or with an unknown one, mItem stays null. The title then falls back
        // to the app name, and no detail fields or ad view are set up.
        if (selectedId != null) {
            mItem = db.getRecordById(selectedId);
        }

        mScrollView = (ScrollView) findViewById(R.id.scrollView1);

        mHeader = findViewById(R.id.header);

        mHeaderPicture = (KenBurnsView) findViewById(R.id.header_picture);
        mHeaderPicture.setImageResource(R.drawable.foam_2);
        mHeaderPicture.setScaleType(ImageView.ScaleType.CENTER_CROP);

        mHeaderLogo = (ImageView) findViewById(R.id.header_logo);
        mHeaderContainer = findViewById(R.id.header_container);
        mActionBarTitleColor = Color.WHITE;


        // Built once; setTitleAlpha reapplies its span with a new alpha on every scroll and sets
        // it as the action bar title again.
        mSpannableString = new SpannableString(mItem == null ? getString(R.string.app_name) : mItem.getName());

        mAlphaForegroundColorSpan = new AlphaForegroundColorSpan(mActionBarTitleColor);


        setupActionBar();

        // Must run after mItem is loaded and the views are found, since it reads both and sets
        // isFavorite before the menu is built.
        updateAPNDetailsView();

    }

    @Override
    public void onDestroy() {
        // mNativeAdView exists only when a record was loaded, hence the null checks here and in
        // onPause and onResume.
        if (mNativeAdView != null) {
            mNativeAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (mNativeAdView != null) {
            mNativeAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mNativeAdView != null) {
            mNativeAdView.resume();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_detail, menu);
        favoriteItem = menu.findItem(R.id.favorite);

        // Reflects isFavorite as set in updateAPNDetailsView: a filled icon with the remove title,
        // or the outline icon with the add title.
        favoriteItem.setIcon(isFavorite ? R.drawable.ic_action_action_favorite : R.drawable.ic_action_action_favorite_outline);
        favoriteItem.setTitle(isFavorite ? getString(R.string.context_menu_remove) : getString(R.string.context_menu_add));
        // Without a record there is nothing to share or to mark as favourite.
        menu.findItem(R.id.share).setVisible(mItem != null);
        favoriteItem.setVisible(mItem != null);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // handle item selection
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                break;
            }
            case R.id.launch: {
                // Opens the system APN settings screen, where the values shown here can be
                // entered.
                Intent myIntent = new Intent(Settings.ACTION_APN_SETTINGS);
                startActivity(myIntent);
                break;
            }
            case R.id.share: {
                // The share text is built from the app name and the record's toString output.
                String shareText = getString(R.string.share_text, getString(R.string.app_name), mItem.toString());
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getString(R.string.context_menu_share_with)));
                break;
            }
            case R.id.favorite: {
                // Each toggle writes to the database at once, then updates the snackbar, the icon,
                // the title and the local flag to match.
                if (isFavorite) {
                    db.removeFavorite(mItem.getKey());
                    SnackBar completeSnackbar = new SnackBar(this, getString(R.string.success_remove, mItem.getName()));
                    completeSnackbar.show();
                    item.setIcon(R.drawable.ic_action_action_favorite_outline);
                    item.setTitle(getString(R.string.context_menu_add));
                    isFavorite = false;
                    // Removing marks the caller's list as stale so that onBackPressed asks it to
                    // drop this record.
                    if (caller != null)
                        isListDirty = true;
                } else {
                    db.addFavorite(mItem.getKey());
                    SnackBar completeSnackbar = new SnackBar(this, getString(R.string.success_add, mItem.getName()));
                    completeSnackbar.show();
                    item.setIcon(R.drawable.ic_action_action_favorite);
                    item.setTitle(getString(R.string.context_menu_remove));
                    isFavorite = true;
                    // Adding the record back in the same visit clears the flag, so the caller
                    // keeps it in its list.
                    if (caller != null)
                        isListDirty = false;
                }
                break;
            }
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // isListDirty is only set by the favourite action, which is visible only when mItem
        // exists, so mItem.getKey is reached with a record loaded.
        if (caller != null && isListDirty ) {
            Intent intent = new Intent();
            intent.putExtra("removeAPNId", mItem.getKey());
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            super.onBackPressed();
        }
        // The custom transition is applied on both paths, whether a result was set or not.
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // IMMERSIVE_STICKY exists only from KitKat on; the flags are set again each time the
        // window regains focus.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    private void updateAPNDetailsView() {
        // The listener is added only while this observer is alive; otherwise the header stays
        // fixed.
        ViewTreeObserver vto = mScrollView.getViewTreeObserver();

        if (vto.isAlive()) {
            vto.addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    int scrollY = mScrollView.getScrollY();
                    // The header follows the scroll up to the limit: scrollY 100 gives -100, and
                    // scrollY 400 with a -244 limit stops at -244.
                    mHeader.setTranslationY(Math.max(-scrollY, mMinHeaderTranslation));
                    // Collapse progress from 0 to 1: a translation of -100 over a -244 limit gives
                    // about 0.41, and a full collapse gives 1.
                    float ratio = clamp(mHeader.getTranslationY() / mMinHeaderTranslation, 0.0f, 1.0f);
                    interpolate(mHeaderLogo, getActionBarIconView(), mSmoothInterpolator.getInterpolation(ratio));
                    // 5r - 4 is positive only above r = 0.8, so the action bar title fades in over
                    // the last fifth of the collapse; r = 0.9 gives alpha 0.5.
                    setTitleAlpha(clamp(5.0F * ratio - 4.0F, 0.0F, 1.0F));
                }
            });
        }

        if (mItem != null) {
            // Decides the initial favourite state that onCreateOptionsMenu shows.
            isFavorite = db.getFavoriteIds().contains(mItem.getKey());

            tvTitle = (TextView) findViewById(R.id.tvTitle);

            TextView tvType = (TextView) findViewById(R.id.tvType);
            tvType.setOnLongClickListener(onLongClickListener);

            TextView tvCountry = (TextView) findViewById(R.id.tvCountry);
            tvCountry.setOnLongClickListener(onLongClickListener);

            TextView tvAccountName = (TextView) findViewById(R.id.tvAccountName);
            tvAccountName.setOnLongClickListener(onLongClickListener);

            TextView tvAPN = (TextView) findViewById(R.id.tvAPN);
            tvAPN.setOnLongClickListener(onLongClickListener);

            TextView tvProxy = (TextView) findViewById(R.id.tvProxy);
            tvProxy.setOnLongClickListener(onLongClickListener);

            TextView tvPort = (TextView) findViewById(R.id.tvPort);
            tvPort.setOnLongClickListener(onLongClickListener);

            TextView tvUserName = (TextView) findViewById(R.id.tvUserName);
            tvUserName.setOnLongClickListener(onLongClickListener);

            TextView tvPassword = (TextView) findViewById(R.id.tvPassword);
            tvPassword.setOnLongClickListener(onLongClickListener);

            TextView tvServer = (TextView) findViewById(R.id.tvServer);
            tvServer.setOnLongClickListener(onLongClickListener);

            TextView tvMMSC = (TextView) findViewById(R.id.tvMMSC);
            tvMMSC.setOnLongClickListener(onLongClickListener);

            TextView tvMMSProxy = (TextView) findViewById(R.id.tvMMSProxy);
            tvMMSProxy.setOnLongClickListener(onLongClickListener);

            TextView tvMMSPort = (TextView) findViewById(R.id.tvMMSPort);
            tvMMSPort.setOnLongClickListener(onLongClickListener);

            TextView tvMCC = (TextView) findViewById(R.id.tvMCC);
            tvMCC.setOnLongClickListener(onLongClickListener);

            TextView tvMNC = (TextView) findViewById(R.id.tvMNC);
            tvMNC.setOnLongClickListener(onLongClickListener);

            TextView tvAuthType = (TextView) findViewById(R.id.tvAuthType);
            tvAuthType.setOnLongClickListener(onLongClickListener);

            TextView tvAPNType = (TextView) findViewById(R.id.tvAPNType);
            tvAPNType.setOnLongClickListener(onLongClickListener);

            TextView tvAPNProtocol = (TextView) findViewById(R.id.tvAPNProtocol);
            tvAPNProtocol.setOnLongClickListener(onLongClickListener);

            TextView tvAPNEnable = (TextView) findViewById(R.id.tvAPNEnable);
            tvAPNEnable.setOnLongClickListener(onLongClickListener);

            TextView tvBearer = (TextView) findViewById(R.id.tvBearer);
            tvBearer.setOnLongClickListener(onLongClickListener);

            TextView tvComments = (TextView) findViewById(R.id.tvComments);
            tvComments.setOnLongClickListener(onLongClickListener);

            // Each field below gets its value as text and its label as tag; the long-click
            // listener reads that tag.
            tvTitle.setText(mItem.getName());

            tvType.setText(mItem.getDetail());
            tvType.setTag(getString(R.string.label_type));

            tvCountry.setText(mItem.getCountry());
            tvCountry.setTag(getString(R.string.label_country));

            tvAccountName.setText(mItem.getAccountName());
            tvAccountName.setTag(getString(R.string.label_account_name));

            tvAPN.setText(mItem.getApn());
            tvAPN.setTag(getString(R.string.label_apn));

            tvProxy.setText(mItem.getProxy());
            tvProxy.setTag(getString(R.string.label_proxy));

            tvPort.setText(mItem.getPort());
            tvPort.setTag(getString(R.string.label_port));

            tvUserName.setText(mItem.getUserName());
            tvUserName.setTag(getString(R.string.label_user_name));

            tvPassword.setText(mItem.getPassword());
            tvPassword.setTag(getString(R.string.label_password));

            tvServer.setText(mItem.getServer());
            tvServer.setTag(getString(R.string.label_server));

            tvMMSC.setText(mItem.getMmsc());
            tvMMSC.setTag(getString(R.string.label_mmsc));

            tvMMSProxy.setText(mItem.getMmsProxy());
            tvMMSProxy.setTag(getString(R.string.label_mms_proxy));

            tvMMSPort.setText(mItem.getMmsPort());
            tvMMSPort.setTag(getString(R.string.label_mms_port));

            tvMCC.setText(mItem.getMcc());
            tvMCC.setTag(getString(R.string.label_mcc));

            tvMNC.setText(mItem.getMnc());
            tvMNC.setTag(getString(R.string.label_mnc));

            tvAuthType.setText(mItem.getAuthenticationType());
            tvAuthType.setTag(getString(R.string.label_auth_type));

            tvAPNType.setText(mItem.getApnType());
            tvAPNType.setTag(getString(R.string.label_apn_type));

            tvAPNProtocol.setText(mItem.getApnProtocol());
            tvAPNProtocol.setTag(getString(R.string.label_apn_protocol));

            tvAPNEnable.setText(mItem.getApnEnable());
            tvAPNEnable.setTag(getString(R.string.label_apn_enable));

            tvBearer.setText(mItem.getBearer());
            tvBearer.setTag(getString(R.string.label_bearer));

            tvComments.setText(mItem.getComment());
            tvComments.setTag(getString(R.string.label_comments));

            // Card around the ad; the ad listener hides it on failure and shows it once an ad
            // loads.
            mAdContainer = findViewById(R.id.cardNativeAd);

            LinearLayout adContainer = (LinearLayout) findViewById(R.id.adContainer);
            mNativeAdView = new NativeExpressAdView(this);
            mNativeAdView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // Fixed ad size of 344 by 132 dp.
            mNativeAdView.setAdSize(new AdSize(344, 132));
            mNativeAdView.setAdUnitId(getString(R.string.native_admob_key));
            adContainer.addView(mNativeAdView);

            setupAdView();

        }
    }

    private void setupAdView() {
        // The emulator is registered as a test device, so emulator runs get test ads.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        mNativeAdView.loadAd(adRequest);
        mNativeAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Hides the whole card, so a failed load leaves no empty space.
                mAdContainer.setVisibility(View.GONE);
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                mAdContainer.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });
    }

    /**
     * Alpha 0 hides the action bar title and leaves tvTitle fully opaque; alpha 1 does the
     * reverse, so only one title is seen at the ends of the collapse.
     */
    private void setTitleAlpha(float alpha) {
        mAlphaForegroundColorSpan.setAlpha(alpha);
        // Setting the same span object again moves it over the whole text; setting the title again
        // makes the action bar draw it with the new alpha.
        mSpannableString.setSpan(mAlphaForegroundColorSpan, 0, mSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getActionBar().setTitle(mSpannableString);
        // tvTitle stays null when no record was loaded, so only the action bar title fades then.
        if (tvTitle != null)
            tvTitle.setAlpha(1F - alpha);
    }


    /**
     * Limits value to [min, max]: clamp(1.3f, 0f, 1f) gives 1 and clamp(-0.2f, 0f, 1f) gives 0.
     */
    public static float clamp(float value, float min, float max) {
        return Math.max(Math.min(value, max), min);
    }

    /**
     * Moves and scales view1 toward view2 linearly in interpolation: at 0 nothing changes, at 1
     * view1's box matches view2's in size and centre.
     */
    private void interpolate(View view1, View view2, float interpolation) {
        // Horizontal bounds come from view1 itself, vertical bounds from the header container.
        mRect1.set(view1.getLeft(), mHeaderContainer.getTop(), view1.getRight(), mHeaderContainer.getBottom());
        getOnScreenRect(mRect2, view2);

        // Scale runs from 1 to the size ratio: a 200px-wide start and a 40px-wide target give 0.2
        // at interpolation 1 and 0.6 at 0.5.
        float scaleX = 1.0F + interpolation * (mRect2.width() / mRect1.width() - 1.0F);
        float scaleY = 1.0F + interpolation * (mRect2.height() / mRect1.height() - 1.0F);
        // Half the difference of summed edges equals the centre offset: start 100 to 300 and
        // target 10 to 50 give -170 at interpolation 1.
        float translationX = 0.5F * (interpolation * (mRect2.left + mRect2.right - mRect1.left - mRect1.right));
        float translationY = 0.5F * (interpolation * (mRect2.top + mRect2.bottom - mRect1.top - mRect1.bottom));

        view1.setTranslationX(translationX);
        // The header's current translation is subtracted from the vertical offset before it is
        // applied to view1.
        view1.setTranslationY(translationY - mHeader.getTranslationY());
        view1.setScaleX(scaleX);
        view1.setScaleY(scaleY);
    }

    private void getOnScreenRect(RectF rect, View view) {
        // Uses the view's layout bounds within its parent, without adding any parent offsets.
        rect.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    private void setupActionBar() {

        final ActionBar actionBar = getActionBar();
        actionBar.setIcon(R.drawable.ic_transparent);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);

    }

    private ImageView getActionBarIconView() {
        // Looks up the action bar's home icon by the platform id; its bounds are the target the
        // header logo shrinks into.
        return (ImageView) findViewById(android.R.id.home);
    }

    private int getActionBarHeight() {
        // A value of 0 means not yet resolved; later calls return the cached pixel size.
        if (mActionBarHeight != 0) {
            return mActionBarHeight;
        }
        getTheme().resolveAttribute(android.R.attr.actionBarSize, mTypedValue, true);
        // Converts the theme's actionBarSize dimension to pixels for the current display metrics.
        mActionBarHeight = TypedValue.complexToDimensionPixelSize(mTypedValue.data, getResources().getDisplayMetrics());
        return mActionBarHeight;
    }
}
