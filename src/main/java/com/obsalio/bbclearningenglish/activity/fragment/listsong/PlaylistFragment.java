/*
 * Shows either the bookmarked playlist (listType 0) or the list of downloaded songs (any other
 * value) in a RecyclerView with a touch callback attached. setupViews reads the list type from the
 * arguments. It then loads songs from BookmarkManager, or from DownloadList after pruning entries
 * whose files are gone, and wires the adapter's listeners back into this fragment. The songs field
 * is shared state: every load, removal and refresh reassigns it and pushes it to the adapter.
 * Removal by position relies on it matching the manager's list order. The toolbar refresh runs
 * LoadSongsTask, which reloads in the background and redraws in onPostExecute.
 */
package com.obsalio.bbclearningenglish.activity.fragment.listsong;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.obsalio.bbclearningenglish.R;
import com.obsalio.bbclearningenglish.activity.MainActivity;
import com.obsalio.bbclearningenglish.activity.fragment.BaseFragment;
import com.obsalio.bbclearningenglish.adapter.SongListAdapter;
import com.obsalio.bbclearningenglish.adapter.SongTouchCallback;
import com.obsalio.bbclearningenglish.callback.PlaybackListener;
import com.obsalio.bbclearningenglish.manager.DownloadList;
import com.obsalio.bbclearningenglish.manager.BookmarkManager;
import com.obsalio.bbclearningenglish.manager.DownloadManager;
import com.obsalio.bbclearningenglish.cache.SongCache;
import com.obsalio.bbclearningenglish.cache.YearRegistry;
import com.obsalio.bbclearningenglish.model.Song;

import java.util.ArrayList;

public class PlaylistFragment extends BaseFragment implements SongListAdapter.OnSongActionListener {
    /**
     * Bundle key under which newInstance stores the list type that setupViews reads back.
     */
    private static final String TYPE = "TYPE";
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    SongListAdapter adapter;
    @BindView(R.id.listView)
    RecyclerView listView;
    @BindView(R.id.box_error_load_data)
    TextView viewBoxEmpty;
    @BindView(R.id.img_read)
    ImageView imgChecked;
    @BindView(R.id.layout_guide)
    View layoutGuide;
    BookmarkManager playlistManager;
    DownloadList downloadList;
    /**
     * The list currently shown; its indices match the adapter positions passed to onSongRemoved.
     */
    Song[] songs;
    /**
     * 0 selects the bookmark playlist and any other value selects the download list; it picks the
     * title, data source, empty text and play list id.
     */
    int listType;

