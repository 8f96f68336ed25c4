/*
 * Runs a flash-card vocabulary drill over words taken from cached song notes. A source dialog
 * picks the words, then loadWords turns them into cards and sorts each into a group list by a
 * level stored in shared preferences under the lower-cased word: 0 new, 1 learning, 2 reviewing, 3
 * and 4 shown as mastered. fillBatch moves up to ten cards from those lists into currentBatch,
 * whose first card is shown. Each answer flips the card back, moves that card into the list of its
 * new level, saves the level, refreshes the counters and shows the next card, refilling the batch
 * when it empties.
 */
package com.obsalio.bbclearningenglish.activity.fragment.quiz;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.obsalio.bbclearningenglish.R;
import com.obsalio.bbclearningenglish.activity.MainActivity;
import com.obsalio.bbclearningenglish.activity.fragment.BaseFragment;
import com.obsalio.bbclearningenglish.cache.SongCache;
import com.obsalio.bbclearningenglish.cache.SongNoteStore;
import com.obsalio.bbclearningenglish.cache.YearRegistry;
import com.obsalio.bbclearningenglish.model.Song;
import com.obsalio.bbclearningenglish.model.SongNote;
import com.obsalio.bbclearningenglish.utils.TextToSpeechHelper;
import com.obsalio.bbclearningenglish.view.FlipAnimation;
import com.obsalio.bbclearningenglish.view.NumberProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * A card sits in at most one place at a time. It starts in one group list, moves into currentBatch
 * when picked, and once answered goes into the list of its new level, so the lists and the batch
 * never share a card.
 */
public class FlashCardFragment extends BaseFragment {
    @BindView(R.id.npb_master_result)
    NumberProgressBar numberMaster;
    @BindView(R.id.npb_review_result)
    NumberProgressBar numberReview;
    @BindView(R.id.npb_learning_result)
    NumberProgressBar numberLearning;
    @BindView(R.id.txt_master_status)
    TextView txtMasterStatus;
    @BindView(R.id.txt_review_status)
    TextView txtReviewStatus;
    @BindView(R.id.txt_learning_status)
    TextView txtLearningStatus;

    @BindView(R.id.layout_root_animation)
    View rootLayoutAnimation;
    @BindView(R.id.layout_question)
    View questionLayout;
    @BindView(R.id.layout_answer)
    View answerLayout;

    @BindView(R.id.txt_word_game)
    TextView txtWordGame;
    @BindView(R.id.txt_word_game2)
    TextView txtWordGame2;
    @BindView(R.id.txt_word_answer)
    TextView txtDefineGame;
    @BindView(R.id.txt_status_level)
    TextView txtStatusLevel;
    @BindView(R.id.txt_status_level2)
    TextView txtStatusLevel2;

    /**
     * -1 selects the user's own noted words. Any other value is passed to YearRegistry and
     * SongCache to choose which cached songs supply the words.
     */
    private int sourceIndex = -1;

    private TextToSpeechHelper wordSpeaker;
    FlipAnimation flipAnimation;
    ArrayList<Card> masteredCards;
    ArrayList<Card> nearlyMasteredCards;
    ArrayList<Card> reviewCards;
    ArrayList<Card> learningCards;
    private ArrayList<Card> newCards;
    private ArrayList<Card> allCards;
    ArrayList<Card> currentBatch;

    /**
     * Preference file for the saved levels. Keys are "Group_" plus the trimmed lower-case word, so
     * the same word from different songs shares one stored level.
     */
    private final String prefsName = "BBC_FLASH_VOC";
    private SharedPreferences prefs;

    public static FlashCardFragment createInstance() {
        return new FlashCardFragment();
    }

