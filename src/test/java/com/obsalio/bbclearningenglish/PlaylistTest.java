/*
 * Robolectric tests of the bookmark playlist and download list screens. setUp opens MainActivity
 * and keeps the lesson list's RecyclerView so that rows can be clicked. open switches screens
 * through a drawer menu item and casts the result to PlaylistFragment, and rows reads its
 * SongListAdapter. Results are checked in the adapter, in the BookmarkManager and DownloadList
 * singletons, and in the files in the download folder.
 */
package com.obsalio.bbclearningenglish;

import android.Manifest;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.obsalio.bbclearningenglish.activity.MainActivity;
import com.obsalio.bbclearningenglish.activity.fragment.listsong.ListSongFragment;
import com.obsalio.bbclearningenglish.activity.fragment.listsong.PlaylistFragment;
import com.obsalio.bbclearningenglish.activity.fragment.playsong.PlaySongFragment;
import com.obsalio.bbclearningenglish.adapter.SongListAdapter;
import com.obsalio.bbclearningenglish.manager.DownloadList;
import com.obsalio.bbclearningenglish.manager.BookmarkManager;
import com.obsalio.bbclearningenglish.manager.DownloadManager;
import com.obsalio.bbclearningenglish.model.Song;
import com.obsalio.bbclearningenglish.prefs.AppPrefs;
import com.obsalio.bbclearningenglish.services.DownloadService;
import com.obsalio.bbclearningenglish.services.MusicService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerShadow.class)
public class PlaylistTest {
    private MainActivity main;
    private RecyclerView lessonRows;

    @Before
    public void setUp() throws Exception {
        Host.start();
        main = StartTest.openMain();
        lessonRows = LessonsTest.screen(main).getView().findViewById(R.id.listView);
    }

    private PlaylistFragment open(int item) throws Exception {
        StartTest.drawer(main, item);
        return (PlaylistFragment) LessonsTest.screen(main);
    }

    private static SongListAdapter rows(PlaylistFragment list) {
        return (SongListAdapter) ((RecyclerView) list.getView().findViewById(R.id.listView)).getAdapter();
    }

