/*
 * Downloads a lesson's HTML page, audio and optional lyric one after another on the IntentService
 * worker thread. Each file is written under a "_tmp" name and renamed once complete. The target is
 * a plain directory from AppPrefs, or a storage-access tree URI when one has been saved. One
 * notification per request shows combined progress and offers a Cancel action broadcast to
 * DataBroadcastReceiver, then ends as a failure or success notice. The public volatile cancelled
 * flag is checked after every read, and the song is added to DownloadList only after every file
 * finishes.
 */
package com.obsalio.bbclearningenglish.services;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.provider.DocumentFile;

import com.obsalio.bbclearningenglish.Analytics;
import com.obsalio.bbclearningenglish.R;
import com.obsalio.bbclearningenglish.manager.DownloadList;
import com.obsalio.bbclearningenglish.manager.DownloadManager;
import com.obsalio.bbclearningenglish.model.Song;
import com.obsalio.bbclearningenglish.network.DataBroadcastReceiver;
import com.obsalio.bbclearningenglish.prefs.AppPrefs;
import com.obsalio.bbclearningenglish.utils.FileUtils;
import com.obsalio.bbclearningenglish.utils.StringUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class DownloadService extends IntentService {

    /**
     * Volatile so that a write made on another thread is seen by the copy loop; it is reset to
     * false when each download starts, so an earlier cancel does not carry over.
     */
    public static volatile boolean cancelled;
    /**
     * Consulted to skip lessons whose HTML and audio are already downloaded.
     */
    private DownloadManager checker;
    /**
     * Advanced once per handled request so that lessons get separate notifications; it wraps back
     * to 1000 after passing 100000.
     */
    int notificationId = 1000;

    public DownloadService() {
        super("DownloadService");
        checker = DownloadManager.getInstance(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!isStorageMounted()) return;
        AppPrefs prefs = AppPrefs.getInstance(this);
        Song song = (Song) intent.getExtras().getSerializable("SONG_DOWNLOAD");
        String[] linkDownload;
        // Index order matters: 0 is HTML and 1 is audio, which the downloaded check uses, and the
        // progress offset is index times 100.
        if (StringUtils.isBlank(song.getLyric_link())) {
            linkDownload = new String[2];
            linkDownload[0] = song.getHtml_link();
            linkDownload[1] = song.getAudio_link();
        } else {
            linkDownload = new String[3];
            linkDownload[0] = song.getHtml_link();
            linkDownload[1] = song.getAudio_link();
            linkDownload[2] = song.getLyric_link();
        }
        for (int i = 0; i < linkDownload.length; i++) {
            // Moves links on the lesson host from http to https before both the downloaded check
            // and the download.
            linkDownload[i] = linkDownload[i].replace("http://lessons.example", "https://lessons.example");
        }

        if (checker.isDownloaded(linkDownload[0], linkDownload[1])) return;

        DocumentFile documentFile = null;
        String filePath;
        Uri treeUri = null;

        String uriTreePath = prefs.getDownloadLocationUri();
        // A blank saved URI means a plain filesystem path; otherwise the tree path is resolved for
        // directory and temp-file handling, while the writes go through the tree URI.
        if (StringUtils.isBlank(uriTreePath)) {
            filePath = prefs.getDownloadLocation();
        } else {
            treeUri = Uri.parse(uriTreePath);
            filePath = FileUtils.getTreePath(treeUri, this);
        }

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels are created on each request because a successful download deletes the
        // downloading channel afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            List<NotificationChannel> channels = new ArrayList<>();
            channels.add(new NotificationChannel("channel_downloading", "Downloading Lesson", NotificationManager.IMPORTANCE_LOW));
            channels.add(new NotificationChannel("channel_downloaded", "Download Lesson Finish", NotificationManager.IMPORTANCE_LOW));
            try {
                manager.createNotificationChannels(channels);
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "channel_downloading");
        builder.setContentTitle("Downloading")
                .setOnlyAlertOnce(true)
                .setContentText(song.getName())
                .setSmallIcon(R.mipmap.app_icon);
        builder.setAutoCancel(true);
        // Gives the notification a tap target so that setAutoCancel can dismiss it.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, new Intent(), 0);
        builder.setContentIntent(pendingIntent);
        Intent intentAction = new Intent(this, DataBroadcastReceiver.class);
        intentAction.setAction("com.obsalio.bbclearningenglish.ACTION_CANCEL_DOWNLOAD");
        // Request code 0 with no flags, so the same Cancel broadcast is used for every download.
        PendingIntent pIntent = PendingIntent.getBroadcast(this, 0, intentAction, 0);
        builder.addAction(R.drawable.ic_action_stop, "Cancel", pIntent);

        // For example, 100001 is reset to 1000 before use.
        if (notificationId > 100000) notificationId = 1000;
        int notify = notificationId;
        ++notificationId;
        builder.setProgress(100, 0, false);
        manager.notify(notify, builder.build());

        cancelled = false;
        for (int i = 0; i < linkDownload.length; i++) {
            String urlDownload = linkDownload[i];
            if (urlDownload != null && urlDownload.length() != 0) {
                String[] split = urlDownload.split("/");
                // The last path segment becomes the file name, so a/b/ep12.mp3 is saved as
                // ep12.mp3.
                String fileName = split[split.length - 1];

                //create directory
                new File(filePath).mkdirs();
                new StringBuilder("Url=").append(urlDownload);
                new StringBuilder("FileName=").append(filePath).append(File.separator).append(fileName);
                // The partial file never carries the final name until the copy completes.
                final File destinationFile = new File(filePath, String.format("%s_tmp", fileName));
                // Removes a temp file left by an earlier failed or cancelled attempt.
                if (destinationFile.exists()) {
                    destinationFile.delete();
                }
                try {
                    int percentDownloading = 0;
                    int beforePercentDownloading = percentDownloading;
                    manager.notify(notify, builder.build());
                    URL url = new URL(urlDownload);

                    URLConnection conexion = url.openConnection();
                    conexion.setConnectTimeout(15000);// wait at most 15 seconds, throws if timed out
                    conexion.connect();
                    int urlLength = conexion.getContentLength();

                    // Only a zero length is replaced by 1, so the progress divisions below never
                    // divide by zero.
                    if (urlLength == 0) urlLength = 1;
                    // A second connection is opened for the data; the one above only supplies the
                    // length.
                    InputStream input = new BufferedInputStream(url.openStream(), 8192);
                    OutputStream output;

                    // Writes a plain file when no tree URI is set; otherwise it creates a "_tmp"
                    // document in the tree and writes through the ContentResolver.
                    if (StringUtils.isBlank(uriTreePath) | treeUri == null) {
                        output = new FileOutputStream(destinationFile);
                    } else {
                        documentFile = DocumentFile.fromTreeUri(this, treeUri);
                        documentFile = documentFile.createFile("*/*", String.format("%s_tmp", fileName));
                        output = getContentResolver().openOutputStream(documentFile.getUri());
                    }

                    byte data[] = new byte[1024];

                    long total = 0;

                    // bytes already reported in the notification
                    long lastTotal = 0;
                    while (true) {
                        int count = input.read(data);
                        if (count == -1) break;
                        // Checked before the chunk is written, so a cancel removes the
                        // notification, drops that chunk, leaves the partial temp file and skips
                        // DownloadList.
                        if (cancelled) {
                            manager.cancel(notify);
                            output.close();
                            input.close();
                            return;
                        }
                        total += count;
                        // publishing the progress....

                        if ((total - lastTotal) * 100 / urlLength > 2) {
                            // The bar allots 100 per file and offsets file i by i*100, so the
                            // second of three files at 40 percent shows 140 of 300.
                            percentDownloading = linkDownload.length * 100;
                            beforePercentDownloading = i * 100;
                            builder.setProgress(percentDownloading, beforePercentDownloading + (int) (total * 100 / urlLength), false);
                            manager.notify(notify, builder.build());
                            new StringBuilder("Progress = ").append(beforePercentDownloading + (int) (total * 100 / urlLength)).append("/")
                                    .append(linkDownload.length * 100);
                            lastTotal = total;
                        }
                        output.write(data, 0, count);
                    }
                    output.flush();
                    output.close();
                    input.close();
                    // documentFile is set only in tree mode; the rename drops the "_tmp" suffix.
                    if (documentFile != null) {
                        documentFile.renameTo(fileName);
                    } else {
                        destinationFile.renameTo(new File(filePath, fileName));
                    }
                } catch (Exception e) {
                    Analytics.logException(e);
                    builder.setContentTitle("Download Fail!")
                            .setProgress(0, 0, false);
                    manager.notify(notify, builder.build());
                    return;
                }
            }
        }
        // Reached only after every non-empty link has been copied and renamed.
        DownloadList.getInstance(this).addSong(song);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.deleteNotificationChannel("channel_downloading");
        }
        NotificationCompat.Builder builder2 = new NotificationCompat.Builder(this, "channel_downloaded");
        builder2.setContentTitle("Download Success!")
                .setContentText(song.getName())
                .setSmallIcon(R.mipmap.app_icon);
        builder2.setAutoCancel(true);
        PendingIntent pendingIntent2 = PendingIntent.getService(this, 0, new Intent(), 0);
        builder2.setContentIntent(pendingIntent2);
        // Uses the same id, so the success notice replaces the progress one.
        manager.notify(notify, builder2.build());
    }

    public static boolean isStorageMounted() {
        // Only the MEDIA_MOUNTED state passes; read-only or absent storage makes the service drop
        // the request.
        return android.os.Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
