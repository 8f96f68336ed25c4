/*
 * Plays a list of lessons through a bound MusicService and shows the current lesson's details in a
 * swipeable pager. setupViews picks the lesson array by feature id, builds the pager, binds and
 * starts the service, wires every control and starts progressUpdater. That runnable re-posts
 * itself every 800 ms to poll the service and sync the seek bar, times, icons, transcript
 * highlight and the shown lesson. When the service connects, the connection callback either keeps
 * the service's playlist, if it holds the same lessons in the same order, or replaces it with this
 * fragment's array. onResume, onPause and onDestroy restart and stop the poll, and onDestroy also
 * unbinds.
 */
package com.obsalio.bbclearningenglish.activity.fragment.playsong;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.obsalio.bbclearningenglish.Analytics;
import com.obsalio.bbclearningenglish.R;
import com.obsalio.bbclearningenglish.activity.MainActivity;
import com.obsalio.bbclearningenglish.activity.fragment.BaseFragment;
import com.obsalio.bbclearningenglish.adapter.PlaylistAdapter;
import com.obsalio.bbclearningenglish.adapter.SongPagerAdapter;
import com.obsalio.bbclearningenglish.adapter.TranscriptAdapter;
import com.obsalio.bbclearningenglish.cache.CategoryNames;
import com.obsalio.bbclearningenglish.cache.SongCache;
import com.obsalio.bbclearningenglish.manager.DownloadList;
import com.obsalio.bbclearningenglish.manager.BookmarkManager;
import com.obsalio.bbclearningenglish.manager.DownloadManager;
import com.obsalio.bbclearningenglish.model.Song;
import com.obsalio.bbclearningenglish.services.MusicService;
import com.obsalio.bbclearningenglish.utils.AppUtils;
import com.obsalio.bbclearningenglish.utils.DurationFormatter;
import com.obsalio.bbclearningenglish.utils.StringUtils;
import com.obsalio.bbclearningenglish.utils.ToastUtils;
import com.obsalio.bbclearningenglish.view.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Class for play and show lyrics
 */