    @Test
    public void playlistKeepsBookmarksReorderedAndRemoved() throws Exception {
        // Bookmarks rows 0, 1 and 3 through their playlist icons, and the playlist keeps them in
        // that order.
        for (int i : new int[]{0, 1, 3}) Host.click(Host.row(lessonRows, i).findViewById(R.id.imgPlayList));
        PlaylistFragment list = open(R.id.menu_play_list);
        assertArrayEquals(new String[]{"How much sleep do we need?", "Robots at work", "The problem with plastic"},
                DataLayerTest.names(rows(list).songs));
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.layout_guide).getVisibility());

        // Moving 0 to 2 turns [sleep, robots, plastic] into [robots, plastic, sleep]. Dismissing 0
        // then removes robots and leaves [plastic, sleep] in BookmarkManager. The swipe guide
        // hides and its pref turns off.
        rows(list).onItemMove(0, 2);
        rows(list).onItemDismiss(0);
        assertArrayEquals(new String[]{"The problem with plastic", "How much sleep do we need?"},
                DataLayerTest.names(BookmarkManager.getInstance(main).getSongs()));
        assertEquals(View.GONE, list.getView().findViewById(R.id.layout_guide).getVisibility());
        assertFalse(AppPrefs.getInstance(main).isShowSwipeGuide());

        // Reopening shows the saved order. Song 1 is "How much sleep do we need?", and it plays.
        list = open(R.id.menu_play_list);
        assertArrayEquals(new String[]{"The problem with plastic", "How much sleep do we need?"}, DataLayerTest.names(rows(list).songs));
        list.onSongClick(1);
        Host.waitFor(() -> Host.music.playerState == MusicService.PlayerState.PLAYING);
        assertEquals("How much sleep do we need?", Host.music.getCurrentSong().getName());
        main.onBackPressed();
        Host.settle();
        list = (PlaylistFragment) LessonsTest.screen(main);
        // Two removals at index 0 empty the playlist, and the reopened screen shows the
        // empty-playlist message.
        list.onSongRemoved(0);
        list.onSongRemoved(0);
        list = open(R.id.menu_play_list);
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.box_error_load_data).getVisibility());
        assertEquals("Your playlist is empty. Bookmark lessons to add them.",
                ((TextView) list.getView().findViewById(R.id.box_error_load_data)).getText());
    }

    @Test
    public void downloadedLessonsAreListedPlayedFromTheirFilesRescannedAndDeleted() throws Exception {
        // Storage permissions come first, then lesson 1 is downloaded by clicking its row and
        // running the started DownloadService. The wait ends only when both the list entry and the
        // file check report the download.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final Song lesson = LessonsTest.lessons(LessonsTest.screen(main)).songs[1];
        Host.click(Host.row(lessonRows, 1).findViewById(R.id.imgDownload));
        Host.runStartedService(DownloadService.class);
        Host.waitFor(() -> DownloadList.getInstance(main).getSongs().length == 1 && DownloadManager.getInstance(main).isDownloaded(lesson));

        PlaylistFragment list = open(R.id.menu_download);
        assertEquals(1, rows(list).getItemCount());
        list.onSongClick(0);
        Host.waitFor(() -> Host.music.playerState == MusicService.PlayerState.PLAYING);
        String folder = AppPrefs.getInstance(main).getDownloadLocation();
        // A downloaded lesson must play from its file in the download folder, not from its link.
        assertEquals(org.robolectric.shadows.util.DataSource.toDataSource("file:///" + folder + "/10_0_robots.wav"), PlayerTest.dataSource());
        main.onBackPressed();
        Host.settle();
        list = (PlaylistFragment) LessonsTest.screen(main);

        // With the list emptied, the refresh action must rescan the folder and restore the one
        // entry in the list and in the rows.
        DownloadList.getInstance(main).saveSongs(new Song[0]);
        ((Toolbar) list.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_menu_refresh, 0);
        final PlaylistFragment refreshed = list;
        Host.waitFor(() -> DownloadList.getInstance(main).getSongs().length == 1 && rows(refreshed).getItemCount() == 1);
        Host.settle();

        // Swiping the row away deletes the audio file and the list entry.
        rows(list).onItemDismiss(0);
        assertFalse(new File(folder, "10_0_robots.wav").exists());
        assertEquals(0, DownloadList.getInstance(main).getSongs().length);
    }

    @Test
    public void aLessonWhoseFilesAreGoneIsPrunedAndItsRowOffersDownloadAgain() throws Exception {
        // A lesson listed without any files on disk is pruned when the download screen opens,
        // leaving no rows and an empty list.
        Song lesson = LessonsTest.lessons(LessonsTest.screen(main)).songs[0];
        DownloadList.getInstance(main).addSong(lesson);
        assertEquals(0, rows(open(R.id.menu_download)).getItemCount());
        assertEquals(0, DownloadList.getInstance(main).getSongs().length);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Empty html and audio files let the lesson survive pruning. They are deleted after the
        // row is bound, and two clicks on its icon must leave a started DownloadService.
        File folder = new File(AppPrefs.getInstance(main).getDownloadLocation());
        folder.mkdirs();
        File html = new File(folder, "10_0_sleep.html"), audio = new File(folder, "10_0_sleep.wav");
        assertTrue(html.createNewFile() && audio.createNewFile());
        DownloadList.getInstance(main).addSong(lesson);
        PlaylistFragment list = open(R.id.menu_download);
        View delete = Host.row((RecyclerView) list.getView().findViewById(R.id.listView), 0).findViewById(R.id.imgDownload);
        assertTrue(html.delete() && audio.delete());
        Host.click(delete);
        Host.click(delete);
        assertTrue(Host.runStartedService(DownloadService.class) != null);
    }
}
