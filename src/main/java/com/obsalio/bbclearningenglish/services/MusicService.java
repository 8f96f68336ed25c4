/*
 * Plays a playlist of songs through one MediaPlayer as an Android service, and keeps its own
 * playerState alongside the player because MediaPlayer rejects calls made in the wrong state.
 * Bound clients get the instance through LocalBinder, set playlist and songIndex, then call
 * playSong, which resolves a local file or a remote link and prepares it asynchronously.
 * onPrepared starts the sound and posts a foreground notification whose buttons send Play, Pause,
 * Stop, Next and Prev intents back to onStartCommand. Incoming calls, headset unplugging and audio
 * focus loss pause playback, and a sleep alarm sends the same Stop intent. Volume changes fade
 * along a log curve on Timer threads.
 */
package com.obsalio.bbclearningenglish.services;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import com.google.firebase.crash.FirebaseCrash;
import com.obsalio.bbclearningenglish.Analytics;
import com.obsalio.bbclearningenglish.R;
import com.obsalio.bbclearningenglish.activity.MainActivity;
import com.obsalio.bbclearningenglish.audio.AudioFocusCallback;
import com.obsalio.bbclearningenglish.audio.AudioFocusListener;
import com.obsalio.bbclearningenglish.manager.DownloadManager;
import com.obsalio.bbclearningenglish.model.Song;
import com.obsalio.bbclearningenglish.prefs.AppPrefs;
import com.obsalio.bbclearningenglish.utils.AppUtils;
import com.obsalio.bbclearningenglish.utils.ImageLoaderHolder;
import com.obsalio.bbclearningenglish.utils.ToastUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class MusicService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, AudioFocusCallback {

    /**
     * Lifecycle values held in playerState; most public methods check them before touching
     * mediaPlayer, so the player is never queried or started in a state it would reject.
     */
    public static final class PlayerState {
        public static final int IDLE = 1;
        public static final int PREPARING = 2;
        public static final int PLAYING = 3;
        public static final int PAUSED = 4;
        public static final int STOPPED = 5;
        public static final int COMPLETED = 6;
        public static final int ERROR = 7;
    }

    /**
     * LOOP_ALL moves to the next index on completion and wraps to 0 after the last song; LOOP_ONE
     * replays the same index. onCreate starts in LOOP_ONE.
     */
    public static final class RepeatMode {
        public static final int LOOP_ALL = 1;
        public static final int LOOP_ONE = 2;
    }

    /**
     * focusState is set to FOCUSED when a focus request is granted and back to UNFOCUSED in
     * stopPlayback, so playSong can skip a second request while focus is held.
     */
    static final class AudioFocusState {
        public static final int UNFOCUSED = 1;
        public static final int LOST = 2;
        public static final int FOCUSED = 3;
    }

    public int repeatMode;

    /**
     * Holds a PlayerState value. getCurrentPosition, getDuration, seekTo and pausePlayback act
     * only when it is PLAYING.
     */
    public int playerState;


    /**
     * Index into playlist. playNext and playPrevious keep it within 0..size-1, and getAudioLink
     * returns "" when it is out of range.
     */
    public int songIndex;

    /**
     * Set directly by bound clients; when it is null, playSong returns before loading anything.
     */
    public ArrayList<Song> playlist;

    /**
     * featureId and year are only copied into the notification's content intent extras.
     */
    public int featureId;
    public int year;

    /**
     * Fired by alarmManager when the sleep timer ends; onStartCommand turns its Stop action into
     * stopPlayback.
     */
    public PendingIntent stopIntent;

    public AlarmManager alarmManager;

    public int sleepMinutes;

    /**
     * Together with sleepMinutes this gives the alarm time, e.g. start + 30 * 60000 ms for a 30
     * minute timer.
     */
    public long sleepStartTime;

    public AppPrefs settingsManager;
    private DownloadManager songStorage;

    private MediaPlayer mediaPlayer;

    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneStateListener;
    private HeadsetReceiver headsetReceiver;
    /**
     * Fade level from 0 to 100. adjustVolume maps it to the player's 0..1 volume, and the fade
     * timers move it by one step at a time.
     */
    private int volumeLevel;
    /**
     * The action the play/pause button currently sends, kept so ImageLoadTask can redraw the
     * notification with the same button state.
     */
    private String lastAction;
    private AudioFocusListener audioFocusHelper;

    //~ binder

    private final IBinder binder = new LocalBinder();

    /**
     * Lets in-process clients call the service's public methods directly once bound.
     */
    public final class LocalBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    //~ actions

    private final String playAction = "Play";

    /**
     * These action names go into the Intents built in onCreate and showNotification and are
     * matched with equalsIgnoreCase in onStartCommand.
     */
    private final String pauseAction = "Pause";

    private final String stopAction = "Stop";

    private final String nextAction = "Next";

    private final String prevAction = "Prev";

    //~ playback speed (API 23+)

    private float playbackSpeed = 1.0f;

    /**
     * Works only while PLAYING or PAUSED: it reads the player's current PlaybackParams, changes
     * only the speed and writes them back. It returns true on success and false in any other state
     * or when the player throws. playbackSpeed records the last value applied.
     */
    @TargetApi(23)
    public final boolean setPlaybackSpeed(final float speed) {
        try {
            if (playerState == PlayerState.PLAYING || playerState == PlayerState.PAUSED) {
                PlaybackParams pp = mediaPlayer.getPlaybackParams();
                pp.setSpeed(speed);
                mediaPlayer.setPlaybackParams(pp);
                playbackSpeed = speed;
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Reads the speed live from the player and returns 1.0 below API 23, outside PLAYING or
     * PAUSED, or when the read throws.
     */
    public final float getPlaybackSpeed() {
        if (Build.VERSION.SDK_INT < 23)
            return 1.0f;

        try {
            if (playerState == PlayerState.PLAYING || playerState == PlayerState.PAUSED) {
                PlaybackParams pp = mediaPlayer.getPlaybackParams();
                return pp.getSpeed();
            }
        } catch (Exception e) {

        }
        return 1.0f;
    }

    //~ audio focus

    private int focusState = AudioFocusState.UNFOCUSED;

    /**
     * False only between a focus loss that interrupted actual playback and the next focus gain.
     */
    private boolean resumeAllowed = true;

    /**
     * Resumes with a fade-in only when the matching loss had paused a track that was really
     * playing.
     */
    @Override
    public final void onFocusGained() {
        if (!resumeAllowed) {
            // One resume for one loss, so a track paused later by the user stays paused.
            resumeAllowed = true;
            startPlayback(true);
        }
    }

    @Override
    public final void onFocusLost() {
        // The isPlaying check leaves resumeAllowed true for a track that was already paused, so
        // regaining focus does not start it.
        if (mediaPlayer.isPlaying()) {
            resumeAllowed = false;
        }
        // The fade-out lowers the volume one step every 3 ms, so about 100 steps, or 300 ms, pass
        // before the pause.
        pausePlayback(true);
    }

    //~ sleep

    public final void startSleepTimer(final int minutes) {

        // Trigger time is now plus the given minutes, e.g. 30 at 10:00 gives 10:30.
        // AlarmManager.set replaces an earlier alarm that uses the same PendingIntent, so only the
        // latest timer stays armed.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.add(Calendar.MINUTE, minutes);

        sleepMinutes = minutes;
        sleepStartTime = System.currentTimeMillis();
        // RTC_WAKEUP wakes the device so the Stop intent arrives even while it sleeps.
        alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), stopIntent);
        settingsManager.setSleepTimerEnabled(true);
        String.valueOf(minutes);
    }

    //~ publics
    @Override
    public IBinder onBind(final Intent intent) {
        // Every client gets the same binder and therefore this same service instance.
        return binder;
    }

    @Override
    public boolean onUnbind(final Intent intent) {
        return false;
    }

    /**
     * Returns null when there is no playlist or songIndex is past the end of it.
     */
    public final Song getCurrentSong() {
        if (playlist != null && playlist.size() > songIndex) {
            return playlist.get(songIndex);
        }
        return null;
    }

    /**
     * Reloads the song at songIndex from scratch, so it can be called in any state. Playback
     * itself begins later, in onPrepared.
     */
    public final void playSong() {
        new StringBuilder("playSong index=").append(songIndex);
        // reset returns the player to Idle, the only state in which MediaPlayer accepts a new data
        // source.
        mediaPlayer.reset();
        // register call listener
        startCallListener();
        if (playlist == null) return;
        // Focus given up by stopPlayback is asked for again.
        if (focusState != AudioFocusState.FOCUSED && audioFocusHelper.audioManager.requestAudioFocus(audioFocusHelper,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            focusState = AudioFocusState.FOCUSED;
        }
        try {
            // PREPARING makes startPlayback ignore play requests until onPrepared runs.
            playerState = PlayerState.PREPARING;
            String playlink = getAudioLink();
            mediaPlayer.setDataSource(playlink);
        } catch (Exception e) {
            // ERROR lets the next play request load the track again.
            playerState = PlayerState.ERROR;
            ToastUtils.showShortToast(this, "Error setting data source!");
            FirebaseCrash.report(e);
        }
        try {
            // After a failed setDataSource, prepareAsync throws IllegalStateException, which is
            // caught here and leaves playerState at ERROR.
            mediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns "" when playlist is null or songIndex is out of range; otherwise it returns the
     * song's remote link, or a file URI when a readable download exists.
     */
    private String getAudioLink() {
        if (playlist != null) {
            if (songIndex < 0 || songIndex >= playlist.size()) {
                return "";
            }
            Song currentSong = playlist.get(songIndex);
            String playlink = currentSong.getAudio_link();
            // The local copy is used when the song is downloaded and storage may be read;
            // otherwise the remote link is streamed. For ".../ep/a.mp3" the file is directory +
            // separator + "a.mp3".
            if (songStorage.isDownloaded(currentSong) && AppUtils.canReadCache(this)) {
                String directory = songStorage.prefs.getDownloadLocation();
                // Splits the link on "/" and keeps only the last segment as the file name inside
                // the download directory.
                String fileName[] = currentSong.getAudio_link().split("/");
                playlink = "file:///" + directory + File.separator + fileName[fileName.length - 1];
            }
            return playlink;
        }
        return "";
    }

    /**
     * Returns 0 unless PLAYING, so a paused track reports position 0. Player exceptions are logged
     * and also give 0.
     */
    public final int getCurrentPosition() {
        if (playerState != PlayerState.PLAYING) return 0;
        try {
            return mediaPlayer.getCurrentPosition();
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return 0;
    }

    /**
     * Uses the same rules as getCurrentPosition: 0 unless PLAYING or when the player throws.
     */
    public final int getDuration() {
        if (playerState != PlayerState.PLAYING) return 0;
        try {
            return mediaPlayer.getDuration();
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return 0;
    }

    /**
     * Ignored unless PLAYING. Without fadeout it pauses at once. With fadeout, playerState stays
     * PLAYING until the timer reaches silence, and the notification switches to the Play button
     * immediately either way.
     */
    public final void pausePlayback(boolean fadeout) {
        if (playerState != PlayerState.PLAYING) return;
        if (mediaPlayer == null) return;
        if (fadeout) {
            volumeLevel = 100;
        } else {
            volumeLevel = 0;
        }
        if (fadeout) {
            adjustVolume(0);
            // A daemon Timer runs the steps on its own thread, so the fade does not block the
            // caller.
            final Timer timer = new Timer(true);
            timer.schedule(new TimerTask() {
                @Override
                public final void run() {
                    adjustVolume(-1);
                    if (volumeLevel == 0) {
                        if (mediaPlayer.isPlaying()) {
                            playerState = PlayerState.PAUSED;
                            mediaPlayer.pause();
                        }
                        // Cancelling once silence is reached stops the 3 ms task from running
                        // forever.
                        timer.cancel();
                        timer.purge();
                    }
                }
            }, 3, 3);
        } else {
            if (mediaPlayer.isPlaying()) {
                playerState = PlayerState.PAUSED;
                mediaPlayer.pause();
            }
        }
        // Passing playAction makes the button show the play icon and send Play next time.
        showNotification(playAction);
    }

    /**
     * Seeks are dropped unless PLAYING, so a paused track cannot be repositioned here.
     */
    public final void seekTo(int position) {
        if (playerState != PlayerState.PLAYING)
            return;
        if (mediaPlayer == null) return;
        mediaPlayer.seekTo(position);
    }

    /**
     * Branches on playerState. A released player is rebuilt, ERROR and STOPPED reload the track
     * through playSong, and IDLE, PREPARING and COMPLETED do nothing. Only PAUSED or PLAYING reach
     * the resume code.
     */
    public final void startPlayback(boolean fadeIn) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            // initPlayer sets playerState to IDLE, so a rebuilt player returns at the IDLE check
            // below and waits for playSong.
            initPlayer();
        }
        if (playerState == PlayerState.ERROR) {
            playSong();
            return;
        }
        if (playerState == PlayerState.IDLE ||
                playerState == PlayerState.PREPARING ||
                playerState == PlayerState.COMPLETED) {
            return;
        }
        if (playerState == PlayerState.STOPPED) {
            playSong();
            return;
        }
        playerState = PlayerState.PLAYING;
        if (fadeIn) {
            // fadeIn(300) raises the level from 0 to 100 one step every 3 ms.
            fadeIn(300);
        } else {
            fadeIn(0);
        }
        showNotification(pauseAction);
        // Registers the call listener again, because stopPlayback unregisters it.
        startCallListener();
    }

    public final void stopPlayback() {
        // State and foreground are cleared before the null check, so they still change after
        // onDestroy has released the player.
        playerState = PlayerState.STOPPED;
        stopForeground(true);
        if (mediaPlayer == null) return;
        // A stopped MediaPlayer must be prepared again, which is why startPlayback sends STOPPED
        // through playSong.
        mediaPlayer.stop();
        stopCallListener();
        // Giving up focus here is what makes playSong request it again.
        if (audioFocusHelper != null) audioFocusHelper.audioManager.abandonAudioFocus(audioFocusHelper);
        focusState = AudioFocusState.UNFOCUSED;
    }

    /**
     * Returns false on the first song; it never wraps to the end.
     */
    public final boolean playPrevious() {
        if (playlist != null && songIndex > 0) {
            songIndex--;
            playSong();
            showNotification(pauseAction);
            return true;
        }
        return false;
    }

    /**
     * Returns false on the last song; wrapping happens only in onCompletion under LOOP_ALL.
     */
    public final boolean playNext() {
        if (playlist != null && songIndex < playlist.size() - 1) {
            songIndex++;
            showNotification(pauseAction);
            playSong();
            return true;
        }
        return false;
    }

    //~ override

    @Override
    public void onCreate() {
        super.onCreate();
        songIndex = 0;
        // One player is created per service instance, and initPlayer also asks for audio focus
        // right away.
        mediaPlayer = new MediaPlayer();
        repeatMode = RepeatMode.LOOP_ONE;
        songStorage = DownloadManager.getInstance(getApplicationContext());
        initPlayer();

        settingsManager = AppPrefs.getInstance(this);
        Intent closeIntent = new Intent(this, MusicService.class);
        closeIntent.setAction(stopAction);
        // Request code 0 and an Intent with the same component and action give the same
        // PendingIntent as the Stop buttons built in showNotification.
        stopIntent = PendingIntent.getService(this, 0, closeIntent, 0);
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Every service creation arms a 30 minute sleep timer.
        startSleepTimer(30);
        settingsManager.setSleepTimerEnabled(true);

        headsetReceiver = new HeadsetReceiver();
        IntentFilter headsetIntentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        // Registered at runtime with a filter for ACTION_HEADSET_PLUG, and unregistered in
        // onDestroy.
        registerReceiver(headsetReceiver, headsetIntentFilter);
    }

    /**
     * Handles intents from notification buttons and the sleep alarm. A null intent or an unknown
     * action does nothing, and START_NOT_STICKY keeps the system from recreating the service after
     * it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = null;
        if (intent != null) {
            action = intent.getAction();
        }
        if (action != null) {
            if (action.equalsIgnoreCase(playAction)) {
                startPlayback(false);
            } else if (action.equalsIgnoreCase(pauseAction)) {
                pausePlayback(false);
            } else if (action.equalsIgnoreCase(stopAction)) {
                stopPlayback();
            } else if (action.equalsIgnoreCase(nextAction)) {
                playNext();
            } else if (action.equalsIgnoreCase(prevAction)) {
                playPrevious();
            }
        }

        return START_NOT_STICKY;
    }

    /**
     * Configures the current mediaPlayer. The partial wake lock keeps the CPU running while audio
     * plays with the screen off, and the three listeners route player events back into this class.
     */
    private void initPlayer() {
        mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setLooping(false);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        playerState = PlayerState.IDLE;
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // Only a ringing call pauses playback; this listener does not resume it when the
                // call ends.
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    try {
                        pausePlayback(false);
                    } catch (Exception e) {
                        Analytics.logException(e);
                    }
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // The service is both the callback target for focus changes and the context the helper
        // uses.
        audioFocusHelper = new AudioFocusListener(this, this);
        // Focus is requested only while it is not held.
        if (focusState != AudioFocusState.FOCUSED) {
            if (audioFocusHelper.audioManager.requestAudioFocus(audioFocusHelper, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                focusState = AudioFocusState.FOCUSED;
            }
        }
    }

    /**
     * Called when prepareAsync finishes. The track starts at full volume with no fade, and the
     * notification shows the Pause button.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        playerState = PlayerState.PLAYING;
        fadeIn(0);
        new StringBuilder("onPrepared song: ").append(playlist.get(songIndex).getName());
        showNotification(pauseAction);
    }

    private static final String CHANNEL_ID = "channel_bbc";

    /**
     * type is the action the play/pause button will send, which also picks its icon. Every call
     * rebuilds all PendingIntents and the whole notification, then posts it through
     * startForeground.
     */
    private void showNotification(String type) {
        lastAction = type;
        Intent intent = new Intent(this, MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("feature_id", featureId);
        bundle.putInt("year", year);
        bundle.putInt("position", songIndex);
        bundle.putInt("type_notify", 1001);

        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);

        Intent playIntent = new Intent(this, MusicService.class);
        playIntent.setAction(type);
        // Because each action string differs, Play, Pause, Stop, Next and Prev each get their own
        // PendingIntent even with the same request code.
        PendingIntent playPendingIntent = PendingIntent.getService(this, 0, playIntent, 0);

        Intent stopIntent = new Intent(this, MusicService.class);
        stopIntent.setAction(stopAction);
        PendingIntent stopPendingIntent = PendingIntent.getService(this, 0, stopIntent, 0);

        Intent nextIntent = new Intent(this, MusicService.class);
        nextIntent.setAction(nextAction);
        PendingIntent nextPendingIntent = PendingIntent.getService(this, 0, nextIntent, 0);

        Intent prevIntent = new Intent(this, MusicService.class);
        prevIntent.setAction(prevAction);
        PendingIntent prevPendingIntent = PendingIntent.getService(this, 0, prevIntent, 0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            try {
                // Creating a channel that already exists with the same values has no effect, so
                // calling this on every redraw is harmless.
                notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "English Listening", NotificationManager.IMPORTANCE_LOW));
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentIntent(pendingIntent)
                .setOnlyAlertOnce(true)
                .setTicker(getResources().getString(R.string.app_name))
                .setSmallIcon(Build.VERSION.SDK_INT == 21 || Build.VERSION.SDK_INT == 22 || Build.VERSION.SDK_INT == 25 ? R.drawable.ic_not_white : R.mipmap.app_icon)
                .setAutoCancel(false);
        Notification notification = builder.build();


        RemoteViews smallRenders = new RemoteViews(getPackageName(), R.layout.player_notification);

        smallRenders.setTextViewText(R.id.txt_not_title_book, getCurrentSong().getName());

        smallRenders.setOnClickPendingIntent(R.id.ic_not_stop, stopPendingIntent);
        smallRenders.setOnClickPendingIntent(R.id.ic_not_play_pause, playPendingIntent);
        smallRenders.setOnClickPendingIntent(R.id.ic_not_next, nextPendingIntent);


        // A Play action means playback is paused, so the play icon is shown; a Pause action shows
        // the pause icon.
        if (lastAction.equalsIgnoreCase(playAction)) {
            smallRenders.setImageViewResource(R.id.ic_not_play_pause, R.drawable.ic_notif_play);
        } else if (lastAction.equalsIgnoreCase(pauseAction)) {
            smallRenders.setImageViewResource(R.id.ic_not_play_pause, R.drawable.ic_notif_pause);
        }

        // On a cache miss, ImageLoadTask fetches the image and calls showNotification again when
        // it succeeds.
        Bitmap bitmap = ImageLoaderHolder.getBitmapCache(this).get(getCurrentSong().getImage_link());

        //set layout expand if API>15
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            RemoteViews bigViews = new RemoteViews(getPackageName(), R.layout.player_notification_expand);
            notification.bigContentView = bigViews;
            bigViews.setTextViewText(R.id.txt_not_title_book, getCurrentSong().getName());

            bigViews.setOnClickPendingIntent(R.id.ic_not_stop, stopPendingIntent);
            bigViews.setOnClickPendingIntent(R.id.ic_not_play_pause, playPendingIntent);
            bigViews.setOnClickPendingIntent(R.id.ic_not_next, nextPendingIntent);
            bigViews.setOnClickPendingIntent(R.id.ic_not_prev, prevPendingIntent);

            if (lastAction.equalsIgnoreCase(playAction)) {
                bigViews.setImageViewResource(R.id.ic_not_play_pause, R.drawable.ic_notif_play);
            } else if (lastAction.equalsIgnoreCase(pauseAction)) {
                bigViews.setImageViewResource(R.id.ic_not_play_pause, R.drawable.ic_notif_pause);
            }
            if (bitmap != null) {
                bigViews.setImageViewBitmap(R.id.img_not_book_exp, bitmap);
            } else {
                try {
                    // The expanded view and the small view each start a load on a miss, so two
                    // tasks may run for one image; each one that gets a bitmap caches it and
                    // redraws.
                    new ImageLoadTask(getCurrentSong().getImage_link()).execute();
                } catch (Exception e) {
                    Analytics.logException(e);
                }
            }
        }
        if (bitmap != null) {
            smallRenders.setImageViewBitmap(R.id.player_notification_img_bg, bitmap);
        } else {
            try {
                new ImageLoadTask(getCurrentSong().getImage_link()).execute();
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }

        notification.contentView = smallRenders;

        // Reusing id 100 makes each call replace the same notification instead of adding a new
        // one.
        startForeground(100, notification);
    }

    /**
     * Returning false from onError makes MediaPlayer call onCompletion as well, so the ERROR check
     * keeps a failed track from being treated as finished. Under LOOP_ALL with 3 songs at index 2,
     * (2 + 1) % 3 gives index 0.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (playerState == PlayerState.ERROR) return;
        if (repeatMode == RepeatMode.LOOP_ALL) {
            if (playlist.size() > 0) {
                songIndex = (songIndex + 1) % playlist.size();
                playSong();
                new StringBuilder("onCompletion: nextSong=").append(songIndex);
            } else {
                playerState = PlayerState.COMPLETED;
            }
        } else if (repeatMode == RepeatMode.LOOP_ONE) {
            if (playlist.size() > 0) {
                playSong();
            }
        }
    }

    /**
     * Sets ERROR so the next startPlayback reloads the track, and sends every what/extra pair
     * except one to the crash log along with the link. reset returns the player to Idle.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        new StringBuilder("Error ").append(what).append("  ").append(extra);
        playerState = PlayerState.ERROR;
        if (what != 1 || extra != -1005)
            FirebaseCrash.log("Media_error: " + what + "  " + extra + ":" + getAudioLink());
        mp.reset();
        return false;
    }

    /**
     * Starts the player if needed. A positive time resets the level to 0 and steps it up over
     * about fadeInTime ms, e.g. 300 gives 3 ms per step for 100 steps, and 50 gives 0, raised to 1
     * ms. A time of 0 jumps straight to full volume.
     */
    private void fadeIn(final int fadeInTime) {
        String.valueOf(fadeInTime);
        if (fadeInTime > 0) {
            volumeLevel = 0;
        } else {
            volumeLevel = 100;
        }
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
        // The level is applied at once, so a resume after a fade-out pause is heard again.
        adjustVolume(0);
        if (fadeInTime > 0) {
            final Timer timer = new Timer(true);
            TimerTask timerTask = new TimerTask() {
                @Override
                public final void run() {
                    adjustVolume(1);
                    if (volumeLevel == 100) {
                        timer.cancel();
                        timer.purge();
                    }
                }
            };
            int interval = fadeInTime / 100;
            interval = interval == 0 ? 1 : interval;
            timer.schedule(timerTask, interval, interval);
        }
    }

    /**
     * Clamps the level to 0..100, then maps it as 1 - ln(100 - v) / ln(100): 0 gives 0, 50 gives
     * about 0.15, 90 gives 0.5, and low levels stay quiet longer.
     */
    private void adjustVolume(final int step) {
        volumeLevel += step;
        if (volumeLevel < 0) {
            volumeLevel = 0;
        } else if (volumeLevel > 100) {
            volumeLevel = 100;
        }
        float volume = (1 - (float) Math.log(100 - volumeLevel)
                / (float) Math.log(100));
        // At level 100, ln(0) is negative infinity, so the formula gives positive infinity, which
        // this clamp turns into 1.
        if (volume < 0.0f) {
            volume = 0;
        } else if (volume > 1.0f) {
            volume = 1;
        }
        mediaPlayer.setVolume(volume, volume);
    }

    /**
     * Nulling mediaPlayer after release lets startPlayback notice and build a new player.
     */
    @Override
    public void onDestroy() {
        stopForeground(true);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        stopCallListener();
        unregisterReceiver(headsetReceiver);
        if (audioFocusHelper != null) audioFocusHelper.audioManager.abandonAudioFocus(audioFocusHelper);
    }

    /**
     * Subscribes to call-state changes; playSong and startPlayback both call it.
     */
    private void startCallListener() {
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    private void stopCallListener() {
        if (telephonyManager != null) {
            try {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }
    }

    /**
     * Acts only when the user setting is on. An unplug (state 0) pauses at once, a plug-in (state
     * 1) resumes with a fade, and any other value is ignored.
     */
    public final class HeadsetReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            AppPrefs settings = AppPrefs.getInstance(context);
            if (settings.isHeadSetAuto()) {
                if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                    int state = intent.getIntExtra("state", -1);
                    switch (state) {
                        case 0:
                            pausePlayback(false);
                            break;
                        case 1:
                            startPlayback(true);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Fetches notification artwork on a background thread, checking the shared cache first.
     * onPostExecute runs on the main thread, caches a good result and redraws the notification.
     */
    private final class ImageLoadTask extends AsyncTask<Void, Void, Void> {

        private String url;
        private Bitmap bitmap;

        public ImageLoadTask(String link) {
            this.url = link;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            new StringBuilder("Get:").append(url);
            bitmap = ImageLoaderHolder.getBitmapCache(MusicService.this).get(url);
            if (bitmap != null) {
                return null;
            }
            try {
                URL imageUrl = new URL(url);
                URLConnection ucon = imageUrl.openConnection();
                ucon.connect();
                InputStream is = ucon.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 4 decodes every fourth pixel in each direction, e.g. 800x800
                // becomes 200x200.
                options.inSampleSize = 4;
                Bitmap bM = BitmapFactory.decodeStream(bis, null, options);
                bitmap = bM;
                bis.close();
                is.close();
            } catch (IOException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (bitmap != null) {
                new StringBuilder("Get complete:").append(url);
                ImageLoaderHolder.getBitmapCache(MusicService.this).put(url, bitmap);
                // Redrawing with lastAction keeps the play/pause button in its current state.
                showNotification(lastAction);
            }
        }

    }


}
