/*
 * Shows the songs of one category and year in a list, taking them from the local song cache or,
 * when the cache is empty, the category is the flagged selected one, or the stored update time is
 * missing or more than a week old, from the network through SongListRequest. The songs array is
 * the shared state: setupViews and loadSongs fill it, updateListView hands it to the adapter or
 * shows the error box, filterSongs gives the adapter a narrowed copy, and onSongClick maps a
 * clicked song back to its index in it. Pull-to-refresh and the refresh button both force a
 * network load that reports with toasts. Outside subscription mode the toolbar also offers live
 * search and a follow toggle that joins or leaves a messaging topic on a background thread.
 */
package com.obsalio.bbclearningenglish.activity.fragment.listsong;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.messaging.FirebaseMessaging;
import com.obsalio.bbclearningenglish.Analytics;
import com.obsalio.bbclearningenglish.R;
import com.obsalio.bbclearningenglish.activity.MainActivity;
import com.obsalio.bbclearningenglish.activity.fragment.BaseFragment;
import com.obsalio.bbclearningenglish.adapter.ListSongAdapter;
import com.obsalio.bbclearningenglish.cache.CategoryNames;
import com.obsalio.bbclearningenglish.cache.SongCache;
import com.obsalio.bbclearningenglish.cache.YearRegistry;
import com.obsalio.bbclearningenglish.model.Song;
import com.obsalio.bbclearningenglish.network.SongListRequest;
import com.obsalio.bbclearningenglish.utils.ToastUtils;
import com.obsalio.bbclearningenglish.view.ListSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class ListSongFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        ListSongAdapter.SongClickListener {

    @BindView(R.id.listView)
    RecyclerView listView;
    @BindView(R.id.box_error_load_data)
    View viewBoxError;
    @BindView(R.id.swipe)
    ListSwipeRefreshLayout swipeRefreshLayout;

    int categoryId;
    private int year;
    private boolean inSubscription;
    /**
     * Full, unfiltered result of the last cache read or successful load; the adapter may hold a
     * filtered subset, but onSongClick indexes into this array, so play positions always refer to
     * the unfiltered order.
     */
    private Song[] songs;
    private ListSongAdapter adapter;

    /**
     * Re-applies the ad settings to the adapter whenever the broadcast arrives; it is created once
     * with the fragment and registered only while the fragment is resumed.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshAdapterConfig();
        }
    };

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the broadcast is only handled while the
        // fragment is in the foreground.
        activity.registerReceiver(refreshReceiver, new IntentFilter("ADS_UPDATED"));
    }

    @Override
    public void onPause() {
        super.onPause();
        if (refreshReceiver != null) {
            activity.unregisterReceiver(refreshReceiver);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_song;
    }

    @Override
    protected void initViewComponents(View rootView) {

    }

    /**
     * Packs the three values into the arguments bundle under the keys that setupViews reads back;
     * fragment arguments are kept when the system re-creates the fragment, unlike constructor
     * fields.
     */
    public static ListSongFragment newInstance(int categoryId, int currentYear, boolean forSub) {
        ListSongFragment fragment = new ListSongFragment();
        Bundle args = new Bundle();
        args.putInt("ARG_PARAM_YEAR", currentYear);
        args.putInt("ARG_PARAM_CATEGORY_ID", categoryId);
        args.putBoolean("ARG_PARAM_IS_INSUB", forSub);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        // Without arguments, categoryId and year stay 0 and inSubscription stays false.
        if (getArguments() != null) {
            categoryId = getArguments().getInt("ARG_PARAM_CATEGORY_ID");
            year = getArguments().getInt("ARG_PARAM_YEAR");
            inSubscription = getArguments().getBoolean("ARG_PARAM_IS_INSUB");

            new StringBuilder("Song create ").append(categoryId);
        }

        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(
                getResources().getColor(R.color.holo_blue_bright), getResources().getColor(R.color.holo_green_light),
                getResources().getColor(R.color.holo_blue_dark), getResources().getColor(R.color.holo_orange_light));
        swipeRefreshLayout.setRecyclerView(listView);

        viewBoxError.setVisibility(View.GONE);

        // Chooses between a network load and showing the cache; for example, with a cache present,
        // another category selected and an update time three days old, it stays false and the
        // cached songs are shown.
        boolean loadOnline = false;

        try {
            SongCache.getInstance();
            songs = SongCache.getCachedSongs(categoryId, year, getActivity());
            // The adapter is attached before any load starts, so updateListView and the network
            // callbacks find it in place.
            adapter = new ListSongAdapter(getActivity());
            listView.setAdapter(adapter);

            if (songs == null || songs.length == 0) { // if songs not found
                loadOnline = true;
            } else {
                // Check if category has updated or not
                boolean categoryUpdated;
                CategoryNames categoryNames = CategoryNames.getInstance();
                // For the flagged category a reload happens when it has no known years or this
                // fragment shows its first listed year; with years [12, 11], year 12 reloads,
                // while year 11 falls through to the age check.
                if (categoryNames.selectedCategory == categoryId) {
                    ArrayList<Integer> years = YearRegistry.getInstance().getYearsFor(categoryId);
                    categoryUpdated = years == null || years.isEmpty() || year == years.get(0);
                } else {
                    categoryUpdated = false;
                }
                if (categoryUpdated) {
                    loadOnline = true;
                } else {
                    SongCache.getInstance();
                    // Cached songs are reloaded when never stored or older than a week
                    long lastUpdate = -1L;
                    Context context = getContext();
                    if (context != null) {
                        // The key joins category and year, so category 3 with year 7 reads
                        // latest_update_list_song_3_7; the -1 default marks a missing entry.
                        lastUpdate = context.getSharedPreferences("LIST_SONG_PREF_SV3", Context.MODE_PRIVATE)
                                .getLong("latest_update_list_song_" + categoryId + "_" + year, -1L);
                    }
                    // 604800000 ms is 7 × 24 × 3600 × 1000, one week, so an update time eight days
                    // old gives a larger difference and triggers a load; without a context
                    // lastUpdate stays -1 and a load is forced.
                    loadOnline = lastUpdate < 0L || System.currentTimeMillis() - lastUpdate > 604800000L;
                }
            }
            if (loadOnline) {
                // With showMsg false the first load stays silent, showing no toast on success or
                // failure.
                loadSongs(false);
            } else {
                updateListView();
            }

            // Reached only if nothing above throws; any exception in the block is logged and skips
            // this assignment.
            adapter.listener = this;
        } catch (Exception e) {
            Analytics.logException(e);
        }

        // In subscription mode the toolbar is hidden and none of the follow, search or title setup
        // runs.
        if (inSubscription) {
            toolbar.setVisibility(View.GONE);
        } else {
            toolbar.setVisibility(View.VISIBLE);

            toolbar.inflateMenu(R.menu.menu_feature);

            final MenuItem item = toolbar.getMenu().findItem(R.id.action_menu_follow);
            String categorySlug = CategoryNames.getCategorySlug(categoryId);
            // The global category gets no follow option.
            if (categorySlug.equalsIgnoreCase("global")) {
                item.setVisible(false);
            } else {
                item.setVisible(true);
                // The icon and title follow the stored follow state for this category.
                if (remoteConfig.isFollowing(categoryId)) {
                    item.setIcon(R.drawable.ic_following);
                    item.setTitle(R.string.toolbar_feature_follow);
                } else {
                    item.setIcon(R.drawable.ic_unfollow);
                    item.setTitle(R.string.toolbar_feature_unfollow);
                }

                item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {

                        // The dialog stays up while the topic change runs off the main thread;
                        // both the success and the failure path dismiss it on the UI thread.
                        final ProgressDialog dialog = new ProgressDialog(getContext());
                        if (remoteConfig.isFollowing(categoryId)) {
                            dialog.setMessage(getString(R.string.dialog_unsubscribe_feature));
                            dialog.show();

                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        String categorySlug = CategoryNames.getCategorySlugShort(categoryId);
                                        // The topic name is the short slug of the category; the
                                        // stored flag changes only after the call returns without
                                        // throwing.
                                        FirebaseMessaging.getInstance().unsubscribeFromTopic(categorySlug);

                                        remoteConfig.setFollowing(categoryId, false);

                                        // The worker thread cannot touch views, so the item update
                                        // and toast are posted back to the UI thread.
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                item.setIcon(R.drawable.ic_unfollow);
                                                item.setTitle(R.string.toolbar_feature_unfollow);
                                                ToastUtils.showShortToast(getContext(), getString(R.string.toast_status_turn_off_notify_feature));
                                                dialog.dismiss();
                                            }
                                        });

                                    } catch (Exception e) {
                                        Analytics.logException(e);
                                        // getActivity returns null once the fragment is detached,
                                        // so posting the error toast can itself fail; that failure
                                        // is only logged.
                                        try {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtils.showShortToast(getContext(), getString(R.string.toast_status_subscribe_error));
                                                    dialog.dismiss();
                                                }
                                            });
                                        } catch (Exception ex) {
                                            Analytics.logException(ex);
                                        }
                                    }
                                }
                            });
                            thread.start();
                        } else {
                            dialog.setMessage(getString(R.string.dialog_subscribe_feature));
                            dialog.show();

                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Mirrors the unsubscribe branch: subscribe to the
                                        // short-slug topic, store following as true, then switch
                                        // the item to its following state.
                                        String categorySlug = CategoryNames.getCategorySlugShort(categoryId);
                                        FirebaseMessaging.getInstance().subscribeToTopic(categorySlug);
                                        remoteConfig.setFollowing(categoryId, true);
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                item.setIcon(R.drawable.ic_following);
                                                item.setTitle(R.string.toolbar_feature_follow);
                                                ToastUtils.showShortToast(getContext(), getString(R.string.toast_status_turn_on_notify_feature));
                                                dialog.dismiss();
                                            }
                                        });
                                    } catch (Exception e) {
                                        Analytics.logException(e);
                                        try {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtils.showShortToast(getContext(), getString(R.string.toast_status_subscribe_error));
                                                    dialog.dismiss();
                                                    dialog.dismiss();
                                                }
                                            });
                                        } catch (Exception ex) {
                                            Analytics.logException(ex);
                                        }
                                    }
                                }
                            });
                            thread.start();
                        }
                        return true;
                    }
                });
            }

            MenuItem menuSearch = toolbar.getMenu().findItem(R.id.action_menu_search);
            SearchView searchView = (SearchView) menuSearch.getActionView();

            // Filtering runs on every text change; returning false leaves the SearchView's default
            // handling in place.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    filterSongs(newText);
                    return false;
                }
            });

            ((MainActivity) getActivity()).setupDrawerToggle(toolbar);
            toolbar.setTitle(CategoryNames.getCategoryName(categoryId));
        }

        // Runs once at setup so an ad that loaded before the broadcast arrived is still applied.
        refreshAdapterConfig();
    }

    private void refreshAdapterConfig() {
        // Does nothing until the activity's native ad is loaded; then the adapter gets its ad
        // interval and offset from remote config plus the ad source, and the list is redrawn.
        if (activity.nativeAd != null && activity.nativeAd.isLoaded()) {
            adapter.adInterval = (int) activity.remoteConfig
                    .getLong("native_distance", "configns:firebase");
            adapter.adOffset = (int) activity.remoteConfig
                    .getLong("native_start", "configns:firebase");
            adapter.adsManager = activity.nativeAd;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Wired by the view binding class to the refresh button in the error box; forces a network
     * load with toasts.
     */
    @OnClick(R.id.btn_refresh)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_refresh:
                loadSongs(true);
                break;
        }
    }

    /**
     * Matches case-insensitively on name or description; a query of "  Love " becomes "love" and
     * keeps a song named "Lovely day", and a blank query matches every song, restoring the full
     * list. Only the adapter's array is replaced; songs keeps the full list.
     */
    public void filterSongs(String query) {
        query = query.trim().toLowerCase();
        List<Song> songList = new ArrayList<>();

        // Before the first cache read or load there is nothing to filter.
        if (songs == null) return;

        for (Song s : songs) {
            if (s.getName().toLowerCase().contains(query) || s.getDesc().toLowerCase().contains(query)) {
                songList.add(s);
            }
        }
        adapter.songs = songList.toArray(new Song[songList.size()]);
        adapter.notifyDataSetChanged();
    }

    /**
     * Loads this category and year from the network; both callbacks stop the refresh spinner and
     * end in updateListView, and showMsg only decides whether toasts appear.
     */
    private void loadSongs(final boolean showMsg) {
        SongListRequest request = new SongListRequest(getContext(), categoryId, year);
        request.loadData(new Response.Listener<Song[]>() {
            @Override
            public void onResponse(Song[] result) {
                swipeRefreshLayout.setRefreshing(false);
                // A null or empty result is handled like an error: the previous songs stay and are
                // shown again.
                if (result != null && result.length != 0) {

                    try {
                        if (showMsg) {
                            ToastUtils.showShortToast(getContext(), R.string.toast_status_load_success);
                        }
                    } catch (Exception e) {
                        Analytics.logException(e);
                    }
                    songs = result;

                    // The list is shown first and then written to the cache under the same
                    // category and year that setupViews reads.
                    updateListView();

                    SongCache.getInstance();
                    SongCache.cacheSongs(categoryId, year, songs, getContext());

                    CategoryNames instance = CategoryNames.getInstance();
                    // Once this category has loaded, it no longer matches the selected one, so the
                    // next setup takes the cache-age path instead of reloading at once.
                    if (instance.selectedCategory == categoryId) {
                        instance.selectedCategory = -100;
                    }
                } else { // Error
                    try {
                        if (showMsg) {
                            ToastUtils.showShortToast(getContext(), R.string.toast_status_load_failed);
                        }
                    } catch (Exception e) {
                        Analytics.logException(e);
                    }

                    updateListView();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                swipeRefreshLayout.setRefreshing(false);
                try {
                    if (showMsg) {
                        ToastUtils.showShortToast(getContext(), R.string.toast_status_load_failed);
                    }
                } catch (Exception e) {
                    Analytics.logException(e);
                }

                // Earlier songs stay on screen; with none, the error box appears.
                updateListView();
            }
        });

    }

    /**
     * Shows the error box when there is nothing to list; otherwise gives the adapter the full
     * list, which also drops any active search filter.
     */
    private void updateListView() {
        if (songs == null || songs.length == 0) {
            viewBoxError.setVisibility(View.VISIBLE);
        } else {
            viewBoxError.setVisibility(View.GONE);
            adapter.songs = songs;
            adapter.notifyDataSetChanged();

            new StringBuilder("Size current : ").append(songs.length);

            this.listView.invalidate();
        }
    }

    @Override
    public void onRefresh() {
        loadSongs(true);
    }

    @Override
    public void onSongClick(Song song) {
        // Finds the clicked song by URL, ignoring case, in the full list; the first match's index
        // goes to the player, so a song picked from a filtered list opens at its unfiltered
        // position, and if no URL matches nothing opens.
        for (int i = 0; i < songs.length; i++) {
            if (songs[i].getUrl().equalsIgnoreCase(song.getUrl())) {
                activity.openPlaySong(i, categoryId, year, true);
                break;
            }
        }
    }
}
