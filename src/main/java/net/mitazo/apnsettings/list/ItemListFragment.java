/*
 * Base for fragments that show a list of T in a RecyclerView with an empty-state view, an optional
 * ad banner, row clicks gated by an interstitial and, for swipeable lists, swipe removal with a
 * 3-second undo. onCreateView inflates the layout, lets the subclass hook in through onViewReady,
 * builds the adapter with createAdapter, fills items through applyFilter and then sets up ads.
 * createAdapter must return an UndoAdapter, since setupRecycler casts to it. The clickLocked flag
 * lets one row click navigate until onResume or applyFilter clears it.
 */
package net.mitazo.apnsettings.list;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordanor.materialdesign.ads.AdUtils;
import com.tordanor.materialdesign.ads.InterstitialNavigator;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.mitazo.apnsettings.MainApplication;
import net.mitazo.apnsettings.R;
import net.mitazo.apnsettings.loader.RecordDatabase;
import net.mitazo.apnsettings.store.AppPreferences;
import net.mitazo.apnsettings.store.NavigationUtils;

public abstract class ItemListFragment<T> extends Fragment {
    /**
     * Cleared and refilled in place by applyFilter, never replaced, so an adapter holding this
     * list keeps seeing current data.
     */
    protected List<T> items = new ArrayList<T>();
    private LinearLayout emptyContainer;
    /**
     * Null until setupRecycler runs, which refreshViews checks before notifying.
     */
    protected RecyclerView.Adapter adapter;
    protected RecyclerView recyclerView;
    /**
     * The last clicked row, passed to onItemClicked once navigation goes ahead.
     */
    protected View selectedView;
    /**
     * Built anew on each view creation in setupAds; row clicks go through it when
     * shouldShowInterstitial() is true.
     */
    protected InterstitialNavigator interstitialAd;
    protected LayoutInflater inflater;
    /**
     * Set by the first row click and cleared in onResume() and applyFilter, so a double tap navigates
     * once.
     */
    protected boolean clickLocked;
    private LinearLayout adContainer;
    private AdView adView;
    /**
     * Set by initStores; getRecordDatabase fills it on demand when still null.
     */
    private RecordDatabase recordDatabase;
    /**
     * Captured in onCreate(Bundle); getHostActivity returns it whenever getActivity() is null.
     */
    private FragmentActivity fallbackHost;

    /**
     * Uses the application context rather than the host activity, so it can run before attachment;
     * it runs from onCreate, from onCreateView and, when needed, from getRecordDatabase.
     */
    private void initStores() {
        AppPreferences.init(MainApplication.getAppContext());
        recordDatabase = RecordDatabase.getInstance(MainApplication.getAppContext());
    }


    private void setupAds() {
        // getHostActivity supplies the captured activity when getActivity() is null; without an
        // adView in the layout the banner part stops here.
        interstitialAd = new InterstitialNavigator(getString(R.string.inters_admob_key), getHostActivity(), 10);

        if (adView == null) {
            return;
        }
        // The container is shown when the banner loads and hidden when it fails, so a failed banner
        // leaves no empty slot.
        AdUtils.loadBanner(adView, adContainer);
    }

    private void setupRecycler() {
        // The adapter must exist and know its undo setting before it is attached; swipe handling
        // and the gap divider are added only when isSwipeable() is true.
        adapter = createAdapter();
        ((UndoAdapter) adapter).setUndoEnabled(isSwipeable());
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(createItemDecoration());

        if (isSwipeable()) {
            enableSwipeToDismiss();
            setupDividers();
        }
    }

