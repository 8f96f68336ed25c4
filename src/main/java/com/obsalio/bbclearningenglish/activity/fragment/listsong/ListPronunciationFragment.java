/*
 * Shows a list of songs loaded with the arguments 8 and 0, first from SongCache and otherwise from
 * the network. setupViews builds the adapter and shows cached songs if there are any; if not, it
 * starts loadSongs. Pull-to-refresh and the refresh button run the same loadSongs path. A
 * non-empty response replaces songs, redraws the list and is written back to the cache. A failed
 * or empty response keeps whatever songs were already shown. Tapping a song opens
 * PlayVideoFragment in MainActivity and logs an event.
 */
package com.obsalio.bbclearningenglish.activity.fragment.listsong;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obsalio.bbclearningenglish.Analytics;
import com.obsalio.bbclearningenglish.R;
import com.obsalio.bbclearningenglish.activity.MainActivity;
import com.obsalio.bbclearningenglish.activity.fragment.BaseFragment;
import com.obsalio.bbclearningenglish.activity.fragment.playsong.PlayVideoFragment;
import com.obsalio.bbclearningenglish.adapter.SongAdapter;
import com.obsalio.bbclearningenglish.cache.SongCache;
import com.obsalio.bbclearningenglish.model.Song;
import com.obsalio.bbclearningenglish.network.SongListRequest;
import com.obsalio.bbclearningenglish.view.ListSwipeRefreshLayout;

/**
 * A simple {@link android.support.v4.app.Fragment} subclass.
 * Use the {@link ListPronunciationFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ListPronunciationFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, SongAdapter.SongClickListener {

    private SongAdapter adapter;
    /**
     * Holds null until a cache hit or a successful load. refreshList treats null and empty the
     * same way.
     */
    private Song[] songs;
    @BindView(R.id.listView)
    RecyclerView listView;
    @BindView(R.id.swipe)
    ListSwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.box_error_load_data)
    View viewBoxError;

    public static ListPronunciationFragment newInstance() {
        return new ListPronunciationFragment();
    }

    @Override
    public final void setupViews() {
        super.setupViews();
        ((MainActivity)getActivity()).setupDrawerToggle(toolbar);
        this.toolbar.setTitle(R.string.fragment_pronunciation_title);
        this.swipeRefreshLayout.setOnRefreshListener(this);
        this.swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.holo_blue_bright), getResources().getColor(R.color.holo_green_light), getResources().getColor(R.color.holo_blue_dark), getResources().getColor(R.color.holo_orange_light));
        this.swipeRefreshLayout.setRecyclerView(this.listView);
        // Hidden at first; refreshList decides whether it shows.
        this.viewBoxError.setVisibility(View.GONE);
        try {
            // The key (8, 0) must match the request in loadSongs and the cacheSongs call, or
            // cached data would never be found.
            this.songs = SongCache.getInstance().getCachedSongs(8, 0, getActivity());
            // The adapter is set up before any load, so refreshList can always hand it songs.
            this.adapter = new SongAdapter(this.getActivity());
            this.adapter.songClickListener = this;
            this.listView.setAdapter(this.adapter);
            // A cache hit is shown without a network request; only a null or empty cache triggers
            // loadSongs.
            if (this.songs == null || this.songs.length == 0) {
                loadSongs();
            } else {
                refreshList();
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_song;
    }

    @Override
    public final void initViewComponents(View view) {

    }

    @OnClick({R.id.btn_refresh})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_refresh:
                loadSongs();
                break;
        }
    }

    private void loadSongs() {
        // Both callbacks stop the refresh spinner before anything else, so a pull-to-refresh
        // always ends whatever the result.
        new SongListRequest(getContext(), 8, 0).loadData(new Response.Listener<Song[]>() {
            @Override
            public void onResponse(Song[] response) {
                ListPronunciationFragment.this.swipeRefreshLayout.setRefreshing(false);
                // An empty result counts as a failure: songs is left alone and refreshList shows
                // the previous list, or the error box if there was none.
                if (response == null || response.length == 0) {
                    try {
                        // Toast is shown on the UI thread
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getContext(), R.string.toast_status_load_failed, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (Exception ex) {
                        Analytics.logException(ex);
                    }
                    refreshList();
                    return;
                }

                try {
                    // Toast is shown on the UI thread
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(), R.string.toast_status_load_success, Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception ex) {
                    Analytics.logException(ex);
                }

                // Only a non-empty response gets here. It replaces the list and is cached, so the
                // next setupViews finds it without a request.
                songs = response;
                refreshList();
                SongCache.getInstance().cacheSongs(8, 0, songs, getActivity());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error is handled like an empty response: failure toast, then the old
                // songs are kept.
                swipeRefreshLayout.setRefreshing(false);
                try {
                    // Toast is shown on the UI thread
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getContext(), R.string.toast_status_load_failed, Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e) {
                    Analytics.logException(e);
                }
                refreshList();
            }
        });
    }

    private void refreshList() {
        // For example, with songs null after a failed first load, the error box becomes visible
        // and the adapter keeps its old contents.
        if (songs == null || songs.length == 0) {
            viewBoxError.setVisibility(View.VISIBLE);
        } else {
            viewBoxError.setVisibility(View.GONE);
            // The adapter gets this same array reference, then is told to redraw every row.
            adapter.songs = songs;
            adapter.notifyDataSetChanged();
            listView.invalidate();
        }
    }

    @Override
    public final void onSongClick(Song[] songs, int position) {
        final MainActivity mainActivity = this.activity;
        Song song = songs[position];
        mainActivity.showFragment(PlayVideoFragment.newInstance(song), true);
        Analytics.sendEvent("PlaySong", mainActivity.currentScreenName, song.getName());
        // The interstitial is shown only when the remote config flag inters_first is true.
        if (mainActivity.remoteConfig.getBoolean("inters_first", "configns:firebase")) {
            mainActivity.showInterstitial();
        }
    }

    @Override
    public void onRefresh() {
        loadSongs();
    }
}
