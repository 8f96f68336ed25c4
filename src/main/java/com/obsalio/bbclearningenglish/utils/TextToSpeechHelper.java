/*
 * Wraps Android TextToSpeech for US English and logs every exception instead of throwing it. The
 * engine starts asynchronously. ready turns true only once initialization succeeds and the US
 * locale is available.
 */
package com.obsalio.bbclearningenglish.utils;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.obsalio.bbclearningenglish.Analytics;

import java.util.Locale;

public final class TextToSpeechHelper {
    boolean ready = false;
    TextToSpeech tts;

    public TextToSpeechHelper(Context context) {
        try {
            this.tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                @Override
                public final void onInit(int status) {
                    try {
                        // Status 0 is TextToSpeech.SUCCESS. From setLanguage, -1 and -2 mean
                        // missing language data and an unsupported language.
                        if (status == 0) {
                            int language = TextToSpeechHelper.this.tts.setLanguage(Locale.US);
                            if (language != -1 && language != -2) {
                                TextToSpeechHelper.this.ready = true;
                            }
                        }
                    } catch (Exception e) {
                        Analytics.logException(e);
                    }
                }
            });
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    public final void speak(String text) {
        try {
            if (!StringUtils.isBlank(text)) {
                // Queue mode 0 drops anything still being spoken. If construction failed and tts
                // is null, the resulting exception is logged.
                this.tts.speak(text, 0, null);
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    public final void release() {
        try {
            if (this.tts != null) {
                this.tts.stop();
                // stop and then shutdown free the engine, so this helper cannot speak afterwards.
                this.tts.shutdown();
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }
}