    private void enableSwipeToDismiss() {
        // no drag directions, swipe left or right
        ItemTouchHelper.SimpleCallback callback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // A row already in its undo window can't be swiped again; returning 0 disables
                // both directions for it.
                int position = viewHolder.getAdapterPosition();
                UndoAdapter adapter = (UndoAdapter) recyclerView.getAdapter();
                if (adapter.isUndoEnabled() && adapter.isPendingRemoval(position)) {
                    return 0;
                }
                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false; // Do nothing
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                // Remove swiped item from list and notify the RecyclerView
                int position = viewHolder.getAdapterPosition();
                // Left and right swipes lead to the same result; swipeDir is not read.
                UndoAdapter adapter = (UndoAdapter) recyclerView.getAdapter();
                // With undo enabled, the swipe starts a 3-second undo window; otherwise the row is removed
                // at once.
                if (adapter.isUndoEnabled()) {
                    adapter.scheduleRemoval(position);
                } else {
                    adapter.removeItem(position);
                }
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * While rows animate after a removal, paints the gap they are closing with a solid colour so
     * no hole shows between the moving rows; the drawable is made on the first onDraw.
     */
    private void setupDividers() {
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            Drawable divider;
            boolean prepared;

            private void prepare() {
                divider = new ColorDrawable(ContextCompat.getColor(ItemListFragment.this.getContext(),
                        R.color.main_color_200
                ));

                prepared = true;
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                if (!prepared) {
                    prepare();
                }

                // Only during item animations; otherwise nothing extra is drawn.
                if (parent.getItemAnimator().isRunning()) {
                    int left = 0, right = parent.getWidth();
                    int top = 0, bottom = 0;

                    View above = null, below = null;

                    // The last child with negative translation marks the upper edge of the gap and
                    // the first child with positive translation the lower edge.
                    int childCount = parent.getLayoutManager().getChildCount();
                    for (int p = 0; p < childCount; p++) {
                        View child = parent.getLayoutManager().getChildAt(p);
                        if (child.getTranslationY() < 0) {
                            // view is coming down
                            above = child;
                        } else if (child.getTranslationY() > 0) {
                            // view is coming up
                            if (below == null) {
                                below = child;
                            }
                        }
                    }
                    // Example: above.getBottom() 300 with translationY -100 and below.getTop() 400
                    // with translationY 50 give top 200 and bottom 450.
                    if (above != null && below != null) {
                        // views are coming down AND going up to fill the void
                        top = above.getBottom() + (int) above.getTranslationY();
                        bottom = below.getTop() + (int) below.getTranslationY();
                    } else if (above != null) {
                        // views are going down to fill the void
                        top = above.getBottom() + (int) above.getTranslationY();
                        bottom = above.getBottom();
                    } else if (below != null) {
                        // views are coming up to fill the void
                        top = below.getTop();
                        bottom = below.getTop() + (int) below.getTranslationY();
                    }

                    // When no child is moving, top and bottom stay 0, so the divider has no
                    // height.
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(c);
                }

                super.onDraw(c, parent, state);
            }
        });
    }

    /**
     * Abstract methods and default behavior to override
     */
    public abstract List<T> loadItems();

    /**
     * Gets the clicked row view and the position captured when that row's click listener was
     * bound.
     */
    public abstract void onItemClicked(View view, int position);

    /**
     * Must return an UndoAdapter; setupRecycler casts to it and fails with ClassCastException
     * otherwise.
     */
    public abstract RecyclerView.Adapter createAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        initStores();


        // onViewReady runs before the adapter is created, so subclass view setup is done by then;
        // applyFilter("") then loads the full list through loadItems.
        View layout = inflater.inflate(getLayoutRes(), container, false);
        emptyContainer = (LinearLayout) layout.findViewById(android.R.id.empty);
        recyclerView = (RecyclerView) layout.findViewById(R.id.item_list);

        TextView emptyIcon = (TextView) layout.findViewById(R.id.emptyIcon);
        // getEmptyIconRes is a string resource id, which setText resolves to the icon text.
        emptyIcon.setText(getEmptyIconRes());

        adContainer = (LinearLayout) layout.findViewById(R.id.adContainer);
        adView = (AdView) layout.findViewById(R.id.adView);

        onViewReady(layout);

        setupRecycler();
        applyFilter("");
        setupAds();
        return layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStores();

        fallbackHost = getActivity();
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unlocks row clicks, which stay locked after a navigation, and rebuilds the visible state
        // from items.
        clickLocked = false;
        refreshViews();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Generic setup code
     */

    public final FragmentActivity getHostActivity() {
        return getActivity() == null ? fallbackHost : getActivity();
    }

    /**
     * Exactly one of the list and the empty view is visible, depending on whether items is empty.
     * Each step is skipped while its view or adapter does not exist yet, so this can run before
     * onCreateView. onBeforeRefresh runs just before notifyDataSetChanged, and onDataRefreshed
     * runs at the end in every case.
     */
    public final void refreshViews() {
        if (recyclerView != null) {
            recyclerView.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
        }

        if (emptyContainer != null) {
            emptyContainer.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        }

        if (adapter != null) {
            onBeforeRefresh();
            adapter.notifyDataSetChanged();
        }

        onDataRefreshed();
    }

    protected void onDataRefreshed() {
        //please override me
    }

    protected final RecordDatabase getRecordDatabase() {
        // Covers calls made before onCreate(Bundle) or the view setup ran initStores.
        if (recordDatabase == null) {
            initStores();
        }
        return recordDatabase;
    }

    /**
     * Subclasses return true to get swipe removal with undo and the gap divider; setupRecycler
     * reads it once.
     */
    public boolean isSwipeable() {
        return false;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        hideSearchMenu(menu);
    }

    /**
     * Lists that can't be searched hide the host's search item here.
     */
    public void hideSearchMenu(Menu menu) {
        // please override me
    }

    public int getHintResId() {
        return R.string.search_hint;
    }

    /**
     * A string id, so a title can be had before the fragment is attached.
     */
    public int getScreenTitle() {
        return R.string.title_search;
    }

    public void onBeforeRefresh() {
        // please override me
    }

    /**
     * When true, a row click waits for InterstitialNavigator before onItemClicked runs.
     */
    public boolean shouldShowInterstitial() {
        return true;
    }

    protected int getLayoutRes() {
        return R.layout.fragment_list_views;
    }

    protected int getEmptyIconRes() {
        return R.string.material_icon_list;
    }

    /**
     * Requires the RecyclerView's layout manager to be a GridLayoutManager by the time
     * setupRecycler calls this; dividers follow its orientation.
     */
    protected DividerItemDecoration createItemDecoration() {
        return new DividerItemDecoration(recyclerView.getContext(),
                ((GridLayoutManager) recyclerView.getLayoutManager()).getOrientation());
    }

    /**
     * The default ignores the query and returns the full list.
     */
    public List<T> filterItems(String query) {
        return loadItems();
    }

    /**
     * Convenience methods
     */
    protected final void launchIntent(Intent intent) {
        // Both launch helpers go through getHostActivity and NavigationUtils, so the forward
        // transition is applied.
        NavigationUtils.startActivityWithTransition(getHostActivity(), intent);
    }

    protected final void launchIntentForResult(Intent intent, int requestCode) {
        NavigationUtils.startActivityForResultWithTransition(getHostActivity(), intent, requestCode);
    }

    protected void onViewReady(View layoutView) {
        //please override me
    }

    /**
     * Internal definitions
     */
    public final void applyFilter(String filter) {
        // An empty or null filter loads everything, anything else goes to filterItems:
        // applyFilter("") calls loadItems, and applyFilter("ab") calls filterItems("ab"). A new
        // result also unlocks clicks.
        items.clear();
        items.addAll(TextUtils.isEmpty(filter) ? loadItems() : filterItems(filter));
        clickLocked = false;
        refreshViews();
    }


    /**
     * Renders each row either normally or as an undo row, depending on whether its keyOf(item) is
     * in pendingKeys. Pending removals are tracked twice: by key to choose the row state, and by
     * the item itself in pendingRemovals to find the delayed Runnable that undo cancels.
     */
    protected abstract class UndoAdapter<T, VH extends ItemHolder<T>>
            extends RecyclerView.Adapter<VH> {

        /**
         * The list that createAdapter passes in; removals modify it.
         */
        private List<T> items;
        /**
         * Keys of rows in their undo window; a key here makes onBindViewHolder show undoView.
         */
        private List<String> pendingKeys;
        private boolean undoEnabled;

        public UndoAdapter(List<T> items) {
            this.items = items;
            this.pendingKeys = new ArrayList<>();
        }

        /**
         * Created on the thread that builds the adapter, so the removal Runnables run on that
         * thread's looper.
         */
        private Handler handler = new Handler(); // handler for running delayed runnables
        /**
         * Relies on T's equals and hashCode to find the Runnable again on undo.
         */
        private Map<T, Runnable> pendingRemovals = new HashMap<T, Runnable>();

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Must return distinct keys for distinct rows: rows match pending removals by key alone,
         * so with this default every row with an undoView shows the undo state while any one is
         * pending, and only one removal can be scheduled at a time.
         */
        protected String keyOf(T item) {
            return "";
        }

        @Override
        public void onBindViewHolder(final VH holder, int position) {
            // Set first so that both the undo click and the row click listener see the item for
            // this position.
            holder.item = items.get(position);

            // Rows without an undoView skip the undo logic and always bind normally.
            if (holder.undoView != null) {
                final String key = keyOf(holder.item);

                if (pendingKeys.contains(key)) {
                    holder.undoView.setVisibility(View.VISIBLE);
                    holder.normalView.setVisibility(View.GONE);
                    // An undo row doesn't navigate; only its undo view reacts to clicks.
                    holder.itemView.setOnClickListener(null);
                    holder.undoView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Cancels the timer, forgets the key and rebinds the row at the item's
                            // current index.
                            Runnable pendingRemovalRunnable = pendingRemovals.get(holder.item);
                            pendingRemovals.remove(holder.item);
                            if (pendingRemovalRunnable != null) {
                                handler.removeCallbacks(pendingRemovalRunnable);
                            }
                            pendingKeys.remove(key);

                            // this will rebind the row in "normal" state
                            notifyItemChanged(items.indexOf(holder.item));
                        }
                    });
                    // Returns before bindItem, so a pending row gets no data binding and no row
                    // click listener.
                    return;
                } else {
                    // Resets a recycled holder that last showed an undo row.
                    holder.undoView.setVisibility(View.GONE);
                    holder.undoView.setOnClickListener(null);
                    holder.normalView.setVisibility(View.VISIBLE);
                }
            }

            bindItem(holder, position);
        }

        public void setUndoEnabled(boolean value) {
            this.undoEnabled = value;
        }

        public boolean isUndoEnabled() {
            return undoEnabled;
        }

        protected void removeFavorite(T item) {
            // do nothing, please override me
        }

        /**
         * Binds the data first, then the click listener.
         */
        public final void bindItem(VH holder, int position) {
            bindRecord(holder);
            bindClickListener(holder, position);
        }

        protected abstract void bindRecord(VH holder);

        private void bindClickListener(final VH holder, final int position) {
            // Holders with clickable false get no listener here.
            if (!holder.clickable) {
                return;
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first click sets clickLocked, and later clicks on any row are ignored
                    // until onResume or applyFilter clears it; position is the value captured at
                    // bind time.
                    if (!clickLocked) {
                        clickLocked = true;
                        selectedView = holder.itemView;
                        if (shouldShowInterstitial()) {
                            interstitialAd.requestNavigation(new InterstitialNavigator.NavigateListener() {
                                @Override
                                public void onNavigate() {
                                    onItemClicked(selectedView, position);
                                }
                            }, true);
                        } else {
                            onItemClicked(selectedView, position);
                        }
                    }
                }
            });
        }

        /**
         * Shows the undo row at once and removes the item 3000 ms later unless its undo view is
         * clicked first. Example: a swipe at 0 s followed by undo at 2 s cancels the removal; with
         * no click the item goes at 3 s.
         */
        public void scheduleRemoval(int position) {
            final T item = items.get(position);
            final String key = keyOf(item);
            //skip if it is already pending
            if (pendingKeys.contains(key)) {
                return;
            }

            //add this to pending removal list and rebind
            pendingKeys.add(key);
            notifyItemChanged(position);

            Runnable pendingRemovalRunnable = new Runnable() {
                @Override
                public void run() {
                    // Looks the item up again, since its position may have shifted in the 3000 ms,
                    // and a search may have filtered it out meanwhile.
                    int position = items.indexOf(item);
                    if (position >= 0) {
                        removeItem(position);
                    }
                }
            };
            handler.postDelayed(pendingRemovalRunnable, 3000);
            // Stored by item so the undo click can cancel exactly this Runnable.
            pendingRemovals.put(item, pendingRemovalRunnable);
        }

        /**
         * Calls removeFavorite before the list changes so the subclass still sees the item, drops
         * its pending key, removes it from the shared list and notifies the RecyclerView. The
         * range change rebinds the following rows, whose click listeners captured positions that
         * are now off by one. refreshViews then switches to the empty view if this was the last
         * item.
         */
        public void removeItem(int position) {
            final T item = items.get(position);

            String key = keyOf(items.get(position));

            removeFavorite(item);
            if (pendingKeys.contains(key)) {
                pendingKeys.remove(key);
            }

            items.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, items.size());

            refreshViews();
        }

        /**
         * Finds the row's state by key, so it depends on keyOf telling rows apart.
         */
        public boolean isPendingRemoval(int position) {
            String key = keyOf(items.get(position));
            return pendingKeys.contains(key);
        }
    }

    /**
     * Holds a row's normal and undo views, found by id; either is null if the layout lacks it, and
     * a null undoView means the row has no undo. bindViews runs inside this constructor, so
     * subclass fields with initialisers are not yet set when it runs.
     */
    protected abstract class ItemHolder<T> extends RecyclerView.ViewHolder {

        public View normalView;
        public View undoView;
        public T item;
        public boolean clickable;

        public ItemHolder(View view) {
            super(view);
            normalView = view.findViewById(R.id.normalView);
            undoView = view.findViewById(R.id.undoView);
            // Rows are clickable by default; a subclass can clear this in bindViews to skip the
            // click listener.
            clickable = true;

            bindViews(view);
        }

        public abstract void bindViews(View rowView);
    }
}
