/*
 * Robolectric tests open the flash card and vocabulary quiz screens from the navigation drawer,
 * pick a word source in the chooser dialog, and then check the screen text, the spoken text and
 * the values saved in SharedPreferences. setUp stores level 2 before MainActivity is built, so
 * every test starts from that level. The static helpers choose, answers and answer are also used
 * by other test classes. choose always acts on the latest dialog, so a screen that shows the
 * chooser must be opened first.
 */
package com.obsalio.bbclearningenglish;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.obsalio.bbclearningenglish.activity.MainActivity;
import com.obsalio.bbclearningenglish.activity.fragment.quiz.FlashCardFragment;
import com.obsalio.bbclearningenglish.activity.fragment.quiz.VocabularyFragment;
import com.obsalio.bbclearningenglish.prefs.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Host.start() comes before the preference write and before openMain, so the level and the
        // activity are set up on top of what it prepares.
        Host.start();
        // The level is written before MainActivity exists, so the screens it opens read level 2
        // from the start.
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setLevelSelect(2);
        main = StartTest.openMain();
    }

    /** Picks item i in the word source chooser. */
    static void choose(int i) throws Exception {
        // The cast assumes the chooser is the newest dialog. If another dialog opened after it,
        // the click goes to the wrong list or the cast throws.
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position and id are both i, so choose(0) is the first entry. The tests use 0, 1 and 2
        // for the word sources, font sizes and dictionaries.
        chooser.getListView().performItemClick(null, i, i);
        Host.settle();
    }

    /**
     * The view under the given id must be a TextView, or the cast throws.
     */
    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void flashCardsFlipGradeAndSpeakTheWords() throws Exception {
        StartTest.drawer(main, R.id.menu_flash_card);
        FlashCardFragment cards = (FlashCardFragment) LessonsTest.screen(main);
        // Source 1 has enough words for a deck. Sources 0 and 2 lead to the dialogs checked in the
        // next test.
        choose(1);
        View root = cards.getView();
        String word = text(root, R.id.txt_word_game);
        assertTrue(word.length() > 0);
        // Nothing is mastered before grading, out of 40 words.
        assertEquals("Mastered: 0 / 40", text(root, R.id.txt_master_status));
        Host.click(root.findViewById(R.id.img_play_audio));
        // Both sides are lower-cased, so only the letters of the speech must match the card, not
        // their case.
        assertEquals(word.toLowerCase(), shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText().toLowerCase());

        // The definition must be revealed first, and the test checks that the answer layout became
        // visible before it grades the card.
        Host.click(root.findViewById(R.id.txt_see_define_game));
        Host.settle();
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_answer).getVisibility());
        Host.click(root.findViewById(R.id.txt_submit_know));
        Host.settle();
        assertEquals("Mastered: 1 / 40", text(root, R.id.txt_master_status));
        // A known card is stored in BBC_FLASH_VOC under "Group_" plus the trimmed, lower-cased
        // word, so " Coffee" becomes "Group_coffee" with value 4. The default of -1 makes a
        // missing key fail.
        assertEquals(4, main.getSharedPreferences("BBC_FLASH_VOC", 0).getInt("Group_" + word.trim().toLowerCase(), -1));

        Host.click(root.findViewById(R.id.txt_see_define_game));
        Host.settle();
        // The next card is graded as not known, which must raise the learning count to 1 of 40.
        Host.click(root.findViewById(R.id.txt_submit_not_know));
        Host.settle();
        assertEquals("Learning: 1 / 40", text(root, R.id.txt_learning_status));

        // Back opens an exit confirmation, and its positive button must replace the flash card
        // screen.
        main.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        Host.click(exit.getButton(DialogInterface.BUTTON_POSITIVE));
        Host.settle();
        assertTrue(!(LessonsTest.screen(main) instanceof FlashCardFragment));
    }

    @Test
    public void tooFewWordsOrNoCachedLessonsGiveTheirDialogs() throws Exception {
        StartTest.drawer(main, R.id.menu_flash_card);
        // Source 0 gives the "Not enough words" dialog. The two-space indent matches how
        // Host.describe lists dialog text.
        choose(0);
        AlertDialog notEnough = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Host.describe(main).contains("  Not enough words"));
        Host.click(notEnough.getButton(DialogInterface.BUTTON_POSITIVE));
        // After OK, a different dialog must be the latest one, and choose(2) acts on that newer
        // dialog.
        assertNotSame(notEnough, ShadowDialog.getLatestDialog());
        choose(2);
        // Source 2 has no cached lessons, so a dialog asks the user to open them first, and its OK
        // leaves the flash card screen.
        assertTrue(Host.describe(main).contains("  Open the lessons of this source first, so that their words are here."));
        Host.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Host.settle();
        assertTrue(!(LessonsTest.screen(main) instanceof FlashCardFragment));
    }

    /**
     * The four answer buttons come back in the order 1 to 4.
     */
    static List<TextView> answers(View root) {
        List<TextView> answers = new ArrayList<>();
        for (int id : new int[]{R.id.btn_answer_1, R.id.btn_answer_2, R.id.btn_answer_3, R.id.btn_answer_4}) {
            answers.add((TextView) root.findViewById(id));
        }
        return answers;
    }

    static TextView answer(View root, boolean right) {
        // The right answer is the button whose tag is non-null. If no button matches, the method
        // returns null, which the waitFor calls below rely on until a question is shown.
        for (TextView button : answers(root)) if ((button.getTag() != null) == right) return button;
        return null;
    }

    @Test
    public void quizScoresKeepsLivesEndsWithTheHighScoreAndSurvivesARebuiltView() throws Exception {
        StartTest.drawer(main, R.id.menu_quiz_game);
        VocabularyFragment quiz = (VocabularyFragment) LessonsTest.screen(main);
        choose(1);
        Host.waitFor(() -> answer(quiz.getView(), true) != null);
        View root = quiz.getView();
        Host.click(answer(root, true));
        assertEquals("Correct!", text(root, R.id.tv_result_title));
        Host.click(root.findViewById(R.id.btn_next_quiz));
        // One correct answer scores 10.
        assertEquals("10", text(root, R.id.tv_score));

        String question = text(root, R.id.tv_question);
        String right = answer(root, true).getText().toString();
        // Pushing the FAQ screen onto the back stack and popping it rebuilds the quiz view. The
        // same question and right answer must appear in the new view.
        main.showFragment(new com.obsalio.bbclearningenglish.activity.fragment.other.FaqFragment(), true);
        Host.settle();
        main.getSupportFragmentManager().popBackStack();
        Host.settle();
        View rebuilt = quiz.getView();
        assertEquals(question, text(rebuilt, R.id.tv_question));
        assertEquals(right, answer(rebuilt, true).getText().toString());

        // Four wrong answers in a row end the game here. Next is pressed only after the first
        // three, because the fourth opens the game-over dialog.
        for (int i = 0; i < 4; i++) {
            Host.click(answer(quiz.getView(), false));
            if (i < 3) Host.click(quiz.getView().findViewById(R.id.btn_next_quiz));
        }
        AlertDialog over = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Host.describe(main).contains("  New high score!"));
        // The score of 10 beats the empty best, so it is saved as HIGH_SCORE0 in BBC_QUIZ_VOC.
        assertEquals(10, main.getSharedPreferences("BBC_QUIZ_VOC", 0).getInt("HIGH_SCORE0", 0));
        // Try again must reset the score text to "0".
        Host.click(over.findViewById(R.id.tv_try_again));
        Host.settle();
        assertEquals("0", text(quiz.getView(), R.id.tv_score));
    }

    @Test
    public void livesStopAtFiveAndAScoreUnderTheBestIsNoHighScore() throws Exception {
        // commit() stores the best of 500 before the quiz reads it. Fifteen right answers at 10
        // each give only 150, so the end must not count as a new high score.
        main.getSharedPreferences("BBC_QUIZ_VOC", 0).edit().putInt("HIGH_SCORE0", 500).commit();
        StartTest.drawer(main, R.id.menu_quiz_game);
        VocabularyFragment quiz = (VocabularyFragment) LessonsTest.screen(main);
        choose(1);
        Host.waitFor(() -> answer(quiz.getView(), true) != null);
        // After 15 right answers the life count must read 5, which shows that lives stop growing
        // there.
        for (int i = 0; i < 15; i++) {
            Host.click(answer(quiz.getView(), true));
            Host.click(quiz.getView().findViewById(R.id.btn_next_quiz));
        }
        assertEquals("5", text(quiz.getView(), R.id.tv_life));
        // Six wrong answers from 5 lives end the game. Next is skipped after the last one, when
        // the game-over dialog is open.
        for (int i = 0; i < 6; i++) {
            Host.click(answer(quiz.getView(), false));
            if (i < 5) Host.click(quiz.getView().findViewById(R.id.btn_next_quiz));
        }
        assertTrue(Host.describe(main).contains("  Game over"));
        assertTrue(Host.describe(main).contains("  High score: 500"));
        // The stored best stays 500 because the lower score did not replace it.
        assertEquals(500, main.getSharedPreferences("BBC_QUIZ_VOC", 0).getInt("HIGH_SCORE0", 0));
    }
}