public class PlaySongFragment extends BaseFragment implements PlaylistAdapter.OnSongPositionListener {
    /**
     * Lesson shown in the toolbar and child pages; the poller replaces it with the service's
     * current song whenever the service's songIndex moves away from position.
     */
    public Song currentSong;
    MusicService musicService;
    Handler handler;
    public Song[] songs;
    SongPagerAdapter pagerAdapter;
    /**
     * Index into songs of the lesson shown; the poller compares it with musicService.songIndex to
     * detect skips made by the service.
     */
    int position;
    /**
     * Set in onServiceConnected and cleared on disconnect; while false the poller only
     * re-schedules itself.
     */
    boolean serviceConnected = false;
    /**
     * No-op until setupViews assigns the polling runnable. Handler callbacks are matched by
     * instance, so each post and removeCallbacks acts on whichever runnable the field holds at
     * that moment.
     */
    Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
        }
    };
    /**
     * Index of the pager page last selected by the user.
     */
    int currentPage = 0;
    /**
     * Used by refreshSongInfo to decide whether a storage permission prompt is needed for a
     * downloaded lesson.
     */
    private DownloadManager offlineStore;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.toolbar_title)
    TextView txtToolbarTitle;
    @BindView(R.id.pagerInfo)
    ViewPager pager;
    @BindView(R.id.layout_indicator)
    CirclePageIndicator circlePageIndicator;
    @BindView(R.id.play_pre)
    ImageView preBtn;
    @BindView(R.id.play_or_pause)
    ImageView playPauseBtn;
    @BindView(R.id.play_next)
    ImageView nextBtn;
    @BindView(R.id.play_mode)
    ImageView playModeBtn;
    @BindView(R.id.seek_bar_progress)
    SeekBar seekBar;
    @BindView(R.id.txt_current_time)
    TextView curTimeTxt;
    @BindView(R.id.txt_total_time)
    TextView totalTimeTxt;
    @BindView(R.id.txt_speed)
    TextView speedTxt;
    @BindView(R.id.btnStop)
    ImageView stopBtn;
    @BindView(R.id.txt_balance_speed)
    View viewBalance;
    /**
     * Receives the service once bindService in setupViews completes and hands it this fragment's
     * playlist unless it already plays the same one.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast only works because the service runs in the same process and returns its
            // LocalBinder.
            MusicService.LocalBinder binder = (MusicService.LocalBinder) service;
            // get service
            musicService = binder.getService();
            serviceConnected = true;
            // refresh data for old song
            boolean samePlaylist = false;
            // Playlists count as the same only when lengths match and every URL matches at the
            // same index, ignoring case: service [a,b,c] vs songs [a,b,c] is the same, but [a,c,b]
            // breaks out at i = 1.
            if (musicService.playlist != null && songs != null && musicService.playlist.size() == songs.length) {
                samePlaylist = true;
                for (int i = 0; i < musicService.playlist.size(); i++) {
                    if (!musicService.playlist.get(i).getUrl().equalsIgnoreCase(songs[i].getUrl())) {
                        samePlaylist = false;
                        break;
                    }
                }
            }
            if (samePlaylist) {
                // The bounds check on songIndex comes before get, so a stale index yields false
                // instead of an exception.
                boolean samePlaySong = musicService.playlist != null
                        && musicService.songIndex < musicService.playlist.size()
                        && currentSong != null
                        && musicService.playlist.get(musicService.songIndex).getUrl().equalsIgnoreCase(currentSong.getUrl());
                // If the service already plays this lesson, playback goes on untouched; otherwise
                // it jumps to position. Either way the early return keeps the service's featureId
                // and year.
                if (!samePlaySong) {
                    musicService.songIndex = position;
                    if (serviceBound) {
                        musicService.playSong();
                    }
                }
                return;
            }
            // update new playlist
            musicService.playlist = new ArrayList<>(Arrays.asList(songs));
            musicService.songIndex = position;
            musicService.featureId = featureId;
            musicService.year = year;
            // serviceBound is set in setupViews right after bindService, and the connection
            // callback is delivered later on the main thread, so this normally starts playback.
            if (serviceBound) {
                musicService.playSong();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceConnected = false;
        }
    };
    /**
     * Marks that bindService was issued; onDestroy unbinds only when it is true.
     */
    private boolean serviceBound;
    private Intent serviceIntent;
    /**
     * featureId and year are copied into the service whenever this fragment replaces its playlist.
     */
    private int featureId = 0;
    private int year = 0;

    /**
     * The three argument keys written here are the ones setupViews reads back.
     */
    public static PlaySongFragment newInstance(int position, int featureId, int year) {
        PlaySongFragment fragment = new PlaySongFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putInt("feature_id", featureId);
        args.putInt("year", year);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.player_activity;
    }

    @Override
    protected final void initViewComponents(View view) {
    }

    /**
     * Loads the lesson array, builds the toolbar menu and pager, binds the service, wires the
     * controls and starts the poller. It exits early, after popping the back stack, when no lesson
     * can be shown.
     */
    @Override
    protected final void setupViews() {
        super.setupViews();
        offlineStore = DownloadManager.getInstance(getContext());
        handler = new Handler();
        Bundle bundle = getArguments();
        if (bundle != null) {
            featureId = bundle.getInt("feature_id");
            position = bundle.getInt("position");
            // Feature id 9999 loads songs from BookmarkManager and 9991 from DownloadList. Only
            // other ids read the year and use SongCache, so year stays 0 for these two.
            if (featureId == 9999) {
                songs = BookmarkManager.getInstance(getContext()).getSongs();
            } else if (featureId == 9991) {
                songs = DownloadList.getInstance(getContext()).getSongs();
            } else {
                year = bundle.getInt("year");
                // A cache failure is logged and leaves songs null, which the next step turns into
                // an empty array.
                try {
                    songs = SongCache.getInstance().getCachedSongs(featureId, year, getActivity());
                } catch (Exception e) {
                    Analytics.logException(e);
                }
            }
            // A lesson list that is not cached counts as an empty one.
            if (songs == null) {
                songs = new Song[0];
            }
            // A position past the end falls back to the first lesson, e.g. position 5 with 3 songs
            // becomes 0.
            if (position >= songs.length) {
                position = 0;
            }
            // With an empty array currentSong stays null, which triggers the early exit further
            // down.
            if (songs.length > 0) {
                currentSong = songs[position];
            }
        }
        toolbar.inflateMenu(R.menu.play_song);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        // Below API 19 the scroll-mode switch item is hidden; the print branch also needs API 19
        // for PrintManager.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            toolbar.getMenu().findItem(R.id.ic_menu_switch).setVisible(false);
        }
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Each branch handles its item, yet the listener still returns false.
                switch (item.getItemId()) {
                    case R.id.ic_menu_alarm:
                        showAlarmDialog();
                        break;
                    case R.id.ic_menu_share:
                        AppUtils.shareSong(getContext(), currentSong.getName());
                        break;
                    case R.id.ic_menu_print:
                        // Printing runs only while the web view is visible; in transcript mode the
                        // user gets a toast instead.
                        if (pagerAdapter.infoFragment != null) {
                            if (pagerAdapter.infoFragment.webView.getVisibility() == View.VISIBLE) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    WebView webView = pagerAdapter.infoFragment.webView;
                                    String jobName = currentSong.getName();
                                    Context context = getContext();
                                    // print lyrics in black text
                                    webView.loadUrl("javascript:(function() {document.body.style.color = '#000000';})()");
                                    ((PrintManager) context.getSystemService(Context.PRINT_SERVICE)).print(jobName,
                                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                                                    ? webView.createPrintDocumentAdapter("lesson.pdf")
                                                    : webView.createPrintDocumentAdapter(),
                                            new PrintAttributes.Builder()
                                                    .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                                                    .setResolution(new PrintAttributes.Resolution("id", "print", 200, 200))
                                                    .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                                                    .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                                                    .build());
                                }
                            } else {
                                // inform user that printing needs manual scroll mode
                                try {
                                    Toast.makeText(getActivity(), R.string.switch_manual_scroll_print, Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    Analytics.logException(e);
                                }
                            }
                        }
                        break;
                    case R.id.ic_menu_switch:
                        // Toggles between the web view and the transcript list, then titles the
                        // item by the mode now shown. currentLine is reset to 0 even when the
                        // toggle throws.
                        if (pagerAdapter.infoFragment != null) {
                            try {
                                if (pagerAdapter.infoFragment.webView.getVisibility() == View.VISIBLE) {
                                    pagerAdapter.infoFragment.loadLyrics();
                                } else {
                                    pagerAdapter.infoFragment.loadHtml();
                                    pagerAdapter.infoFragment.showWebView();
                                }
                                if (pagerAdapter.infoFragment.webView.getVisibility() != View.VISIBLE) {
                                    toolbar.getMenu().findItem(R.id.ic_menu_switch).setTitle(R.string.manual_scroll);
                                } else {
                                    toolbar.getMenu().findItem(R.id.ic_menu_switch).setTitle(R.string.auto_scroll);
                                }
                            } catch (Exception e) {
                                Analytics.logException(e);
                            }
                            pagerAdapter.infoFragment.currentLine = 0;
                        }
                        break;
                    case R.id.ic_menu_bookmark:
                        // The icon and title are set to the action the next tap will perform,
                        // matching the initial state set near the end of setupViews.
                        if (BookmarkManager.getInstance(getActivity()).isBookmarked(currentSong)) {// remove bookmark
                            BookmarkManager.getInstance(getActivity()).removeBookmark(currentSong);
                            item.setIcon(R.drawable.ic_action_not_bookmark_normal);
                            item.setTitle(R.string.menu_add_playlist);
                        } else {// add bookmark
                            BookmarkManager.getInstance(getActivity()).addBookmark(currentSong);
                            item.setIcon(R.drawable.ic_action_bookmark_normal);
                            item.setTitle(R.string.menu_remove_playlist);
                        }
                        break;
                }
                return false;
            }
        });
        // Without a lesson the fragment leaves before the pager, service binding and poller are
        // created, so musicService stays null and nothing is posted to handler.
        if (currentSong == null) {
            showToast("Error when load data");
            try {
                activity.getSupportFragmentManager().popBackStack();
            } catch (Exception e) {
                Analytics.logException(e);
            }
            Analytics.logException(new Exception("Important! Song play null when open lesson"));
            return;
        }
        // Tapping a lyric line seeks to that line's time and starts playback first if it is not
        // already playing.
        SongInfoFragment.LyricPositionListener listener = new SongInfoFragment.LyricPositionListener() {

            @Override
            public void onPositionChanged(int position) {
                if (musicService != null) {
                    if (musicService.playerState != MusicService.PlayerState.PLAYING) {
                        musicService.startPlayback(false);
                    }
                    musicService.seekTo(position);
                }
            }
        };
        // The adapter receives the array and start index, plus this fragment as the playlist tap
        // listener.
        pagerAdapter = new SongPagerAdapter(getChildFragmentManager(), this.songs, this.position, this,
                listener
        );
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                try {
                    switch (currentPage) {
                        case 0:
                            pagerAdapter.infoFragment.loadOnce();
                            break;
                        case 1:
                            pagerAdapter.noteFragment.refreshContent();
                            break;
                        case 3:
                            pagerAdapter.playlistFragment.refreshList();
                            break;
                    }
                } catch (Exception e) {
                    Analytics.logException(e);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Keeps up to four pages on each side alive, so the child fragments reached through
        // pagerAdapter stay created while swiping.
        pager.setOffscreenPageLimit(4);
        circlePageIndicator.setViewPager(pager);
        refreshSongInfo();
        // Binding happens once per fragment instance. startService as well keeps the service
        // running after onDestroy unbinds.
        if (serviceIntent == null) {
            serviceIntent = new Intent(getActivity(), MusicService.class);
            getActivity().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            getActivity().startService(serviceIntent);
        }
        serviceBound = true;
        // The seek bar works in percent, 0 to 100; the poller and the seek handler both convert
        // through this scale.
        seekBar.setMax(100);
        seekBar.setProgress(0);
        // The service connects asynchronously, so it is normally still null here and the label
        // shows 1.00x until the poller reads the real speed.
        if (musicService != null) {
            speedTxt.setText(String.format("%.2fx", musicService.getPlaybackSpeed()));
        } else {
            speedTxt.setText("1.00x");
        }
        playPauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (musicService == null) {
                    return;
                }
                // IDLE loads and plays the current index; STOPPED and any other non-playing state
                // resume. PREPARING only shows a loading toast, and PLAYING pauses. Resuming
                // restarts the poller so the UI catches up at once.
                if (musicService.playerState == MusicService.PlayerState.IDLE) {
                    musicService.playSong();
                } else if (musicService.playerState == MusicService.PlayerState.STOPPED) {
                    musicService.startPlayback(false);
                    playPauseBtn.setImageResource(R.drawable.btn_playing_pause);
                    handler.removeCallbacks(progressUpdater);
                    handler.post(progressUpdater);
                } else if (musicService.playerState == MusicService.PlayerState.PREPARING) {
                    ToastUtils.showShortToast(getContext(), R.string.toast_status_loading);
                } else if (musicService.playerState == MusicService.PlayerState.PLAYING) {
                    musicService.pausePlayback(false);
                } else {
                    musicService.startPlayback(false);
                    handler.removeCallbacks(progressUpdater);
                    handler.post(progressUpdater);
                }
            }
        });
        preBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (musicService != null) {
                    // Previous is blocked while the service is preparing; Next has no such check.
                    if (musicService.playerState == MusicService.PlayerState.PREPARING) {
                        ToastUtils.showShortToast(getContext(), R.string.toast_status_loading);
                    } else {
                        musicService.playPrevious();
                    }
                }
            }
        });
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (musicService != null) {
                    musicService.playNext();
                }
            }
        });
        stopBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (musicService != null) {
                    musicService.stopPlayback();
                }
                // The UI is reset even when the service is not yet connected.
                seekBar.setProgress(0);
                curTimeTxt.setText(R.string.time000);
                totalTimeTxt.setText(R.string.time000);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Polling stops while the thumb is dragged so the poller does not move it back.
                handler.removeCallbacks(progressUpdater);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    handler.removeCallbacks(progressUpdater);
                    int totalDuration = musicService.getDuration();
                    // Converts percent to whole seconds, then to ms: progress 40 with a duration
                    // of 250,500 ms gives 250 s, 0.4 × 250 = 100, so it seeks to 100,000 ms.
                    // Before the service connects getDuration throws, and the catch still restarts
                    // the poller.
                    int seekPosition = (int) ((seekBar.getProgress() / 100.0) * (totalDuration / 1000)) * 1000;
                    if (musicService != null) {
                        musicService.seekTo(seekPosition);
                    }
                    handler.post(progressUpdater);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(progressUpdater);
                }
            }
        });
        playModeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (musicService != null) {
                    // Toggles between LOOP_ONE and LOOP_ALL; any other mode becomes LOOP_ONE.
                    if (musicService.repeatMode == MusicService.RepeatMode.LOOP_ONE) {
                        musicService.repeatMode = MusicService.RepeatMode.LOOP_ALL;
                        playModeBtn.setImageResource(R.drawable.btn_playing_mode_repeat_all);
                    } else {
                        musicService.repeatMode = MusicService.RepeatMode.LOOP_ONE;
                        playModeBtn.setImageResource(R.drawable.btn_playing_mode_repeat_single);
                    }
                }
            }
        });
        // Polls the service every 800 ms and pushes its state into the UI. Each path, including
        // the early returns and errors, re-posts the runnable, so it runs until removed.
        progressUpdater = new Runnable() {

            @Override
            public void run() {
                try {
                    if (!serviceConnected || musicService == null) {
                        handler.postDelayed(progressUpdater, 800);
                        return;
                    }
                    // The service moved to another lesson through next, previous, repeat or a
                    // playlist tap, so the shown lesson and child pages follow it.
                    if (position != musicService.songIndex) {
                        position = musicService.songIndex;
                        currentSong = musicService.getCurrentSong();
                        refreshSongInfo();
                    }
                    // The error toast is shown once; the state is then set to IDLE so the next
                    // tick does not repeat it, and a play tap reloads the lesson.
                    if (musicService.playerState == MusicService.PlayerState.ERROR) {
                        Context context = getContext();
                        ToastUtils.showShortToast(context, R.string.toast_status_play_error);
                        if (musicService.playerState == MusicService.PlayerState.ERROR) {
                            musicService.playerState = MusicService.PlayerState.IDLE;
                        }
                        handler.postDelayed(progressUpdater, 800);
                        return;
                    }
                    if (musicService.playerState == MusicService.PlayerState.PLAYING) {
                        playPauseBtn.setImageResource(R.drawable.btn_playing_pause);
                        long currentMilliSeconds = musicService.getCurrentPosition();
                        long totalMilliSeconds = musicService.getDuration();
                        Double progress = 0d;
                        // Progress uses whole seconds: 95,300 ms of 250,500 ms gives 95 / 250 ×
                        // 100 = 38. Under one second of duration totalSeconds is 0; NaN becomes 0,
                        // and Infinity becomes Integer.MAX_VALUE, which the seek bar clamps to its
                        // max.
                        int currentSeconds = (int) (currentMilliSeconds / 1000);
                        int totalSeconds = (int) (totalMilliSeconds / 1000);
                        progress = Double.valueOf(currentSeconds) / Double.valueOf(totalSeconds) * 100;
                        seekBar.setProgress(progress.intValue());
                        curTimeTxt.setText(DurationFormatter.formatDuration(musicService.getCurrentPosition()));
                        totalTimeTxt.setText(DurationFormatter.formatDuration(musicService.getDuration()));
                        if (musicService.repeatMode == MusicService.RepeatMode.LOOP_ONE) {
                            playModeBtn.setImageResource(R.drawable.btn_playing_mode_repeat_single);
                        } else {
                            playModeBtn.setImageResource(R.drawable.btn_playing_mode_repeat_all);
                        }
                        if (pagerAdapter.infoFragment != null) {
                            try {
                                int currentPosition = musicService.getCurrentPosition();
                                // highlight the transcript line for the current position
                                if (pagerAdapter.infoFragment.lyricAdapter != null
                                        && pagerAdapter.infoFragment.recyclerViewTranscript != null
                                        && pagerAdapter.infoFragment.recyclerViewTranscript.getVisibility() == View.VISIBLE) {
                                    TranscriptAdapter adapter = pagerAdapter.infoFragment.lyricAdapter;
                                    adapter.currentIndex = adapter.lyrics.size() - 1;
                                    for (int i = 1; i < adapter.lyrics.size(); i++) {
                                        if (currentPosition < adapter.lyrics.get(i).getTime()) {
                                            adapter.currentIndex = i - 1;
                                            break;
                                        }
                                    }
                                    // The list is redrawn and the listener told only when the
                                    // highlighted line changes, not on every tick.
                                    if (adapter.lastIndex != adapter.currentIndex) {
                                        adapter.notifyDataSetChanged();
                                        adapter.lastIndex = adapter.currentIndex;
                                        if (adapter.listener != null) {
                                            adapter.listener.onLyricSelected(adapter.currentIndex);
                                        }
                                    }
                                }
                                // The switch item's title follows whether the transcript list is
                                // shown.
                                if (pagerAdapter.infoFragment.transcriptShown) {
                                    toolbar.getMenu().findItem(R.id.ic_menu_switch).setTitle(getString(R.string.manual_scroll));
                                } else {
                                    toolbar.getMenu().findItem(R.id.ic_menu_switch).setTitle(getString(R.string.auto_scroll));
                                }
                            } catch (Exception e) {
                                Analytics.logException(e);
                            }
                        }
                    } else {
                        playPauseBtn.setImageResource(R.drawable.btn_playing_play);
                    }
                    // The speed label is updated only for speeds above 0.1.
                    if (musicService.getPlaybackSpeed() > 0.1f) {
                        speedTxt.setText(String.format("%.2fx", musicService.getPlaybackSpeed()));
                    }
                } catch (Exception e) {
                    Analytics.logException(e);
                }
                handler.postDelayed(progressUpdater, 800);
            }
        };
        // First poll runs right away; until the service connects it only re-schedules itself.
        handler.post(progressUpdater);
        // Initial bookmark icon and title show the action a tap will perform.
        if (BookmarkManager.getInstance(getActivity()).isBookmarked(currentSong)) {
            toolbar.getMenu().findItem(R.id.ic_menu_bookmark).setIcon(R.drawable.ic_action_bookmark_normal);
            toolbar.getMenu().findItem(R.id.ic_menu_bookmark).setTitle(R.string.menu_remove_playlist);
        } else {
            toolbar.getMenu().findItem(R.id.ic_menu_bookmark).setIcon(R.drawable.ic_action_not_bookmark_normal);
            toolbar.getMenu().findItem(R.id.ic_menu_bookmark).setTitle(R.string.menu_add_playlist);
        }
        // The speed control is offered only on API 23 and later; below that the label and its
        // spacer are hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            speedTxt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Without pro mode the upgrade dialog is shown instead of the speed menu.
                    if (!remoteConfig.isProMode()) {
                        MainActivity.showUpgradeAppDialog((MainActivity) getActivity());
                        return;
                    }
                    PopupMenu popupMenu = new PopupMenu(getContext(), speedTxt);
                    popupMenu.getMenuInflater().inflate(R.menu.speed_menu_play, popupMenu.getMenu());
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                        public boolean onMenuItemClick(MenuItem item) {
                            // Any item not listed, including the normal-speed entry if present,
                            // resets speed to 1.
                            float playbackSpeed = 1;
                            switch (item.getItemId()) {
                                case R.id.speed_50:
                                    playbackSpeed = 0.5f;
                                    break;
                                case R.id.speed_75:
                                    playbackSpeed = 0.75f;
                                    break;
                                case R.id.speed_125:
                                    playbackSpeed = 1.25f;
                                    break;
                            }
                            if (musicService != null) {
                                musicService.setPlaybackSpeed(playbackSpeed);
                            }
                            return true;
                        }
                    });
                    popupMenu.show();
                }
            });
        } else {
            speedTxt.setVisibility(View.GONE);
            viewBalance.setVisibility(View.GONE);
        }
        // Reached only when a lesson was found, so currentSong is non-null here.
        Analytics.logPlaySong(CategoryNames.getCategoryName(featureId), currentSong.getName());
    }

    /**
     * Restarts the poll only once the service is connected. The first start happens in setupViews;
     * removing it first prevents a doubled chain.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (musicService != null) {
            handler.removeCallbacks(progressUpdater);
            handler.post(progressUpdater);
        }
    }

    /**
     * Stops UI polling while the fragment is not visible; playback itself continues in the
     * service.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (musicService != null) {
                handler.removeCallbacks(progressUpdater);
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Pushes currentSong into each child page that already exists and updates the toolbar title,
     * bookmark item and switch item. It is called from setupViews and whenever the poller sees the
     * service change lessons. A child that throws is skipped without stopping the others.
     */
    final void refreshSongInfo() {
        txtToolbarTitle.setText(currentSong.getName());
        // set lyric for correct song
        if (pagerAdapter.infoFragment != null) {
            try {
                pagerAdapter.infoFragment.setSong(currentSong);
                pagerAdapter.infoFragment.loadOnce();
            } catch (Exception e) {
                getClass().getSimpleName();
            }
        }
        // update text note for correct song
        if (pagerAdapter.noteFragment != null) {
            try {
                pagerAdapter.noteFragment.setSong(currentSong);
                pagerAdapter.noteFragment.refreshContent();
            } catch (Exception e) {
                getClass().getSimpleName();
            }
        }
        // update completed sentences for correct song
        if (pagerAdapter.completedFragment != null) {
            try {
                pagerAdapter.completedFragment.song = currentSong;
                pagerAdapter.completedFragment.loadSentence();
            } catch (Exception e) {
                getClass().getSimpleName();
            }
        }
        // update list
        if (pagerAdapter.playlistFragment != null) {
            try {
                pagerAdapter.playlistFragment.setCurrentIndex(position);
                pagerAdapter.playlistFragment.refreshList();
            } catch (Exception e) {
                getClass().getSimpleName();
            }
        }
        if (BookmarkManager.getInstance(getActivity()).isBookmarked(currentSong)) {
            toolbar.getMenu().findItem(R.id.ic_menu_bookmark).setIcon(R.drawable.ic_action_bookmark_normal);
            toolbar.getMenu().findItem(R.id.ic_menu_bookmark).setTitle(R.string.menu_remove_playlist);
        } else {
            toolbar.getMenu().findItem(R.id.ic_menu_bookmark).setIcon(R.drawable.ic_action_not_bookmark_normal);
            toolbar.getMenu().findItem(R.id.ic_menu_bookmark).setTitle(R.string.menu_add_playlist);
        }
        // check transcript
        if (StringUtils.isBlank(currentSong.getLyric_link())) {
            toolbar.getMenu().findItem(R.id.ic_menu_switch).setVisible(false);
        } else {
            toolbar.getMenu().findItem(R.id.ic_menu_switch).setTitle(getString(R.string.manual_scroll));
            toolbar.getMenu().findItem(R.id.ic_menu_switch).setVisible(true);
        }
        // check permission
        if (!offlineStore.isDownloaded(currentSong)) {
            return;
        }
        // When the helper returns false, a dialog explains the request. Allow asks again through
        // the activity; the other button just dismisses, and the lesson plays online.
        if (!AppUtils.requestStoragePermission(getContext())) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
            alertDialog.setTitle(R.string.ask_permission_title).setMessage(R.string.ask_permission_message).setPositiveButton(R.string.ask_permission_button_allow, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    AppUtils.requestStoragePermission(getActivity());
                }
            }).setNegativeButton(R.string.ask_permission_button_use_online, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Stops the poller and unbinds. The service was also started, so it keeps playing after this
     * fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            handler.removeCallbacks(progressUpdater);
            if (serviceBound) {
                getActivity().unbindService(serviceConnection);
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Called by the playlist page. It sets the service index, plays it and restarts the poller so
     * the UI switches at once; taps before the service connects are ignored.
     */
    @Override
    public final void onSongSelected(int position) {
        if (musicService != null) {
            musicService.songIndex = position;
            musicService.playSong();
            handler.removeCallbacks(progressUpdater);
            handler.post(progressUpdater);
        }
    }

    /**
     * Sleep timer dialog whose seek bar holds minutes. It opens at the minutes left, derived from
     * the service's start time and length: 30 minutes started 12.5 minutes ago gives calc = 12 by
     * integer division, so 18 remain. A result outside 0–120 counts as expired, clears the flag
     * and shows 0.
     */
    @SuppressLint("StringFormatInvalid")
    public final void showAlarmDialog() {
        if (musicService == null) {
            return;
        }
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_alarm);
        final SeekBar bar = (SeekBar) dialog.findViewById(R.id.seek_bar_alarm);
        final TextView alarmText = (TextView) dialog.findViewById(R.id.txt_alarm);
        int countMinutes = 0;
        if (remoteConfig.isSleepTimerEnabled()) {
            int actualSleepMinutes = musicService.sleepMinutes;
            long startTime = musicService.sleepStartTime;
            long calc = (System.currentTimeMillis() - startTime) / (60 * 1000);
            int restMinutes = actualSleepMinutes - (int) calc;
            if (restMinutes > 120 || restMinutes < 0) {
                remoteConfig.setSleepTimerEnabled(false);
                countMinutes = 0;
            } else {
                countMinutes = restMinutes;
            }
        }
        alarmText.setText(String.format(getString(R.string.alarm_notify), countMinutes));
        bar.setProgress(countMinutes);
        // On close, the user sees the chosen minutes, or a cancel toast when the bar is at 0.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    int progress = bar.getProgress();
                    if (progress > 0) {
                        ToastUtils.showShortToast(getContext(), String.format(getString(R.string.alarm_notify), progress));
                    } else {
                        ToastUtils.showShortToast(getContext(), R.string.toast_status_cancel);
                    }
                } catch (Exception e) {
                    Analytics.logException(e);
                }
            }
        });
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every change acts right away: 0 cancels the pending stop alarm and clears both
                // enabled flags, and any other value restarts the timer from now for that many
                // minutes, so each drag step resets the start time.
                if (progress == 0) {
                    musicService.alarmManager.cancel(musicService.stopIntent);
                    musicService.settingsManager.setSleepTimerEnabled(false);
                    remoteConfig.setSleepTimerEnabled(false);
                } else {
                    musicService.startSleepTimer(progress);
                    remoteConfig.setSleepTimerEnabled(true);
                }
                alarmText.setText(String.format(getString(R.string.alarm_notify), progress));
            }
        });
        dialog.show();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
