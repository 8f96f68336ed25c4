/*
 * Robolectric tests, run with PlayerShadow, check that each setting on the Setting screen is
 * written to AppPrefs as soon as it changes and is shown on screen. They also check that a word
 * selected in a lesson page opens the dictionary popup, is spoken, can be searched again, and
 * follows a change of dictionary. lessonPage opens the second lesson, waits until playback is
 * PLAYING, and returns the JavaScript interface registered as "TextSelection" on the lesson's info
 * WebView. The tests fake a text selection through that interface. dictionaryPage reads the HTML
 * last loaded into the popup's dictionary WebView.
 */
package com.obsalio.bbclearningenglish;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.obsalio.bbclearningenglish.activity.MainActivity;
import com.obsalio.bbclearningenglish.activity.fragment.other.SettingFragment;
import com.obsalio.bbclearningenglish.activity.fragment.playsong.PlaySongFragment;
import com.obsalio.bbclearningenglish.activity.fragment.listsong.ListSongFragment;
import com.obsalio.bbclearningenglish.adapter.SongPagerAdapter;
import com.obsalio.bbclearningenglish.prefs.AppPrefs;
import com.obsalio.bbclearningenglish.services.MusicService;
import com.obsalio.bbclearningenglish.webselect.core.WebSelector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerShadow.class)
public class SettingsTest {
    private MainActivity main;
    private AppPrefs prefs;

    @Before
    public void setUp() throws Exception {
        Host.start();
        main = StartTest.openMain();
        prefs = AppPrefs.getInstance(main);
    }

    @Test
    public void settingsAreShownAndStoredAtOnce() throws Exception {
        // The location is stored before the screen opens, so its label must show it.
        prefs.setDownloadLocation("/sdcard/Lessons");
        StartTest.drawer(main, R.id.menu_setting);
        View root = LessonsTest.screen(main).getView();
        assertEquals("/sdcard/Lessons", ((TextView) root.findViewById(R.id.txt_download)).getText().toString());
        CheckBox notify = root.findViewById(R.id.cb_notify_setting);
        // The notify box starts checked. Each of the three clicks flips a box, and the preferences
        // read false right after, with no separate save step.
        assertTrue(notify.isChecked());
        Host.click(notify);
        Host.click(root.findViewById(R.id.cb_touch_translate));
        Host.click(root.findViewById(R.id.cb_auto_head_phone));
        assertFalse(prefs.isNotify());
        assertFalse(prefs.isTouchTranslate());
        assertFalse(prefs.isHeadSetAuto());

        Host.click(root.findViewById(R.id.layout_font_size));
        // Font item 2 is stored as size 2 and labelled "Large".
        QuizTest.choose(2);
        assertEquals(2, prefs.getFontSize());
        assertEquals("Large", ((TextView) root.findViewById(R.id.txt_font_size)).getText());

        Host.click(root.findViewById(R.id.layout_dict));
        // Dictionary item 2 stores the English–Chinese URL and updates the label.
        QuizTest.choose(2);
        assertEquals("https://cdn.dictionary.example/dict/en_cn/", prefs.getDictionary().url);
        assertEquals("English - Chinese Dictionary", ((TextView) root.findViewById(R.id.txt_dict)).getText());

        Host.click(root.findViewById(R.id.layout_download));
        // The download row starts a folder picker for a result. The test feeds back a tree URI
        // with RESULT_OK, and the URI string must be stored while the label shows whatever
        // getDownloadLocation derives from it.
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ABBC");
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        assertEquals(tree.toString(), prefs.getDownloadLocationUri());
        assertEquals(prefs.getDownloadLocation(), ((TextView) root.findViewById(R.id.txt_download)).getText());

        Host.music.playerState = MusicService.PlayerState.PLAYING;
        // Auto headset was turned off above, so the unplug broadcast (state 0) must leave playback
        // PLAYING. idleMainLooper delivers the broadcast before the check.
        main.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        ShadowLooper.idleMainLooper();
        assertEquals(MusicService.PlayerState.PLAYING, Host.music.playerState);
    }

    private WebSelector lessonPage() throws Exception {
        ListSongFragment list = (ListSongFragment) LessonsTest.screen(main);
        // songs[1] is the second lesson in the list.
        list.onSongClick(LessonsTest.lessons(list).songs[1]);
        Host.waitFor(() -> Host.music.playerState == MusicService.PlayerState.PLAYING);
        PlaySongFragment player = (PlaySongFragment) LessonsTest.screen(main);
        SongPagerAdapter pages = (SongPagerAdapter) ((android.support.v4.view.ViewPager) player.getView().findViewById(R.id.pagerInfo)).getAdapter();
        WebView page = pages.infoFragment.getView().findViewById(R.id.webView);
        // The result is null if no interface is registered under "TextSelection".
        return (WebSelector) shadowOf(page).getJavascriptInterface("TextSelection");
    }

    private String dictionaryPage(AlertDialog popup) {
        // getLastLoadDataWithBaseURL is null until a page has loaded, so callers wait for it
        // before calling this.
        return shadowOf((WebView) popup.findViewById(R.id.web_dict)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void aWordTappedInALessonIsLookedUpSpokenAndTheDictionaryCanChange() throws Exception {
        // The selection has a trailing space, but the heading and the word field must show
        // "coffee" without it.
        lessonPage().selectionChanged("coffee ");
        // The popup opens asynchronously, so the test waits for both the dialog and its first
        // loaded page.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && shadowOf((WebView) ShadowDialog.getLatestDialog().findViewById(R.id.web_dict)).getLastLoadDataWithBaseURL() != null);
        final AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dictionaryPage(popup).startsWith("<h2>coffee</h2>"));
        assertEquals("coffee", ((EditText) popup.findViewById(R.id.edt_word)).getText().toString());
        Host.click(popup.findViewById(R.id.img_speaker));
        assertEquals("coffee", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

        ((EditText) popup.findViewById(R.id.edt_word)).setText("zzzz");
        Host.click(popup.findViewById(R.id.img_search));
        // The search for zzzz must request the en_en path on the s2 host, and the page shown then
        // starts with a link tag instead of a word heading.
        Host.waitFor(() -> Host.start().requests.contains("s2.dict-host.example/dict/en_en/zzzz"));
        Host.settle();
        assertTrue(dictionaryPage(popup).startsWith("<link"));

        Host.click(popup.findViewById(R.id.img_dict_setting));
        // Item 0 in the dictionary chooser opened from the popup selects English–Arabic. The popup
        // title must update, and the current word must be looked up again at the new URL.
        QuizTest.choose(0);
        assertEquals("https://cdn.dictionary.example/dict/en_ar/", prefs.getDictionary().url);
        assertEquals("English - Arabic Dictionary", ((TextView) popup.findViewById(R.id.tv_title)).getText());
        Host.waitFor(() -> Host.start().requests.contains("cdn.dictionary.example/dict/en_ar/zzzz"));
    }

    @Test
    public void withTouchTranslateOffATapOpensNoDictionary() throws Exception {
        prefs.setTouchTranslate(false);
        lessonPage().selectionChanged("coffee");
        Host.settle();
        // Either no dialog was ever created or the latest one is hidden. Both count as no
        // dictionary popup.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }
}
