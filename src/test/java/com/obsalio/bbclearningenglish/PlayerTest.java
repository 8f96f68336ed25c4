/*
 * Robolectric tests of the lesson player, which run with PlayerShadow installed so playback speed
 * works. setUp opens MainActivity and starts lesson 0 through open. open clicks the song in the
 * lesson list, waits until MusicService reports PLAYING, settles, and then takes the current
 * screen as the PlaySongFragment. The static helpers use reflection to read MusicService's private
 * media player and inspect its shadow, and PlaylistTest reuses them. Tests drive playback through
 * button taps, toolbar menu actions, direct onStartCommand intents and the focus callbacks. They
 * advance the shadow player's clock by idling the main looper.
 */
package com.obsalio.bbclearningenglish;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obsalio.bbclearningenglish.activity.MainActivity;
import com.obsalio.bbclearningenglish.activity.fragment.listsong.ListSongFragment;
import com.obsalio.bbclearningenglish.activity.fragment.playsong.PlaySongFragment;
import com.obsalio.bbclearningenglish.adapter.SongPagerAdapter;
import com.obsalio.bbclearningenglish.adapter.TranscriptAdapter;
import com.obsalio.bbclearningenglish.cache.SongNoteStore;
import com.obsalio.bbclearningenglish.manager.BookmarkManager;
import com.obsalio.bbclearningenglish.prefs.AppPrefs;
import com.obsalio.bbclearningenglish.services.MusicService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerShadow.class)
public class PlayerTest {
    private MainActivity main;
    private PlaySongFragment player;

    @Before
    public void setUp() throws Exception {
        Host.start();
        main = StartTest.openMain();
        open(0);
    }

    /**
     * Loading is asynchronous. Waiting for PLAYING and then settling must both happen before the
     * screen is read, or the cast may see the list screen still showing.
     */
    private void open(int lesson) throws Exception {
        ListSongFragment list = (ListSongFragment) LessonsTest.screen(main);
        list.onSongClick(LessonsTest.lessons(list).songs[lesson]);
        Host.waitFor(() -> Host.music.playerState == MusicService.PlayerState.PLAYING);
        Host.settle();
        player = (PlaySongFragment) LessonsTest.screen(main);
    }

