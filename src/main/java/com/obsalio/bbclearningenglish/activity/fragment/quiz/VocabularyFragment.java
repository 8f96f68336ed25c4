/*
 * Runs a vocabulary quiz in which a definition is shown and one of four buttons holds the matching
 * word. showCategoryDialog sets levelIndex, and startQuiz hands loading to QuizLoader, which calls
 * loadEntries and then resetQuiz. resetQuiz builds the wrong-answer pool, and nextQuestion draws
 * each question. Questions come in rounds of GEN_CHUNK: vocabList positions 0 to 9 hold the
 * answers, and quizPool supplies three decoys per question and is rebuilt after every round. Each
 * answer moves state from PENDING to CORRECT or WRONG and adjusts score and lives; once lives fall
 * below zero the game ends and a per-source high score may be stored in SharedPreferences.
 */
package com.obsalio.bbclearningenglish.activity.fragment.quiz;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.OnClick;

import com.obsalio.bbclearningenglish.R;
import com.obsalio.bbclearningenglish.activity.fragment.BaseFragment;
import com.obsalio.bbclearningenglish.cache.SongCache;
import com.obsalio.bbclearningenglish.cache.SongNoteStore;
import com.obsalio.bbclearningenglish.cache.YearRegistry;
import com.obsalio.bbclearningenglish.model.Song;
import com.obsalio.bbclearningenglish.model.SongNote;
import com.obsalio.bbclearningenglish.utils.SoundPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class VocabularyFragment extends BaseFragment {

    /**
     * The shuffled quiz words; the first GEN_CHUNK entries are the questions of the current round.
     * Filled by loadEntries on the loader thread.
     */
    ArrayList<QuizEntry> vocabList;
    /**
     * Created in initViewComponents, so Runnables that QuizLoader posts to it run on the thread
     * that built the views.
     */
    Handler uiHandler;

    @BindView(R.id.tv_score)
    TextView tvScore;

    @BindView(R.id.tv_life)
    TextView tvLife;

    @BindView(R.id.tv_result_title)
    TextView tvResultTitle;
    @BindView(R.id.tv_result_detail)
    TextView tvResultDetail;

    @BindView(R.id.img_emo)
    ImageView imgEmo;
    @BindView(R.id.view_switcher)
    ViewSwitcher switcher;
    @BindView(R.id.img_emo_result)
    ImageView imgEmoResult;
    @BindView(R.id.tv_question)
    TextView tvQuestion;

    /**
     * The four answer views; their order is shuffled for each question, and whichever view sits at
     * index 3 carries the correct word.
     */
    private ArrayList<TextView> answerButtons;
    private QuizEntry currentEntry;
    SoundPlayer soundPlayer;
    /**
     * Words from level 0 used only to top up quizPool when vocabList has fewer than 40 entries.
     */
    ArrayList<QuizEntry> extraVocabs = null;

    /**
     * Best score saved for the current levelIndex, reloaded by resetQuiz.
     */
    int highScore;

    private static final int GEN_CHUNK = 10;
    /**
     * Wrong-answer words for the current round: entries questionIndex*3 to questionIndex*3+2 are
     * the decoys of question questionIndex, so a full round needs 30.
     */
    private ArrayList<QuizEntry> quizPool;

    /**
     * Position in the current round; it starts at -1 so that the increment in nextQuestion lands
     * on 0.
     */
    int questionIndex = -1;
    int score = 0;
    /**
     * Correct answers in this game; every fifth one earns a life.
     */
    int correctCount = 0;

    /**
     * Lives left; the face icons cover 0 to 5, and the game ends once this falls below 0.
     */
    int lives = 3;
    /**
     * Marker object set as the tag of the correct button and compared by identity in the click
     * handler.
     */
    private final Object correctTag = new Object();
    private final int sourceAll = 0;
    private final int sourceMine = 1;

    /**
     * One of the QuizState values. Answer clicks are ignored unless it is PENDING, so each
     * question is scored once.
     */
    private int state = QuizState.PENDING;

    /**
     * Source chosen in the category dialog: -1 means the user's own noted words, and other values
     * are level indices passed to the song cache. It is also part of the high-score key.
     */
    int levelIndex = -1;
    private final String prefsName = "BBC_QUIZ_VOC";
    /**
     * Joined with levelIndex to form the key, e.g. HIGH_SCORE3 for level 3 or HIGH_SCORE-1 for
     * Your Words, so each source keeps its own best.
     */
    private final String highScoreKey = "HIGH_SCORE";

    public static VocabularyFragment newInstance() {
        return new VocabularyFragment();
    }


    @Override
    protected final void initViewComponents(View rootView) {
        uiHandler = new Handler();
        bindAnswerButtons(rootView);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_quizz_vocabulary;
    }

    /**
     * Wires the four answer views in layout order; each listener scores the click and then shows
     * the result page.
     */
    private void bindAnswerButtons(View view) {
        answerButtons = new ArrayList<>();
        answerButtons.add((TextView) view.findViewById(R.id.btn_answer_1));
        answerButtons.add((TextView) view.findViewById(R.id.btn_answer_2));
        answerButtons.add((TextView) view.findViewById(R.id.btn_answer_3));
        answerButtons.add((TextView) view.findViewById(R.id.btn_answer_4));

        for (TextView btn : answerButtons) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (state != QuizState.PENDING) return;

                    if (view.getTag() == correctTag) {
                        state = QuizState.CORRECT;
                        // Each correct answer is worth 10. When correctCount reaches a multiple of
                        // 5 a life is added unless lives is already 5, e.g. the fifth correct
                        // answer at 3 lives gives 4.
                        score += 10;
                        correctCount++;
                        if (correctCount % 5 == 0) {
                            if (lives < 5) {
                                lives++;
                            }
                        }
                    } else {
                        state = QuizState.WRONG;
                        lives--;
                    }
                    showResult(true);
                }
            });
        }
    }

    @OnClick({R.id.btn_next_quiz})
    public void onClick(View view) {
        if (view.getId() == R.id.btn_next_quiz) {
            nextQuestion();
        }
    }

    @Override
    protected final void onFirstActivityCreated() {
        showCategoryDialog();
    }

    /**
     * Redraws the current question after the views are rebuilt, and its result too if it was
     * already answered. showResult(false) skips the sound so it is not played again.
     */
    @Override
    protected final void onActivityRecreated() {

        if (currentEntry != null) {
            tvScore.setText(score + "");

            if (vocabList == null || vocabList.size() < 4) {
                int num = vocabList == null ? 0 : vocabList.size();
                showToast("Only " + num + " word" + (num < 2 ? "" : "s") + " in your list. Please try to add at least 10 words to play!");
                return;
            }

            tvQuestion.setText(capitalize(currentEntry.vocabulary.definition));

            // The same words as nextQuestion gave: three from the pool, the answer on the last button.
            for (int i = 0; i < 3; i++) {
                answerButtons.get(i).setGravity(Gravity.CENTER);
                answerButtons.get(i).setText(quizPool.get(questionIndex * 3 + i).vocabulary.word.toUpperCase());
                answerButtons.get(i).setTag(null);
                answerButtons.get(i).setGravity(Gravity.CENTER);
            }
            answerButtons.get(3).setText(currentEntry.vocabulary.word.toUpperCase());
            answerButtons.get(3).setTag(correctTag);
        }
        if (state != QuizState.PENDING) {
            showResult(false);
        }
    }


    /**
     * Offers six word sources; the chosen row index is mapped to levelIndex, and startQuiz begins
     * loading. Row 0, like any unmapped index, selects the user's own words (-1).
     */
    final void showCategoryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.flash_card_dialog_title);
        builder.setItems(new CharSequence[]
                        {"Your Words", "6 Minutes English", "Words in the news", "Drama", "News Report", "News Review"},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        switch (which) {
                            case 1:
                                levelIndex = 0;
                                break;
                            case 2:
                                levelIndex = 3;
                                break;
                            case 3:
                                levelIndex = 5;
                                break;
                            case 4:
                                levelIndex = 6;
                                break;
                            case 5:
                                levelIndex = 12;
                                break;
                            default:
                                levelIndex = -1;
                        }
                        startQuiz();
                    }
                });
        // Not cancelable, so it cannot be dismissed without picking a source.
        builder.setCancelable(false);
        builder.show();
    }

    // Builds the pool of wrong answers, topped up from the extra vocabularies when the list is short
    void prepareQuizPool() {
        // Shuffling first makes both the next ten questions and the decoys random. vocabList must
        // hold at least GEN_CHUNK entries or subList throws, and the size check of 10 in
        // QuizLoader guards that.
        Collections.shuffle(vocabList);
        if (vocabList.size() >= GEN_CHUNK * 4) {
            new StringBuilder("vocs size >= GEN_CHUNK * 4:").append(vocabList.size()).append("/").append(GEN_CHUNK * 4);
            // With 40 or more words, indices 10 to 39 give exactly 30 decoys, none of which is a
            // question in this round.
            quizPool = new ArrayList<>(vocabList.subList(GEN_CHUNK, GEN_CHUNK * 4));
        } else {
            new StringBuilder("vocs size < GEN_CHUNK * 4:").append(vocabList.size()).append("/").append(GEN_CHUNK * 4);
            // With fewer words, e.g. 25, the 15 after the questions are taken, and shuffled extras
            // are added while the pool is below 30.
            quizPool = new ArrayList<>(vocabList.subList(GEN_CHUNK, vocabList.size()));

            Collections.shuffle(extraVocabs);
            for (QuizEntry e : extraVocabs) {
                if (quizPool.size() < GEN_CHUNK * 3) {
                    quizPool.add(e);
                }
            }

            new StringBuilder("size fakeVocs:").append(quizPool.size());
        }
    }


    /**
     * Refreshes score and lives, sets state back to PENDING, and starts a new round after the
     * tenth question. It then lays out the definition and the four answers and flips back to the
     * question page.
     */
    void nextQuestion() {
        tvScore.setText("" + score);
        updateLives();

        // Fewer than four words cannot fill the buttons, so a toast is shown and no question is
        // drawn.
        if (vocabList == null || vocabList.size() < 4) {
            int num = vocabList == null ? 0 : vocabList.size();
            showToast("Only " + num + " word" + (num < 2 ? "" : "s") + " in your list. Please try to add at least 10 words to play!");
            return;
        }

        state = QuizState.PENDING;

        questionIndex++;
        // After question 9 the index wraps to 0 and prepareQuizPool reshuffles, so the next ten
        // questions are new random words.
        if (questionIndex >= GEN_CHUNK) {
            questionIndex = 0;
            prepareQuizPool();
        }
        currentEntry = vocabList.get(questionIndex);

        tvQuestion.setText(capitalize(currentEntry.vocabulary.definition));

        // Shuffling the view list puts the correct answer on a random on-screen button, because
        // index 3 of the list always receives it.
        Collections.shuffle(answerButtons);
        for (int i = 0; i < 3; i++) {
            answerButtons.get(i).setText(quizPool.get(questionIndex * 3 + i).vocabulary.word.toUpperCase());
            answerButtons.get(i).setTag(null);
            answerButtons.get(i).setGravity(Gravity.CENTER);
        }
        answerButtons.get(3).setText(vocabList.get(questionIndex).vocabulary.word.toUpperCase());
        answerButtons.get(3).setTag(correctTag);

        // Child 0 is the question page and child 1 the result page, as showResultPage expects.
        if (switcher.getDisplayedChild() != 0) {
            switcher.showNext();
        }

    }


    /**
     * Fills the result page for the current state, and a false flag redraws it without sound. A
     * wrong answer that leaves lives below 0 opens the game-over dialog instead.
     */
    private void showResult(boolean flag) {
        if (state == QuizState.PENDING) return;

        updateLives();

        if (state == QuizState.CORRECT) {
            try {
                if (flag) {
                    // Sound failures are caught and printed so the result still shows.
                    SoundPlayer.soundPool.play(soundPlayer.correctSoundId, 1.0F, 1.0F, 0, 0, 1.0F);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            imgEmoResult.setImageResource(R.drawable.quiz_r1);
            tvResultTitle.setText("Correct!");
            tvResultDetail.setText(capitalize(currentEntry.vocabulary.word)
                    + '\n'
                    + capitalize(currentEntry.vocabulary.definition));
            showResultPage();
        } else if (state == QuizState.WRONG) {
            if (lives < 0) {
                showGameOver();
                return;
            }
            if (lives == -1) {
                showGameOver();
                return;
            }

            try {
                if (flag) {
                    soundPlayer.playWrongSound();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            imgEmoResult.setImageResource(R.drawable.quiz_w1);
            tvResultTitle.setText("Wrong!");
            tvResultDetail.setText(capitalize(currentEntry.vocabulary.word)
                    + '\n'
                    + capitalize(currentEntry.vocabulary.definition));
            showResultPage();
        }
    }

    /**
     * Shows the lives count and the matching face icon; negative values leave the display
     * unchanged.
     */
    final void updateLives() {
        if (lives < 0) return;
        tvLife.setText(lives + "");
        switch (lives) {
            case 5:
                imgEmo.setImageResource(R.drawable.quiz_l5);
                break;
            case 4:
                imgEmo.setImageResource(R.drawable.quiz_l4);
                break;
            case 3:
                imgEmo.setImageResource(R.drawable.quiz_l3);
                break;
            case 2:
                imgEmo.setImageResource(R.drawable.quiz_l2);
                break;
            case 1:
                imgEmo.setImageResource(R.drawable.quiz_l1);
                break;
            case 0:
                imgEmo.setImageResource(R.drawable.quiz_l0);
                break;
        }
    }

    /**
     * Shows a non-cancelable game-over dialog with the final score. A score above highScore is
     * saved under the per-source key and celebrated; otherwise the stored best is shown. Try again
     * restarts through resetQuiz, which also reloads the saved best.
     */
    @SuppressLint("StringFormatInvalid")
    private void showGameOver() {
        Context context = getContext();
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        View gameOverView = LayoutInflater.from(context).inflate(R.layout.dialog_quizz_game_over, null);

        TextView tvScore = (TextView) gameOverView.findViewById(R.id.tv_score);
        TextView tvTitle = (TextView) gameOverView.findViewById(R.id.tv_title);
        TextView tvDetail = (TextView) gameOverView.findViewById(R.id.tv_detail);
        TextView tvTryAgain = (TextView) gameOverView.findViewById(R.id.tv_try_again);
        tvScore.setText(String.valueOf(score));

        if (score > highScore) {
            int score = this.score;
            SharedPreferences.Editor editor = getActivity().getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
            editor.putInt(highScoreKey + levelIndex, score);
            editor.apply();
            tvTitle.setText(R.string.game_high_score);
            tvDetail.setText(R.string.game_congratulation);

            try {
                SoundPlayer.soundPool.play(soundPlayer.highscoreSoundId, 1.0F, 1.0F, 0, 0, 1.0F);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            try {
                soundPlayer.playWrongSound();
            } catch (Exception e) {
                e.printStackTrace();
            }

            tvTitle.setText(R.string.game_over);
            tvDetail.setText(String.format(getString(R.string.game_user_high_score), highScore));
        }

        alertBuilder.setCancelable(false);
        alertBuilder.setView(gameOverView);
        final AlertDialog dialog = alertBuilder.create();
        dialog.setCancelable(false);
        dialog.show();

        tvTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetQuiz();
                dialog.dismiss();
            }
        });
    }

    private void showResultPage() {
        if (switcher.getDisplayedChild() != 1) {
            switcher.showNext();
        }
    }

    /**
     * Pairs a vocabulary item with the song it came from.
     */
    private final class QuizEntry {
        public SongNote.Vocabulary vocabulary;
        public Song song;

        public QuizEntry(SongNote.Vocabulary vocabulary, Song song) {
            this.vocabulary = vocabulary;
            this.song = song;
        }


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
     * Uppercases only the first character; an empty string throws, since substring(0, 1) needs one
     * character.
     */
    private static String capitalize(String s) {
        return s.substring(0, 1).toUpperCase() + s.substring(1);
    }

    /**
     * Plain int constants for the answer state of the current question.
     */
    private static final class QuizState {
        public static final int WRONG = 0x00000001;
        public static final int CORRECT = 0x00000002;
        public static final int PENDING = 0x00000003;
        private static final int[] ALL_STATES = new int[]{WRONG, CORRECT, PENDING};
    }

    /**
     * Linear scan by exact, case-sensitive word match; loadEntries uses it to keep duplicate words
     * out of the extras.
     */
    static boolean containsWord(ArrayList<QuizEntry> es, String word) {
        for (QuizEntry e : es) {
            if (e.vocabulary.word.equals(word)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Resets score and lives, shows a progress dialog and starts QuizLoader on a new thread. The
     * loader dismisses the dialog and then continues through resetQuiz or the not-enough-words
     * dialog.
     */
    private void startQuiz() {
        score = 0;
        lives = 3;
        updateLives();

        ProgressDialog dialog = new ProgressDialog(getContext());
        dialog.setMessage(getString(R.string.flash_card_loading_quiz));
        dialog.setIndeterminate(true);
        dialog.show();

        SongNoteStore store = SongNoteStore.getInstance(getContext());
        Thread t = new Thread(new QuizLoader(this, dialog, store));
        t.start();
    }

    /**
     * Flattens the note map into vocabList, keeping only items marked isNote when onlyFavorite is
     * set. Runs on the loader thread.
     */
    void loadEntries(LinkedHashMap<String, SongNote> rv, boolean onlyFavorite) {
        vocabList = new ArrayList<>();
        extraVocabs = new ArrayList<>();

        for (Map.Entry<String, SongNote> entry : rv.entrySet()) {
            SongNote songNote = entry.getValue();
            for (SongNote.Vocabulary voc : songNote.getVocabularies()) {
                if (onlyFavorite && !voc.isNote) continue;
                vocabList.add(new QuizEntry(voc, songNote.getSong()));
            }
        }

        new StringBuilder("Size vocs:").append(vocabList.size());

        // Below 40 words, extras come from the first cached year of level 0, skipping words
        // already present, until both lists together reach 40; e.g. 25 own words take at most 15
        // extras.
        if (vocabList.size() < GEN_CHUNK * 4) {
            int year = YearRegistry.getInstance().getYearsFor(0).get(0);
            SongCache.getInstance();
            Song[] songs = SongCache.getCachedSongs(0, year, getContext());
            rv = SongNoteStore.buildNoteMap(songs);

            boolean hasEnough = false;
            for (Map.Entry<String, SongNote> entry : rv.entrySet()) {
                SongNote songNote = entry.getValue();
                for (SongNote.Vocabulary voc : songNote.getVocabularies()) {
                    if (!containsWord(vocabList, voc.word) && !containsWord(extraVocabs, voc.word)) {
                        extraVocabs.add(new QuizEntry(voc, songNote.getSong()));
                        if (vocabList.size() + extraVocabs.size() >= GEN_CHUNK * 4) {
                            hasEnough = true;
                            break;
                        }
                    }
                }
                if (hasEnough) break;
            }

            new StringBuilder("Size additionalVoc:").append(extraVocabs.size());
        }
    }

    /**
     * The OK button reopens the category picker through CategoryDialogListener.
     */
    void showNotEnoughWordsDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setTitle(R.string.game_not_enough_word).setMessage(R.string.game_need_enough_word);
        alert.setPositiveButton(android.R.string.ok, new CategoryDialogListener(this)).setCancelable(false).create().show();
    }

    /**
     * Starts a fresh game with the loaded words: it resets the counters and loads the best score
     * for levelIndex. Setting questionIndex to -1 makes nextQuestion begin at 0 with the pool just
     * prepared.
     */
    void resetQuiz() {
        score = 0;
        lives = 3;
        SharedPreferences preferences = getActivity().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        highScore = preferences.getInt(highScoreKey + levelIndex, 0);

        updateLives();
        correctCount = 0;
        questionIndex = -1;

        prepareQuizPool();
        nextQuestion();
    }
}
