/*
 * Reduces the system's audio focus change codes to the two AudioFocusCallback events; the
 * AudioManager fetched from the context is public for other code to use.
 */
package com.obsalio.bbclearningenglish.audio;

import android.content.Context;
import android.media.AudioManager;

/**
 * Turns the audio focus changes into gained or lost for the callback.
 */
public class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final AudioManager audioManager;
    private final AudioFocusCallback callback;

    public AudioFocusListener(Context context, AudioFocusCallback callback) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.callback = callback;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            callback.onFocusGained();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            // Permanent and transient losses are handled alike; any other code, including
            // transient loss with ducking, reaches neither branch and is ignored.
            callback.onFocusLost();
        }
    }
}
