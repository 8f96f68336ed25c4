/*
 * Robolectric tests of ad placement. Each test sets remote config values, opens the main screen,
 * and checks the banner container, the native ad rows in the lesson list, the interstitial events,
 * the exit dialog and the drawer's extra screens. setUp starts the host wiring and clears the
 * analytics event names recorded on the FirebaseAnalytics instance, so each test counts only its
 * own events.
 */
package com.obsalio.bbclearningenglish;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.obsalio.bbclearningenglish.activity.MainActivity;
import com.obsalio.bbclearningenglish.activity.fragment.listsong.ListSongFragment;
import com.obsalio.bbclearningenglish.prefs.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final FirebaseAnalytics events = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        Host.start();
        events.events.clear();
    }

    /**
     * keyValues alternates keys and values. An odd count throws ArrayIndexOutOfBoundsException on
     * the last key.
     */
    private static MainActivity openWith(String... keyValues) throws Exception {
        Map<String, String> values = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) values.put(keyValues[i], keyValues[i + 1]);
        // The values are set before openMain, so the screen opened next sees them.
        FirebaseRemoteConfig.getInstance().setFetched(values);
        return StartTest.openMain();
    }

    @Test
    public void bannerInterstitialAndNativeRowsAreShownSpacedAndNotInProMode() throws Exception {
        MainActivity main = openWith("inters_first", "true");
        FrameLayout bar = main.findViewById(R.id.adsContainer);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(bar.getChildAt(0) instanceof com.facebook.ads.AdView);
        assertTrue(events.events.contains("fb_ads_inter_loaded"));

        ListSongFragment list = (ListSongFragment) LessonsTest.screen(main);
        RecyclerView rows = list.getView().findViewById(R.id.listView);
        // Three lessons plus one native ad row give four items, and row 2 is the ad.
        assertEquals(4, rows.getAdapter().getItemCount());
        assertEquals("Learn English every day", ((TextView) Host.row(rows, 2).findViewById(R.id.native_ad_title)).getText());

        list.onSongClick(LessonsTest.lessons(list).songs[0]);
        Host.settle();
        // The lesson click shows one interstitial. Calling showInterstitial straight after must
        // not show another, so the count stays at one.
        assertEquals(1, Collections.frequency(events.events, "fb_ads_inter_displayed"));
        main.showInterstitial();
        Host.settle();
        assertEquals(1, Collections.frequency(events.events, "fb_ads_inter_displayed"));

        // A pro time one minute ahead turns on pro mode, so a freshly opened main screen hides the
        // banner and the list holds only the three lessons.
        AppPrefs.getInstance(main).setProTime(System.currentTimeMillis() + 60000);
        MainActivity pro = StartTest.openMain();
        assertEquals(View.GONE, pro.findViewById(R.id.adsContainer).getVisibility());
        assertEquals(3, LessonsTest.lessons(LessonsTest.screen(pro)).getItemCount());
    }

    @Test
    public void closeNativeRowsStillLeaveEveryLessonItsRow() throws Exception {
        ListSongFragment list = (ListSongFragment) LessonsTest.screen(openWith("native_start", "0", "native_distance", "2"));
        RecyclerView rows = list.getView().findViewById(R.id.listView);
        // native_start 0 and native_distance 2 give seven rows for three lessons, four of them
        // ads, and the third lesson still gets its own row, at row 5.
        assertEquals(7, rows.getAdapter().getItemCount());
        assertEquals(LessonsTest.lessons(list).songs[2].getName(), ((TextView) Host.row(rows, 5).findViewById(R.id.label)).getText());
    }

    @Test
    public void aFailedFacebookBannerFallsBackToAdMob() throws Exception {
        // An unknown placement makes the Facebook banner fail. The AdMob banner is then expected
        // as the container's last child.
        MainActivity main = openWith("fb_banner", "not-a-placement");
        FrameLayout bar = main.findViewById(R.id.adsContainer);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(bar.getChildAt(bar.getChildCount() - 1) instanceof com.google.android.gms.ads.AdView);
    }

    @Test
    public void adMobServesWhenTheConfigChoosesIt() throws Exception {
        // With ads_cat set to admob, the AdMob banner is the first child and the activity keeps
        // running.
        MainActivity main = openWith("ads_cat", "admob");
        assertFalse(main.isFinishing());
        FrameLayout bar = main.findViewById(R.id.adsContainer);
        assertTrue(bar.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void exitOffersTheHouseAdUnlessItIsNotReady() throws Exception {
        MainActivity main = StartTest.openMain();
        // Two back presses are needed to reach the exit dialog.
        main.onBackPressed();
        main.onBackPressed();
        assertTrue(Host.describe(main).contains("  Let's Learn English\nwith VOA"));
        // Tapping yes must open a link to the advertised app's listing and finish the main screen.
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes));
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().contains("id=com.obsalio.voaletlearnenglish"));
        assertTrue(main.isFinishing());

        // With home_ads_enable false, the same two presses finish the activity without offering
        // the house ad.
        MainActivity disabled = openWith("home_ads_enable", "false");
        disabled.onBackPressed();
        disabled.onBackPressed();
        assertTrue(disabled.isFinishing());
        assertFalse(Host.describe(disabled).contains("  Let's Learn English\nwith VOA") && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void moreAppsFaqAndFollowUsShowTheirContent() throws Exception {
        MainActivity main = StartTest.openMain();
        // Choosing a drawer item swaps the fragment in the container, so LessonsTest.screen
        // returns the new screen.
        StartTest.drawer(main, R.id.menu_more_app);
        ListView apps = LessonsTest.screen(main).getView().findViewById(R.id.listView);
        assertEquals(3, apps.getAdapter().getCount());
        View first = apps.getAdapter().getView(0, null, apps);
        assertEquals("Pronunciation English", ((TextView) first.findViewById(R.id.txt_title)).getText());
        // Clicking the first app row must launch a link carrying that app's id.
        first.performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().contains("id=com.scdgroup.englishpronunciation"));

        StartTest.drawer(main, R.id.menu_faq);
        assertTrue(((TextView) LessonsTest.screen(main).getView().findViewById(R.id.txt_content)).getText().toString()
                .contains("How do I change my level?"));
        StartTest.drawer(main, R.id.menu_follow);
        Host.click(LessonsTest.screen(main).getView().findViewById(R.id.txt_content));
        // The follow-us link carries a URL-encoded utm_medium of follow_us.
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().contains("utm_medium%3Dfollow_us"));
    }
}
