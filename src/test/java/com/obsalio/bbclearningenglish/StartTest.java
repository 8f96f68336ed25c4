/*
 * Tests cover the start-up path from SplashActivity: the intro on first launch only, the
 * switch-app and update dialogs driven by the remote-config JSON "update_setting", the main
 * screen's drawer, titles and level switch, and the double-back exit. Other test classes reuse the
 * static helpers openMain, title and drawer. openMain turns the intro off and follows the splash
 * to MainActivity. drawer fires a navigation item and then settles. title reads the toolbar of the
 * fragment in R.id.container.
 */
package com.obsalio.bbclearningenglish;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.obsalio.bbclearningenglish.activity.MainActivity;
import com.obsalio.bbclearningenglish.activity.SplashActivity;
import com.obsalio.bbclearningenglish.activity.fragment.listsong.SubCategoryFragment;
import com.obsalio.bbclearningenglish.appintro.MyIntro;
import com.obsalio.bbclearningenglish.prefs.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final AppPrefs prefs = AppPrefs.getInstance(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        Host.start();
    }

    static MainActivity openMain() throws Exception {
        // The intro must be off, or follow would return MyIntro and the cast to MainActivity would
        // throw.
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setViewIntro(false);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.settle();
        MainActivity main = (MainActivity) Host.follow(splash);
        Host.settle();
        return main;
    }

    static String title(Activity activity) {
        // The fragment in the container must have a view with a Toolbar under R.id.toolbar, or
        // this throws. A null title becomes "null".
        Fragment fragment = ((MainActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container);
        return String.valueOf(((Toolbar) fragment.getView().findViewById(R.id.toolbar)).getTitle());
    }

    static void drawer(MainActivity main, int item) throws Exception {
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
        Host.settle();
    }

    private Activity splashWith(String updateSetting) throws Exception {
        // The JSON must be set before the splash is built, because the splash reads it while
        // starting.
        FirebaseRemoteConfig.getInstance().setFetched(Collections.singletonMap("update_setting", updateSetting));
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.settle();
        // Each run also requires ads_cat to read "fb".
        assertEquals("fb", FirebaseRemoteConfig.getInstance().getString("ads_cat", "configns:firebase"));
        return splash;
    }

    @Test
    public void firstLaunchShowsTheIntroOnceThenTheMainScreen() throws Exception {
        // The intro is on by default, so the first launch leads to MyIntro.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.settle();
        Activity intro = Host.follow(splash);
        assertTrue(intro instanceof MyIntro);
        ((MyIntro) intro).onDonePressed(null);
        assertTrue(Host.follow(intro) instanceof MainActivity);
        assertFalse(prefs.isViewIntro());
        Activity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.settle();
        assertTrue(Host.follow(again) instanceof MainActivity);
    }

    @Test
    public void switchAppDialogForcedQuitsAndUpdateOpensTheStore() throws Exception {
        // A forced switch-app dialog cannot be cancelled. Quit finishes the splash and starts
        // nothing, while the positive button opens the store page for the new package.
        Activity splash = splashWith("{\"switch_app_enable\":true,\"switch_app_title\":\"Moved\",\"switch_app_msg\":\"Get the new app\","
                + "\"switch_app_package\":\"com.example.newapp\",\"switch_app_force\":true}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Moved", shadowOf(dialog).getTitle());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("Quit", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        Host.click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        Host.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(shadowOf(splash).getNextStartedActivity().getDataString().contains("id=com.example.newapp"));
    }

    @Test
    public void updateDialogLaterGoesOnAndBadJsonOpensTheNextScreen() throws Exception {
        prefs.setViewIntro(false);
        // Version 99 with update_force false shows an update dialog, and nothing starts until
        // "later" (the negative button) is pressed. MainActivity opens after that because the
        // intro was turned off.
        Activity splash = splashWith("{\"switch_app_enable\":false,\"update_version\":99,\"update_enable\":true,\"update_title\":\"Update\","
                + "\"update_msg\":\"A new version\",\"update_force\":false}");
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertNull(shadowOf(splash).getNextStartedActivity());
        Host.click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // Text that is not JSON skips the dialogs, and the splash opens MainActivity directly.
        splash = splashWith("{not json");
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainScreenShowsTheLevelsCategoriesAndTheDrawerScreens() throws Exception {
        MainActivity main = openMain();
        assertEquals("English Conversation", title(main));
        TextView quote = main.findViewById(R.id.txt_quote);
        assertTrue(quote.getText().length() > 0);
        NavigationView drawer = main.findViewById(R.id.navigation_view);
        assertTrue(drawer.getMenu().findItem(R.id.menu_conversation).isVisible());
        // At the default level the 6 Minute item is hidden. After the Advanced level is chosen
        // (stored as 2), it shows and opens a SubCategoryFragment.
        assertFalse(drawer.getMenu().findItem(R.id.menu_6_min).isVisible());

        drawer(main, R.id.menu_select_level);
        drawer(main, R.id.menu_level_advanced);
        assertEquals(2, prefs.getLevelSelect());
        // Changing the level also changes the first recommended-app item to the pronunciation app.
        assertEquals(main.getString(R.string.menu_app_pronunciation_english), drawer.getMenu().findItem(R.id.menu_rcm_1).getTitle());
        assertTrue(drawer.getMenu().findItem(R.id.menu_conversation).isChecked());
        assertTrue(drawer.getMenu().findItem(R.id.menu_6_min).isVisible());
        drawer(main, R.id.menu_6_min);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SubCategoryFragment);
        assertEquals("6 Minute English", title(main));

        // items and titles must line up index by index, since each pick is checked against
        // main.currentScreenName. FAQ comes last, so the toolbar then reads "FAQ".
        int[] items = {R.id.menu_pronun, R.id.menu_play_list, R.id.menu_download, R.id.menu_flash_card, R.id.menu_quiz_game,
                R.id.menu_setting, R.id.menu_more_app, R.id.menu_follow, R.id.menu_faq};
        String[] titles = {"Pronunciation", "My Playlist", "Downloaded", "Flash Card", "Vocabulary Quiz", "Setting",
                "More English Apps", "Follow us", "FAQ"};
        for (int i = 0; i < items.length; i++) {
            drawer(main, items[i]);
            assertEquals(titles[i], main.currentScreenName);
        }
        assertEquals("FAQ", title(main));

        drawer(main, R.id.menu_rate);
        // Rate opens the store link ending with this app's own id. The recommended app's link
        // carries utm_medium=drawer, encoded as %3D.
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().endsWith("id=com.obsalio.bbclearningenglish"));
        drawer(main, R.id.menu_rcm_1);
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().contains("utm_medium%3Ddrawer"));
    }

    @Test
    public void backAsksToPressAgainThenExits() throws Exception {
        // Pro time is set one minute ahead before main opens. With it, the first back press only
        // shows a toast and the second finishes the activity.
        prefs.setProTime(System.currentTimeMillis() + 60000);
        MainActivity main = openMain();
        main.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
