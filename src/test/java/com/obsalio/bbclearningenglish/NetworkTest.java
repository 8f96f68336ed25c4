/*
 * Robolectric tests of the lesson network layer and the download service, run against the
 * StubServer started by Host.start. load sends a SongListRequest and pumps the main looper until
 * either listener fires, since replies are delivered there. The download tests start
 * DownloadService, run it through Host, then watch the notifications and the files in the download
 * folder.
 */
package com.obsalio.bbclearningenglish;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obsalio.bbclearningenglish.cache.SongCache;
import com.obsalio.bbclearningenglish.manager.DownloadList;
import com.obsalio.bbclearningenglish.manager.DownloadManager;
import com.obsalio.bbclearningenglish.model.Song;
import com.obsalio.bbclearningenglish.network.SongListRequest;
import com.obsalio.bbclearningenglish.prefs.AppPrefs;
import com.obsalio.bbclearningenglish.services.DownloadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.start();
    }

    private Song[] load(int category, int year) throws Exception {
        // The slot receives a Song array, the string "null" for a null list, or a VolleyError. Any
        // non-null value therefore marks that a listener ran, and anything but an array makes load
        // return null.
        final AtomicReference<Object> reply = new AtomicReference<>();
        new SongListRequest(context, category, year).loadData(new Response.Listener<Song[]>() {
            @Override
            public void onResponse(Song[] songs) {
                reply.set(songs == null ? "null" : songs);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                reply.set(error);
            }
        });
        Host.waitFor(() -> reply.get() != null);
        return reply.get() instanceof Song[] ? (Song[]) reply.get() : null;
    }

    @Test
    public void lessonListComesDecryptedFromTheServerAndIsCached() throws Exception {
        Song[] songs = load(4, 2018);
        assertEquals(3, songs.length);
        assertEquals("https://lessons.example/lesson/4/2018/football", songs[1].getUrl());
        assertTrue(songs[0].getLyric_link().endsWith("/lyric/4_2018_plastic.txt"));
        assertTrue(songs[0].getVoc().startsWith("[('pollution'"));
        SongCache.cacheSongs(4, 2018, songs, context);
        assertEquals(songs[2].getName(), SongCache.getCachedSongs(4, 2018, context)[2].getName());

        // Comparing the Volley NetworkDispatcher thread count before and after a second load
        // checks that a repeat request starts no new dispatcher threads.
        long workers = volleyWorkers();
        assertEquals(3, load(4, 2018).length);
        assertEquals(workers, volleyWorkers());
    }

    private static long volleyWorkers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
    }

    @Test
    public void anUndecryptableReplyGivesNoList() throws Exception {
        // Category 99 returns a reply that cannot be decrypted. Whether that ends in the error
        // listener or a null list, load returns null.
        assertNull(load(99, 0));
    }

    private File downloadFolder() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return new File(AppPrefs.getInstance(context).getDownloadLocation());
    }

    @Test
    public void downloadServiceFetchesTheLessonFilesAndRecordsTheLesson() throws Exception {
        File folder = downloadFolder();
        final Song song = load(4, 2018)[0];
        context.startService(new Intent(context, DownloadService.class).putExtra("SONG_DOWNLOAD", song));
        // startService only records the intent here. runStartedService creates the service and
        // delivers the start command.
        Host.runStartedService(DownloadService.class);
        // Success shows as a single active notification titled Download Success!.
        Host.waitFor(() -> notifications().getActiveNotifications().length == 1 && "Download Success!".equals(
                shadowOf(notifications().getActiveNotifications()[0].getNotification()).getContentTitle()));
        assertEquals(song.getUrl(), DownloadList.getInstance(context).getSongs()[0].getUrl());
        assertTrue(DownloadManager.getInstance(context).isDownloaded(song));
        // The lyric file lands in the folder, and no .wav_tmp partial file remains after success.
        assertTrue(new File(folder, "4_2018_plastic.txt").exists());
        assertFalse(new File(folder, "4_2018_plastic.wav_tmp").exists());
    }

    private NotificationManager notifications() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void theCancelActionStopsADownload() throws Exception {
        final File folder = downloadFolder();
        Song song = load(6, 2016)[0];
        context.startService(new Intent(context, DownloadService.class).putExtra("SONG_DOWNLOAD", song));
        Host.runStartedService(DownloadService.class);
        final File partial = new File(folder, "6_2016_coffee.wav_tmp");
        // The partial .wav_tmp file shows the download is under way before it is cancelled.
        Host.waitFor(() -> partial.exists() && notifications().getActiveNotifications().length == 1);
        // The first notification action is the cancel PendingIntent. Sending it must stop the
        // download.
        notifications().getActiveNotifications()[0].getNotification().actions[0].actionIntent.send();
        Host.waitFor(() -> notifications().getActiveNotifications().length == 0);
        // A cancelled download leaves no finished audio file and is not recorded in DownloadList.
        assertFalse(new File(folder, "6_2016_coffee.wav").exists());
        assertEquals(0, DownloadList.getInstance(context).getSongs().length);
    }
}