    @Override
    protected void initViewComponents(View rootView) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_flash_game;
    }

    @Override
    protected void onFirstActivityCreated() {
        // The source dialog opens when the activity is first created and cannot be cancelled, so a
        // source must be picked before any card appears.
        showSourceDialog();
    }

    /**
     * Every branch relies on currentBatch holding the displayed card at index 0, which loadWords
     * sets up before any of these buttons can be used.
     */
    @OnClick({R.id.img_play_audio, R.id.txt_submit_not_know, R.id.txt_submit_know, R.id.txt_see_define_game})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_play_audio:
                if (null != wordSpeaker) {
                    // Speaks the word of the card currently on screen.
                    wordSpeaker.speak(currentBatch.get(0).vocabulary.word);
                }
                break;
            case R.id.txt_see_define_game:
                // A new question-to-answer flip is created on every reveal. The two answer buttons
                // reverse and replay this same object, so they expect a reveal to have happened
                // first.
                flipAnimation = new FlipAnimation(questionLayout, answerLayout);
                rootLayoutAnimation.startAnimation(flipAnimation);
                break;
            case R.id.txt_submit_know:
                // reverse makes the replay turn the card from the answer side back to the question
                // side. The card only changes level after that flip ends, in onAnimationEnd.
                flipAnimation.reverse();
                flipAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The listener is cleared first so that a later replay of this same
                        // animation does not run the move a second time.
                        flipAnimation.setAnimationListener(null);
                        Card card = currentBatch.get(0);
                        // Promotion on "know": a new card (0) jumps straight to 4, learning 1 goes
                        // to 2, reviewing 2 goes to 3, and 3 or 4 end at 4. For example, a level-2
                        // card becomes 3 and joins nearlyMasteredCards.
                        switch (card.group) {
                            case 0:
                                card.group = 4;
                                masteredCards.add(card);
                                break;
                            case 1:
                                card.group = 2;
                                reviewCards.add(card);
                                break;
                            case 2:
                                card.group = 3;
                                nearlyMasteredCards.add(card);
                                break;
                            default:
                                card.group = 4;
                                masteredCards.add(card);
                                break;
                        }
                        // The new level is saved before the card leaves the batch.
                        saveGroup(card, card.group);
                        // Removing the head makes the next card index 0. If this was the last
                        // card, showCurrentCard refills the batch.
                        currentBatch.remove(card);
                        updateProgress();
                        showCurrentCard();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                rootLayoutAnimation.startAnimation(flipAnimation);

                break;
            case R.id.txt_submit_not_know:
                flipAnimation.reverse();
                flipAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        flipAnimation.setAnimationListener(null);
                        Card card = currentBatch.get(0);
                        // On "not know", any level, including mastered, drops back to learning
                        // (1).
                        card.group = 1;
                        saveGroup(card, card.group);
                        learningCards.add(card);
                        currentBatch.remove(card);
                        updateProgress();
                        showCurrentCard();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                rootLayoutAnimation.startAnimation(flipAnimation);
                break;
        }
    }

    void showSourceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.flash_card_dialog_title);

        // The six labels map by position to the sourceIndex values in the switch below. "Your
        // Words" maps to -1.
        final CharSequence[] videoTypes = {"Your Words", "6 Minutes English", "Words in the news", "Drama", "News Report", "News Review"};
        builder.setItems(videoTypes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        sourceIndex = -1;
                        break;
                    case 1:
                        sourceIndex = 0;
                        break;
                    case 2:
                        sourceIndex = 3;
                        break;
                    case 3:
                        sourceIndex = 5;
                        break;
                    case 4:
                        sourceIndex = 6;
                        break;
                    case 5:
                        sourceIndex = 12;
                        break;
                }

                // Fresh group lists are made on every pick, so choosing again after a set was too
                // small starts from empty lists. allCards is rebuilt inside loadWords.
                nearlyMasteredCards = new ArrayList<>();
                masteredCards = new ArrayList<>();
                reviewCards = new ArrayList<>();
                learningCards = new ArrayList<>();
                newCards = new ArrayList<>();

                // The progress dialog is shown and dismissed inside this same click handler,
                // because the loading below runs synchronously on this thread.
                final ProgressDialog progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage(getString(R.string.flash_card_loading_quiz));
                progressDialog.setIndeterminate(true);
                progressDialog.show();

                SongNoteStore songNoteStore = SongNoteStore.getInstance(getContext());
                SongCache songCache = SongCache.getInstance();
                if (sourceIndex != -1) {
                    // Only the first year listed for the source is used.
                    List<Integer> years = YearRegistry.getInstance().getYearsFor(sourceIndex);
                    int year = years.get(0);
                    Song[] songs = songCache.getCachedSongs(sourceIndex, year, getContext());
                    // Nothing cached for this source: the quiz does not start, and the confirm
                    // button only leaves the screen through MainActivity.
                    if (songs == null || songs.length == 0) {
                        progressDialog.dismiss();
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setMessage(R.string.flash_card_load_server_first)
                                .setPositiveButton(R.string.flash_card_submit, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        ((MainActivity) getActivity()).exitScreen();
                                    }
                                })
                                .setCancelable(false)
                                .show();
                        return;
                    }
                    // buildNoteMap turns the cached songs into notes. With isYourWord false, every
                    // vocabulary entry of those songs becomes a card.
                    LinkedHashMap<String, SongNote> notes = SongNoteStore.buildNoteMap(songs);
                    loadWords(notes, false);
                } else {
                    // Uses the store's saved notes. With isYourWord true, only vocabulary entries
                    // marked isNote become cards.
                    LinkedHashMap<String, SongNote> notes = songNoteStore.notes;
                    loadWords(notes, true);
                }
                progressDialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Load words in game
     */
    private void loadWords(LinkedHashMap<String, SongNote> notes, boolean isYourWord) {
        allCards = new ArrayList<>();

        // Makes one card per vocabulary entry, paired with its song. When isYourWord is false the
        // filter lets every entry through.
        for (Map.Entry<String, SongNote> entry : notes.entrySet()) {
            SongNote songNote = entry.getValue();
            for (SongNote.Vocabulary vocabulary : songNote.getVocabularies()) {
                if (!isYourWord || vocabulary.isNote) {
                    allCards.add(new Card(vocabulary, songNote.getSong()));
                }
            }
        }

        // The minimum matches the batch size of ten used by isBatchFull. With fewer cards, an
        // alert appears whose OK reopens the source dialog, and the game does not start.
        int minSize = 10;
        if (allCards.size() < minSize) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
            alertDialog.setTitle(R.string.game_not_enough_word)
                    .setMessage(R.string.game_need_enough_word);

            alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    showSourceDialog();
                    dialog.dismiss();
                }
            }).setCancelable(false).create().show();
            return;
        }

        // Shuffling before the cards are sorted into groups puts every list, and so every batch,
        // in random order.
        Collections.shuffle(allCards);

        for (Card card : allCards) {
            // prefs is fetched lazily, both here and in saveGroup.
            if (prefs == null) {
                prefs = getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            }
            // A word never answered before has no stored level and defaults to 0 (new).
            card.group = prefs.getInt("Group_" + card.vocabulary.word.trim().toLowerCase(), 0);
            switch (card.group) {
                case 0:
                    newCards.add(card);
                    break;
                case 1:
                    learningCards.add(card);
                    break;
                case 2:
                    reviewCards.add(card);
                    break;
                case 3:
                    nearlyMasteredCards.add(card);
                    break;
                case 4:
                    masteredCards.add(card);
                    break;
            }
        }

        wordSpeaker = new TextToSpeechHelper(getContext());
        // Each bar's maximum is the total card count, so the three bars show shares of the whole
        // set.
        numberLearning.setMax(allCards.size());
        numberMaster.setMax(allCards.size());
        numberReview.setMax(allCards.size());

        numberLearning.setProgress(0);
        numberReview.setProgress(0);
        numberMaster.setProgress(0);

        // fillBatch must run before updateProgress, which iterates currentBatch.
        fillBatch();
        updateProgress();
        showCurrentCard();
    }

    @SuppressLint("StringFormatInvalid")
    void updateProgress() {
        // Cards in currentBatch were taken out of their lists, so their levels are added back from
        // the batch to count every card. New cards count toward none of the three totals. Example:
        // two cards in reviewCards plus one level-2 card in the batch gives review = 3.
        int review = reviewCards.size();
        int mastered = masteredCards.size() + nearlyMasteredCards.size();
        int learning = learningCards.size();

        for (Card card : currentBatch) {
            switch (card.group) {
                case 1:
                    learning++;
                    break;
                case 2:
                    review++;
                    break;
                case 3:
                case 4:
                    mastered++;
                    break;
            }
        }

        // Each status string is formatted with its count and the total number of cards.
        txtReviewStatus.setText(String.format(getString(R.string.flash_card_review_status), review, allCards.size()));
        txtMasterStatus.setText(String.format(getString(R.string.flash_card_master_status), mastered, allCards.size()));
        txtLearningStatus.setText(String.format(getString(R.string.flash_card_learning_status), learning, allCards.size()));

        numberLearning.setProgress(learning);
        numberMaster.setProgress(mastered);
        numberReview.setProgress(review);
    }

    /**
     * Builds a batch of up to ten cards. Each loop takes from the end of its list, so removing a
     * taken card does not shift the entries still to be visited. The order is learning, then
     * reviewing, then a random chance at levels 3 and 4 if fewer than six cards are in, then new
     * cards, then any levels 3 and 4 left over.
     */
    private void fillBatch() {
        if (null != currentBatch) {
            currentBatch.clear();
        } else {
            currentBatch = new ArrayList<>();
        }

        // Learning cards go in first, as many as fit.
        for (int i = learningCards.size() - 1; i >= 0; i--) {
            Card card = learningCards.get(i);
            if (isBatchFull()) {
                break;
            }
            currentBatch.add(card);
            learningCards.remove(card);
        }

        for (int i = reviewCards.size() - 1; i >= 0; i--) {
            Card card = reviewCards.get(i);
            if (isBatchFull()) {
                break;
            }
            currentBatch.add(card);
            reviewCards.remove(card);
        }

        // 10 - size > 4 means fewer than six cards are in so far. Example: three learning and two
        // reviewing cards give 5, so this branch runs.
        if (10 - currentBatch.size() > 4) {
            Random random = new Random();
            for (int i = nearlyMasteredCards.size() - 1; i >= 0; i--) {
                Card card = nearlyMasteredCards.get(i);
                // nextInt(10) returns 0 to 9, and values 0 to 5 stop the loop. Each further
                // level-3 card is therefore taken with a chance of 4 in 10, and the first stop
                // ends the loop.
                if (isBatchFull() || random.nextInt(10) <= 5) {
                    break;
                }
                currentBatch.add(card);
                nearlyMasteredCards.remove(card);
            }

            for (int i = masteredCards.size() - 1; i >= 0; i--) {
                Card card = masteredCards.get(i);
                // Here values 0 to 8 stop the loop, so each mastered card is taken with a chance
                // of only 1 in 10.
                if (isBatchFull() || random.nextInt(10) <= 8) {
                    break;
                }
                currentBatch.add(card);
                masteredCards.remove(card);
            }
        }

        // New cards fill whatever slots remain after the learning and review cards.
        for (int i = newCards.size() - 1; i >= 0; i--) {
            Card card = newCards.get(i);
            if (isBatchFull()) {
                break;
            }
            currentBatch.add(card);
            newCards.remove(card);
        }

        // Levels 3 and 4 top up the batch only once new cards run out. If all the lists together
        // hold fewer than ten cards, the batch stays short.
        for (int i = nearlyMasteredCards.size() - 1; i >= 0; i--) {
            Card card = nearlyMasteredCards.get(i);
            if (isBatchFull()) {
                break;
            }
            currentBatch.add(card);
            nearlyMasteredCards.remove(card);
        }

        for (int i = masteredCards.size() - 1; i >= 0; i--) {
            Card card = masteredCards.get(i);
            if (isBatchFull()) {
                break;
            }
            currentBatch.add(card);
            masteredCards.remove(card);
        }
    }

    /**
     * Shows the head of currentBatch on both sides of the card. An empty or missing batch is
     * refilled first.
     */
    void showCurrentCard() {
        if (null == currentBatch || currentBatch.size() == 0) {
            fillBatch();
        }

        Card currentCard = currentBatch.get(0);

        // The word appears on both the question and answer sides, trimmed and lower-cased like the
        // preference key.
        txtWordGame.setText(currentCard.vocabulary.word.trim().toLowerCase());
        txtWordGame2.setText(currentCard.vocabulary.word.trim().toLowerCase());
        txtDefineGame.setText(currentCard.vocabulary.definition.trim().toLowerCase());

        String colorCode, name;
        // Levels 3 and 4 both fall to the default branch and display as mastered.
        switch (currentCard.group) {
            case 0:
                name = "NEW WORD";
                colorCode = "#bdbdbd";
                break;
            case 1:
                name = "LEARNING";
                colorCode = "#ff9800";
                break;
            case 2:
                name = "REVIEWING";
                colorCode = "#8bc34a";
                break;
            default:
                colorCode = "#009688";
                name = "MASTERED";
                break;
        }

        txtStatusLevel.setText(name);
        txtStatusLevel.setTextColor(Color.parseColor(colorCode));
        txtStatusLevel2.setText(name);
        txtStatusLevel2.setTextColor(Color.parseColor(colorCode));
    }

    /**
     * Batch capacity of ten, checked by every loop in fillBatch.
     */
    private boolean isBatchFull() {
        return currentBatch.size() == 10;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Stores the level under the same key that loadWords reads, so it persists across sessions.
     * apply queues the write without blocking the UI thread.
     */
    public void saveGroup(Card card, int group) {
        if (prefs == null) {
            prefs = getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("Group_" + card.vocabulary.word.trim().toLowerCase(), group);
        editor.apply();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The speaker is created only after a word list loads, hence the null check before
        // releasing it.
        if (null != wordSpeaker) {
            wordSpeaker.release();
        }
    }

    /**
     * Pairs a vocabulary entry with its song and a mutable level. The level decides which list
     * holds the card and which label it shows, and it stays 0 until loadWords reads the stored
     * value.
     */
    final class Card {
        public SongNote.Vocabulary vocabulary;
        public Song song;
        public int group;

        public Card(SongNote.Vocabulary vocabulary, Song song) {
            this.vocabulary = vocabulary;
            this.song = song;
        }
    }
}
