/*
 * Robolectric media player shadow that adds readable and writable playback parameters.
 */
package com.obsalio.bbclearningenglish;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The host's media player with playback speed, which Robolectric's shadow lacks. */
@Implements(MediaPlayer.class)
public class PlayerShadow extends ShadowMediaPlayer {
    /**
     * Starts at speed 1, so reading the speed before any set returns normal playback.
     */
    private PlaybackParams params = new PlaybackParams().setSpeed(1f);

    @Implementation
    protected PlaybackParams getPlaybackParams() {
        return params;
    }

    @Implementation
    protected void setPlaybackParams(PlaybackParams playbackParams) {
        params = playbackParams;
    }
}
