/*
 * Loads three sound effects into a SoundPool, using the builder API from Android 5.0 on and the
 * legacy constructor before that. The pool is static, so each new SoundPlayer replaces the pool
 * that every instance plays through. Sound ids loaded into the old pool then stop matching.
 */
package com.obsalio.bbclearningenglish.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Build;

import com.obsalio.bbclearningenglish.R;

public final class SoundPlayer {
    public static SoundPlayer instance;
    public static SoundPool soundPool;
    public int correctSoundId;
    private int wrongSoundId;
    public int highscoreSoundId;

    public SoundPlayer(Context context) {
        if (Build.VERSION.SDK_INT >= 21) {
            AudioAttributes attributes = new AudioAttributes.Builder().setUsage(14).setContentType(4).build();
            soundPool = new SoundPool.Builder().setAudioAttributes(attributes).build();
        } else {
            soundPool = new SoundPool(5, 3, 0);
        }
        this.correctSoundId = soundPool.load(context, R.raw.correct_1, 1);
        this.wrongSoundId = soundPool.load(context, R.raw.wrong_3, 1);
        this.highscoreSoundId = soundPool.load(context, R.raw.highscore, 1);
    }

    public final void playWrongSound() {
        // Plays at full volume on both channels, with lowest priority, no loop and normal rate.
        soundPool.play(this.wrongSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
    }
}
