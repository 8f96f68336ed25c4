/*
 * Loads the quiz words on a background thread started by startQuiz and hands them to the fragment
 * through loadEntries. It first makes sure the shared SoundPlayer exists. It then reads either the
 * user's saved notes (levelIndex -1, "Your Words") or the cached songs of the first year listed
 * for the chosen level. All dialog and view work is posted through the fragment's uiHandler
 * because this runs off the UI thread, and each posted outcome dismisses the progress dialog
 * passed in.
 */
package com.obsalio.bbclearningenglish.activity.fragment.quiz;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.obsalio.bbclearningenglish.R;
import com.obsalio.bbclearningenglish.activity.MainActivity;
import com.obsalio.bbclearningenglish.cache.SongCache;
import com.obsalio.bbclearningenglish.cache.SongNoteStore;
import com.obsalio.bbclearningenglish.cache.YearRegistry;
import com.obsalio.bbclearningenglish.model.Song;
import com.obsalio.bbclearningenglish.model.SongNote;
import com.obsalio.bbclearningenglish.utils.SoundPlayer;

import java.util.LinkedHashMap;

final class QuizLoader implements Runnable {
    final VocabularyFragment fragment;
    final ProgressDialog dialog;
    final SongNoteStore store;

    QuizLoader(VocabularyFragment fragment, ProgressDialog dialog,
               SongNoteStore store) {
        super();
        this.fragment = fragment;
        this.dialog = dialog;
        this.store = store;
    }

    public final void run() {
        Context context = fragment.getContext();
        // SoundPlayer.instance is created once and shared, so later quizzes reuse it.
        if (SoundPlayer.instance == null) {
            SoundPlayer.instance = new SoundPlayer(context);
        }
        fragment.soundPlayer = SoundPlayer.instance;
        SongCache.getInstance();
        LinkedHashMap<String, SongNote> rv;
        if (fragment.levelIndex != -1) {
            // Only the first year returned for the level is used, so the registry must list at
            // least one year for it.
            int year = YearRegistry.getInstance().getYearsFor(this.fragment.levelIndex).get(0);
            Song[] songs = SongCache.getCachedSongs(this.fragment.levelIndex, year, this.fragment.getContext());
            // With nothing cached for that year the quiz cannot start, so the user gets a
            // non-cancelable notice whose button leaves the screen, and no words are loaded.
            if (songs == null || songs.length == 0) {
                this.fragment.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        QuizLoader.this.dialog.dismiss();

                        AlertDialog.Builder dialog = new AlertDialog.Builder(QuizLoader.this.fragment.getContext());
                        dialog.setMessage(R.string.flash_card_load_server_first);
                        dialog.setPositiveButton(R.string.flash_card_submit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MainActivity mainActivity = (MainActivity) QuizLoader.this.fragment.getActivity();
                                mainActivity.exitScreen();
                            }
                        });
                        dialog.setCancelable(false);
                        dialog.show();

                    }
                });
                return;
            } else {
                new StringBuilder("Song size:").append(songs.length);

                rv = SongNoteStore.buildNoteMap(songs);
            }
            this.fragment.loadEntries(rv, false);
        } else {
            rv = store.notes;
            this.fragment.loadEntries(rv, true);
        }

        this.fragment.uiHandler.post(new Runnable() {
            public final void run() {
                QuizLoader.this.dialog.dismiss();
                // Ten words are needed because the first GEN_CHUNK (10) shuffled entries become
                // the questions, and prepareQuizPool starts its sublist at index 10.
                if (QuizLoader.this.fragment.vocabList.size() < 10) {
                    QuizLoader.this.fragment.showNotEnoughWordsDialog();
                } else {
                    QuizLoader.this.fragment.resetQuiz();
                }
            }
        });
    }
}
