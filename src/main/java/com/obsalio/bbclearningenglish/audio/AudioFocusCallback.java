package com.obsalio.bbclearningenglish.audio;

/**
 * Told when the app gains or loses the audio focus.
 */
public interface AudioFocusCallback {
    void onFocusGained();

    void onFocusLost();
}