    /**
     * Matches on identity with the service's stopIntent and returns the milliseconds left until
     * that alarm fires, or -1 when none is set. Because the time is measured after the alarm was
     * set, 15 minutes reads as slightly under 900000 ms.
     */
    private long sleepAlarmIn(ShadowAlarmManager alarms) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.operation == Host.music.stopIntent) return alarm.triggerAtTime - System.currentTimeMillis();
        }
        return -1;
    }

    /**
     * Returns the adapter of the pager that holds the info, note, completed and playlist pages.
     */
    private SongPagerAdapter pages() {
        return (SongPagerAdapter) ((ViewPager) player.getView().findViewById(R.id.pagerInfo)).getAdapter();
    }

    /**
     * Reads the field by its name, "mediaPlayer", so renaming that field in MusicService breaks
     * every test that uses this helper.
     */
    static org.robolectric.shadows.ShadowMediaPlayer player() throws Exception {
        java.lang.reflect.Field field = MusicService.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return shadowOf((android.media.MediaPlayer) field.get(Host.music));
    }

    static DataSource dataSource() throws Exception {
        return player().getDataSource();
    }

    /**
     * Walks the view tree depth first and returns the first ExpandableListView it finds, or null
     * when the tree has none.
     */
    static ExpandableListView find(View view) {
        if (view instanceof ExpandableListView) return (ExpandableListView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ExpandableListView found = find(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private void tap(int id) {
        Host.click(player.getView().findViewById(id));
    }

    @Test
    public void playerPlaysTheLessonWithItsPagesAndNotificationControls() throws Exception {
        assertEquals("How much sleep do we need?", ((TextView) player.getView().findViewById(R.id.toolbar_title)).getText());
        // Lesson 0 shows four pages, and its data source must equal the lesson's audio link.
        assertEquals(4, pages().getCount());
        assertEquals(DataSource.toDataSource("http://lessons.example/lesson/10/0/audio/10_0_sleep.wav"), dataSource());
        Notification notification = shadowOf(Host.music).getLastForegroundNotification();
        assertNotNull(notification.contentView);

        // Sends the service a Pause action directly. The play/pause button then toggles the state
        // to PLAYING and back to PAUSED.
        Host.music.onStartCommand(new Intent("Pause"), 0, 1);
        assertEquals(MusicService.PlayerState.PAUSED, Host.music.playerState);
        tap(R.id.play_or_pause);
        assertEquals(MusicService.PlayerState.PLAYING, Host.music.playerState);
        tap(R.id.play_or_pause);
        assertEquals(MusicService.PlayerState.PAUSED, Host.music.playerState);

        // "Next" loads index 1 asynchronously, so the test waits for PLAYING before it checks the
        // index and the title. "Prev" returns to index 0.
        tap(R.id.play_next);
        Host.waitFor(() -> Host.music.playerState == MusicService.PlayerState.PLAYING);
        assertEquals(1, Host.music.songIndex);
        Host.settle();
        assertEquals("Robots at work", ((TextView) player.getView().findViewById(R.id.toolbar_title)).getText());
        Host.music.onStartCommand(new Intent("Prev"), 0, 1);
        Host.waitFor(() -> Host.music.playerState == MusicService.PlayerState.PLAYING);
        assertEquals(0, Host.music.songIndex);

        // Idling 10 s advances the shadow clock, so the position reaches at least 10000 ms. The
        // total reads 0:30, and progress 50 on this 30-second track is expected to seek to about
        // 15000 ms, within one second.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        Host.settle();
        assertTrue(Host.music.getCurrentPosition() >= 10000);
        assertEquals("0:30", ((TextView) player.getView().findViewById(R.id.txt_total_time)).getText());
        SeekBar seek = player.getView().findViewById(R.id.seek_bar_progress);
        seek.setProgress(50);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        ShadowLooper.idleMainLooper();
        assertTrue(Math.abs(Host.music.getCurrentPosition() - 15000) < 1000);

        // Losing focus pauses playback. Pressing play again must leave the left volume at 1.
        Host.music.onFocusLost();
        Host.waitFor(() -> Host.music.playerState == MusicService.PlayerState.PAUSED);
        tap(R.id.play_or_pause);
        assertEquals(1f, player().getLeftVolume(), 0.01f);

        // Stopping sets STOPPED and resets the current-time label to 0:00.
        tap(R.id.btnStop);
        assertEquals(MusicService.PlayerState.STOPPED, Host.music.playerState);
        assertEquals("0:00", ((TextView) player.getView().findViewById(R.id.txt_current_time)).getText());
    }

    @Test
    public void audioFocusResumesOnlyALostTrackAndIsAskedForAgainAfterAStop() throws Exception {
        // When focus returns after a loss, playback resumes only if the track was playing when
        // focus was lost. After a user pause, a loss and regain keep it PAUSED.
        Host.music.onFocusLost();
        Host.waitFor(() -> Host.music.playerState == MusicService.PlayerState.PAUSED);
        Host.music.onFocusGained();
        assertEquals(MusicService.PlayerState.PLAYING, Host.music.playerState);
        tap(R.id.play_or_pause);
        Host.music.onFocusLost();
        Host.music.onFocusGained();
        assertEquals(MusicService.PlayerState.PAUSED, Host.music.playerState);

        ShadowAudioManager audio = shadowOf((android.media.AudioManager) main.getSystemService(Context.AUDIO_SERVICE));
        // Creating and destroying a second service instance must abandon focus with the same
        // listener that the last focus request used.
        Robolectric.buildService(MusicService.class).create().destroy();
        assertSame(audio.getLastAudioFocusRequest().listener, audio.getLastAbandonedAudioFocusListener());
        // After a stop, pressing play must make a new focus request rather than reuse the previous
        // one.
        tap(R.id.btnStop);
        ShadowAudioManager.AudioFocusRequest given = audio.getLastAudioFocusRequest();
        tap(R.id.play_or_pause);
        assertNotSame(given, audio.getLastAudioFocusRequest());
    }

    @Test
    public void aFailedLoadIsReportedAndAnEarlyAlarmOrAnUncachedListDoesNotCrash() throws Exception {
        // An IOException is registered for lesson 1's audio, so "next" ends in ERROR. EMULATE
        // makes invalid-state calls behave as on a device. SILENT is restored before settling, so
        // later calls on the failed player don't throw before the error toast is checked.
        ShadowMediaPlayer.addException(DataSource.toDataSource(Host.music.playlist.get(1).getAudio_link()), new java.io.IOException());
        player().setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        tap(R.id.play_next);
        assertEquals(MusicService.PlayerState.ERROR, Host.music.playerState);
        player().setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.SILENT);
        Host.settle();
        assertEquals(main.getString(R.string.toast_status_play_error), ShadowToast.getTextOfLatestToast());

        // Opens the play screen again and triggers the alarm menu before it has settled. The test
        // only requires that this does not crash.
        main.openPlaySong(0, Host.music.featureId, Host.music.year, false);
        main.getSupportFragmentManager().executePendingTransactions();
        PlaySongFragment connecting = (PlaySongFragment) LessonsTest.screen(main);
        ((Toolbar) connecting.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.ic_menu_alarm, 0);
        Host.settle();

        // A notification launch with type_notify 1001, feature 0 and year 1999 must end in the
        // load-error toast.
        Intent notified = new Intent(main, MainActivity.class).putExtra("type_notify", 1001).putExtra("feature_id", 0).putExtra("year", 1999);
        Robolectric.buildActivity(MainActivity.class, notified).setup();
        Host.settle();
        assertEquals("Error when load data", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void endOfTrackFollowsTheRepeatMode() throws Exception {
        // In the default LOOP_ONE mode, idling 31 s passes the end of the 30-second track and
        // playback restarts at index 0.
        assertEquals(MusicService.RepeatMode.LOOP_ONE, Host.music.repeatMode);
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        Host.waitFor(() -> Host.music.playerState == MusicService.PlayerState.PLAYING);
        assertEquals(0, Host.music.songIndex);
        tap(R.id.play_mode);
        assertEquals(MusicService.RepeatMode.LOOP_ALL, Host.music.repeatMode);
        // The index is set directly to 2, the last of the three playlist entries. In LOOP_ALL the
        // end of that track must wrap to index 0.
        Host.music.songIndex = 2;
        Host.music.playSong();
        Host.waitFor(() -> Host.music.playerState == MusicService.PlayerState.PLAYING);
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        Host.waitFor(() -> Host.music.playerState == MusicService.PlayerState.PLAYING);
        assertEquals(0, Host.music.songIndex);
    }

    @Test
    public void sleepTimerArmsAndCancelsTheStopAndSpeedIsForProUsers() throws Exception {
        ((Toolbar) player.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.ic_menu_alarm, 0);
        // The sleep dialog's bar starts at 30. Moving it to 15 must arm the stop alarm between 14
        // and 15 minutes ahead. Moving it to 0 must cancel the alarm and clear the sleep-timer
        // flag, and dismissing the dialog then shows the "off" toast.
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar bar = dialog.findViewById(R.id.seek_bar_alarm);
        assertEquals(30, bar.getProgress());
        bar.setProgress(15);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        long at = sleepAlarmIn(alarms);
        assertTrue(at > 14 * 60000 && at <= 15 * 60000);
        bar.setProgress(0);
        assertEquals(-1, sleepAlarmIn(alarms));
        assertFalse(AppPrefs.getInstance(main).isSleepTimerEnabled());
        dialog.dismiss();
        ShadowLooper.idleMainLooper();
        assertEquals("Sleep timer off", ShadowToast.getTextOfLatestToast());

        // Without pro time, a tap on the speed label shows the Pro feature dialog. With pro time a
        // minute ahead, the next tap opens no new dialog, and a 1.25 speed is applied and shown as
        // "1.25x".
        AppPrefs.getInstance(main).setProTime(0);
        tap(R.id.txt_speed);
        assertTrue(Host.describe(main).contains("  Pro feature"));
        AppPrefs.getInstance(main).setProTime(System.currentTimeMillis() + 60000);
        Dialog upgrade = ShadowDialog.getLatestDialog();
        upgrade.dismiss();
        tap(R.id.txt_speed);
        assertEquals(upgrade, ShadowDialog.getLatestDialog());
        assertTrue(Host.music.setPlaybackSpeed(1.25f));
        Host.settle();
        assertEquals(1.25f, Host.music.getPlaybackSpeed(), 0.001f);
        assertEquals("1.25x", ((TextView) player.getView().findViewById(R.id.txt_speed)).getText());
    }

    @Test
    public void transcriptFollowsThePlaybackAndATapSeeks() throws Exception {
        TranscriptAdapter transcript = (TranscriptAdapter) ((RecyclerView) pages().infoFragment.getView().findViewById(R.id.recycle_transcript)).getAdapter();
        assertEquals(6, transcript.getItemCount());
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        Host.settle();
        assertEquals(2, transcript.currentIndex);
        transcript.listener.onLyricTimeClicked(transcript.lyrics.get(4).getTime());
        ShadowLooper.idleMainLooper();
        assertTrue(Math.abs(Host.music.getCurrentPosition() - 19000) < 1000);
        ((Toolbar) player.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.ic_menu_switch, 0);
        assertEquals(View.VISIBLE, pages().infoFragment.getView().findViewById(R.id.webView).getVisibility());
    }

    @Test
    public void notesMarkYourWordsAndTheOtherPagesWork() throws Exception {
        // Lesson 0's note page shows the web view. Lesson 1, opened next, has five note rows.
        assertEquals(View.VISIBLE, pages().noteFragment.getView().findViewById(R.id.webView).getVisibility());
        main.onBackPressed();
        Host.settle();
        open(1);
        RecyclerView notes = pages().noteFragment.getView().findViewById(R.id.recycle_note);
        assertEquals(5, notes.getAdapter().getItemCount());
        Button all = pages().noteFragment.getView().findViewById(R.id.btn_all_vocs);
        // With nothing saved, "all words" only shows a toast. "Add all" stores five vocabularies
        // on the first stored note, and the next "all words" dialog lists them as five groups.
        Host.click(all);
        assertEquals("You have no saved words yet", ShadowToast.getTextOfLatestToast());
        Button addAll = pages().noteFragment.getView().findViewById(R.id.btn_add_remove_vocs);
        assertEquals("Add all to Your Words", addAll.getText());
        Host.click(addAll);
        assertEquals(5, SongNoteStore.getInstance(main).notes.values().iterator().next().getVocabularies().size());
        Host.click(all);
        assertEquals(5, ((ExpandableListView) ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView() == null
                ? find(ShadowDialog.getLatestDialog().getWindow().getDecorView()) : null).getExpandableListAdapter().getGroupCount());

        assertEquals(View.VISIBLE, pages().completedFragment.getView().findViewById(R.id.webView).getVisibility());
        // The now-playing page lists three lessons. Selecting entry 2 must start index 2.
        ListView nowPlaying = pages().playlistFragment.getView().findViewById(R.id.listView);
        assertEquals(3, nowPlaying.getAdapter().getCount());
        pages().playlistFragment.adapter.listener.onSongSelected(2);
        Host.waitFor(() -> Host.music.songIndex == 2 && Host.music.playerState == MusicService.PlayerState.PLAYING);

        Toolbar toolbar = player.getView().findViewById(R.id.toolbar);
        // The bookmark action toggles: one bookmarked song after the first press and none after
        // the second. Share starts a chooser activity.
        toolbar.getMenu().performIdentifierAction(R.id.ic_menu_bookmark, 0);
        assertEquals(1, BookmarkManager.getInstance(main).getSongs().length);
        toolbar.getMenu().performIdentifierAction(R.id.ic_menu_bookmark, 0);
        assertEquals(0, BookmarkManager.getInstance(main).getSongs().length);
        toolbar.getMenu().performIdentifierAction(R.id.ic_menu_share, 0);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void shortOrMissingTranscriptFallsBackAndAFailedFetchOffersReload() throws Exception {
        // A two-line lyric file is written for lesson 1 before it opens. Such a short transcript
        // must fall back to the web view and hide the list, which is why read permission is
        // granted first.
        main.onBackPressed();
        Host.settle();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        java.io.File lyric = new java.io.File(AppPrefs.getInstance(main).getLyricFolder(), "10_0_robots.txt");
        lyric.getParentFile().mkdirs();
        java.nio.file.Files.write(lyric.toPath(), "0\tHello\n3000\tShort\n".getBytes());
        open(1);
        View info = pages().infoFragment.getView();
        assertEquals(View.VISIBLE, info.findViewById(R.id.webView).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.recycle_transcript).getVisibility());
        main.onBackPressed();
        Host.settle();

        // While Host is down, lesson 2's transcript and completed pages show their error boxes.
        // The finally block brings Host back up even if an assertion fails, so the reload below
        // and later tests see it working.
        Host.start().down = true;
        try {
            open(2);
            info = pages().infoFragment.getView();
            assertEquals(View.VISIBLE, info.findViewById(R.id.errorBox).getVisibility());
            assertEquals("Could not load the transcript.", ((TextView) info.findViewById(R.id.txtError)).getText());
            assertEquals(View.VISIBLE, info.findViewById(R.id.btnReload).getVisibility());
            assertEquals(View.VISIBLE, pages().completedFragment.getView().findViewById(R.id.errorBox).getVisibility());
        } finally {
            Host.start().down = false;
        }
        // info is reassigned above, so the lambda needs this final copy. Reloading once Host is
        // back must eventually show the transcript list.
        final View failed = info;
        Host.click(failed.findViewById(R.id.btnReload));
        Host.waitFor(() -> failed.findViewById(R.id.recycle_transcript).getVisibility() == View.VISIBLE);
    }
}