    public static PlaylistFragment newInstance(int listType) {
        PlaylistFragment fragment = new PlaylistFragment();
        Bundle args = new Bundle();
        args.putInt(TYPE, listType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_playlist;
    }

    @Override
    protected final void setupViews() {
        super.setupViews();
        // Arguments must have been set, as newInstance does; getArguments() is used without a null
        // check, and a missing key reads as 0.
        listType = getArguments().getInt(TYPE);
        playlistManager = BookmarkManager.getInstance(getContext());
        downloadList = DownloadList.getInstance(getContext());
        // toolbar
        toolbar.inflateMenu(R.menu.menu_playlist);
        final Menu menu = toolbar.getMenu();
        final MenuItem itemRefresh = menu.findItem(R.id.action_menu_refresh);
        itemRefresh.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Returning false leaves the click unconsumed.
                new LoadSongsTask().execute();
                return false;
            }
        });
        if (listType == 0) {
            toolbar.setTitle(R.string.fragment_playlist_title);
        } else {
            toolbar.setTitle(R.string.fragment_download_title);
        }
        ((MainActivity) getActivity()).setupDrawerToggle(toolbar);

        // Loads the first data before the adapter exists; updateView at the end of this method
        // hands it over.
        if (listType == 0) {
            songs = playlistManager.getSongs();
        } else {
            removeMissingSongs();
        }

        adapter = new SongListAdapter(getActivity());
        listView.setAdapter(adapter);
        adapter.actionListener = this;
        ItemTouchHelper.Callback callback = new SongTouchCallback(adapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(listView);
        // Playback callbacks are mapped to list maintenance: onPlay saves the adapter's current
        // order, onPause reloads from storage, and onSeek removes the song at the given position.
        adapter.changeListener = new PlaybackListener() {
            @Override
            public void onPlay() {
                if (listType == 0) {
                    BookmarkManager manager = playlistManager;
                    Song[] songs = adapter.songs;
                    // Nothing is saved when the adapter has no array yet or the manager has no
                    // context.
                    if (songs == null || manager.context == null) return;
                    // Serialises the adapter's array with Song.toJsonString into the private
                    // preferences file; apply writes it asynchronously.
                    SharedPreferences sp = manager.context.getSharedPreferences("PlaylistManagerData", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("PlaylistManagerData_ListSong2", Song.toJsonString(songs));
                    editor.apply();
                    // The manager holds the new order too, so a later removal by index keeps it.
                    playlistManager = BookmarkManager.getInstance(manager.context);
                } else {
                    // The download list stores the adapter's order through its own saveSongs.
                    downloadList.saveSongs(adapter.songs);
                }
            }

            @Override
            public void onPause() {
                if (listType == 0) {
                    // Drops any unsaved order by reloading from storage, re-pruning downloads
                    // first, then resets the adapter.
                    songs = playlistManager.getSongs();
                } else {
                    removeMissingSongs();
                }
                adapter.setSongs(songs);
            }

            @Override
            public void onSeek(int position) {
                // Goes through onSongRemoved, so the same storage update and file deletion apply;
                // the guide is then also switched off in remoteConfig.
                onSongRemoved(position);
                layoutGuide.setVisibility(View.GONE);
                remoteConfig.disableSwipeGuide();
            }
        };

        // Must come after the adapter is created, because updateView calls adapter.setSongs.
        updateView();

        imgChecked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records the dismissal in remoteConfig as well as hiding the guide now.
                remoteConfig.disableSwipeGuide();
                layoutGuide.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected final void initViewComponents(View view) {

    }

    @Override
    public final void onSongClick(int position) {
        // List id passed to openPlaySong: 9999 for bookmarks, 9991 for downloads.
        int listId = 9999;
        if (listType != 0) {
            listId = 9991;
        }
        activity.openPlaySong(position, listId, 0, true);
    }

    /**
     * Check and remove songs if file not exist
     */
    final void removeMissingSongs() {
        // remove songs in download list if file is not exist
        Song[] songs = downloadList.getSongs();
        // Drops each entry that DownloadManager no longer reports as downloaded.
        for (Song song : songs) {
            if (!DownloadManager.getInstance(getContext()).isDownloaded(song)) {
                this.downloadList.removeSong(song);
            }
        }
        // Re-reads after pruning, so songs lines up index for index with downloadList.songList,
        // which onSongRemoved depends on.
        this.songs = downloadList.getSongs();
    }

    private void updateView() {
        // Null and empty are treated alike; the adapter gets an empty array rather than null, and
        // the message depends on the list type.
        if (songs == null || songs.length == 0) {
            viewBoxEmpty.setVisibility(View.VISIBLE);
            adapter.setSongs(new Song[0]);
            if (listType == 0) {
                viewBoxEmpty.setText(getString(R.string.playlist_empty));
            } else {
                viewBoxEmpty.setText(getString(R.string.download_empty));
            }
        } else {
            viewBoxEmpty.setVisibility(View.GONE);
            adapter.setSongs(songs);
            listView.invalidate();
            // The swipe guide appears only when there are songs and remoteConfig still allows it.
            if (remoteConfig.isShowSwipeGuide()) {
                layoutGuide.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void onSongRemoved(int position) {
        if (listType == 0) {
            // position indexes songList directly, so it must come from the same order as the
            // adapter's array.
            playlistManager.songList.remove(position);
            playlistManager.save();
            // Re-read after saving so songs reflects the shortened list.
            songs = playlistManager.getSongs();
        } else {
            // The file is deleted first, looked up through songs[position], which must still be in
            // step with downloadList.songList.
            DownloadManager.getInstance(getContext()).deleteSong(songs[position]);
            downloadList.songList.remove(position);
            downloadList.save();
            songs = downloadList.getSongs();
        }
        adapter.setSongs(songs);
        listView.invalidate();
        // Hides the guide once the list is empty, for example after removing the only remaining
        // song.
        if (songs == null || songs.length == 0) {
            layoutGuide.setVisibility(View.GONE);
        }
    }

    /**
     * The constructor shows the dialog, so the task must be created on the main thread. The dialog
     * stays up until onPostExecute dismisses it and calls updateView.
     */
    final class LoadSongsTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;

        public LoadSongsTask() {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(getString(R.string.progress_update_data));
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (listType == 0) {
                /* get playlist */
                songs = playlistManager.getSongs();
            } else {
                /* get download list */
                ArrayList<Song> downloads = new ArrayList<>();
                // Rebuilds the download list from scratch. It scans the cached songs of category
                // ids 0 to 13 for every registered year, keeps those DownloadManager reports as
                // downloaded, and saves them over the stored list.
                for (int i = 0; i <= 13; i++) {
                    ArrayList<Integer> years = YearRegistry.getInstance().getYearsFor(i);
                    for (Integer year : years) {
                        Song[] temp = SongCache.getInstance().getCachedSongs(i, year, getContext());
                        if (temp != null && temp.length > 0) {
                            for (Song song : temp) {
                                if (DownloadManager.getInstance(getContext()).isDownloaded(song)) {
                                    downloads.add(song);
                                }
                            }
                        }
                    }
                }
                // The array is sized exactly, so toArray fills it in place; with 3 downloads,
                // songs becomes a filled Song[3].
                Song[] songsArray = new Song[downloads.size()];
                songs = songsArray;
                downloads.toArray(songs);
                // Overwrites the stored download list with the result of the scan; songs set here
                // is read by updateView in onPostExecute.
                downloadList.saveSongs(songs);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            updateView();
        }
    }
}
