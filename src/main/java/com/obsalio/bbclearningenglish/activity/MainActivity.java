/*
 * Hosts the app's main screen: a navigation drawer whose lesson groups depend on a stored level,
 * plus one container that shows whichever fragment the drawer, a notification intent or the
 * startup level picks. onCreate runs a fixed chain of startup work. It wires up analytics and
 * crash reporting, reschedules the reminder alarm, subscribes to push topics, may show the
 * changelog or a purchase offer, counts opens per hour and binds the in-app billing service. When
 * the billing service connects, owned purchases are queried, and the result hides the banner and
 * the upgrade item through the shared adState. Back presses go through confirmation dialogs for
 * game screens, interstitials for playback screens, and a press-twice exit that may show a
 * promotion dialog first.
 */
package com.obsalio.bbclearningenglish.activity;

import io.fabric.sdk.android.Fabric;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.vending.billing.IInAppBillingService;
import com.crashlytics.android.Crashlytics;
import com.facebook.ads.RewardedVideoAd;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.obsalio.bbclearningenglish.Analytics;
import com.obsalio.bbclearningenglish.MyApp;
import com.obsalio.bbclearningenglish.R;
import com.obsalio.bbclearningenglish.activity.fragment.listsong.ListPronunciationFragment;
import com.obsalio.bbclearningenglish.activity.fragment.listsong.ListSongFragment;
import com.obsalio.bbclearningenglish.activity.fragment.listsong.PlaylistFragment;
import com.obsalio.bbclearningenglish.activity.fragment.listsong.SubCategoryFragment;
import com.obsalio.bbclearningenglish.activity.fragment.other.FaqFragment;
import com.obsalio.bbclearningenglish.activity.fragment.other.FollowUsFragment;
import com.obsalio.bbclearningenglish.activity.fragment.other.RcmAppFragment;
import com.obsalio.bbclearningenglish.activity.fragment.other.SettingFragment;
import com.obsalio.bbclearningenglish.activity.fragment.playsong.PlaySongFragment;
import com.obsalio.bbclearningenglish.activity.fragment.playsong.PlayVideoFragment;
import com.obsalio.bbclearningenglish.activity.fragment.quiz.FlashCardCancelListener;
import com.obsalio.bbclearningenglish.activity.fragment.quiz.FlashCardExitListener;
import com.obsalio.bbclearningenglish.activity.fragment.quiz.FlashCardFragment;
import com.obsalio.bbclearningenglish.activity.fragment.quiz.VocabularyCancelListener;
import com.obsalio.bbclearningenglish.activity.fragment.quiz.VocabularyExitListener;
import com.obsalio.bbclearningenglish.activity.fragment.quiz.VocabularyFragment;
import com.obsalio.bbclearningenglish.callback.CompletionListener;
import com.obsalio.bbclearningenglish.manager.InterstitialAds;
import com.obsalio.bbclearningenglish.manager.InterstitialCancelListener;
import com.obsalio.bbclearningenglish.manager.InterstitialNoListener;
import com.obsalio.bbclearningenglish.manager.InterstitialYesListener;
import com.obsalio.bbclearningenglish.cache.CategoryNames;
import com.obsalio.bbclearningenglish.cache.Quotes;
import com.obsalio.bbclearningenglish.cache.YearRegistry;
import com.obsalio.bbclearningenglish.model.config.RcmApp;
import com.obsalio.bbclearningenglish.prefs.AppPrefs;
import com.obsalio.bbclearningenglish.fcm.TopicSubscriber;
import com.obsalio.bbclearningenglish.utils.AppUtils;
import com.obsalio.bbclearningenglish.utils.CentroidCalculator;
import com.obsalio.bbclearningenglish.utils.DictionaryPopup;
import com.obsalio.bbclearningenglish.utils.PurchaseDialog;
import com.obsalio.bbclearningenglish.utils.StartupHelper;
import com.obsalio.bbclearningenglish.utils.StringUtils;
import com.obsalio.bbclearningenglish.utils.ToastUtils;
import com.obsalio.bbclearningenglish.utils.alarm.ReminderManager;
import com.obsalio.bbclearningenglish.view.ChangelogCancelListener;
import com.obsalio.bbclearningenglish.view.ChangelogCloseListener;
import com.obsalio.bbclearningenglish.view.ChangelogDialog;
import com.obsalio.bbclearningenglish.view.ChangelogDismissListener;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * adState, remoteConfig, loadBanner, loadInterstitial, loadNativeAd and showInterstitial are used
 * here without being declared, so they come from the superclass chain; adState is only assigned
 * inside onCreate.
 */
public class MainActivity extends AdsActivity {

    /**
     * Every view field below is filled by ButterKnife.bind in onCreate and stays null until that
     * call.
     */
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @BindView(R.id.navigation_view)
    NavigationView navigationView;
    @BindView(R.id.navigation_bottom)
    NavigationView navigationViewBottom;
    @BindView(R.id.layout_root)
    ViewGroup rootLayout;
    @BindView(R.id.img_cart)
    ImageView imgDict;
    @BindView(R.id.adsContainer)
    FrameLayout containerLayout;
    /**
     * The one drawer item shown as checked. Each inflateMenu creates new MenuItem objects, so
     * buildDrawerMenu looks this item up again by id after every rebuild.
     */
    MenuItem selectedMenuItem;
    /**
     * Set by the first back press on an empty back stack and cleared by a posted Runnable 2000 ms
     * later; a second press inside that window exits.
     */
    private boolean exitPending = false;
    /**
     * Only written when navigateToMenuItem resolves a non-blank screen name, so a tap on a level
     * or link item leaves the previous name in place.
     */
    public String currentScreenName;
    private InterstitialAds interstitialAds;
    /**
     * Shows the dictionary popup through updateBanner; onDestroy releases its search history.
     */
    private DictionaryPopup adsManager;
    /**
     * The last fragment passed to showFragment. Popping the back stack does not update it, so the
     * "already showing" checks for the flash card and quiz screens compare against the last
     * fragment shown, not the visible one.
     */
    private Fragment currentFragment;

    /**
     * Filled by buildDrawerMenu. Indices 0 to 2 are read both there and in navigateToMenuItem, so
     * the array must hold at least three entries.
     */
    private RcmApp[] recommendedApps;
    private final String litePackageName = "com.obsalio.bbclearningenglish.lite";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        MyApp application = (MyApp) getApplication();
        final Tracker tracker = application
                .getDefaultTracker();
        // Obtain the FirebaseAnalytics instance.
        final FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // These static fields must be set before the first Analytics.sendEvent below, which relies
        // on them.
        Analytics.tracker = tracker;
        Analytics.firebaseAnalytics = firebaseAnalytics;

        Fabric.Builder crashlyticsBuilder = new Fabric.Builder(this)
                .kits(new Crashlytics());
        // Debuggable mode is switched on for every build before Fabric starts with the Crashlytics
        // kit.
        crashlyticsBuilder.debuggable(true);
        Fabric.with(crashlyticsBuilder.build());

        Analytics.sendEvent("AppGlobal", "OpenApp", "null");

        // A null tint list lets each drawer icon keep its own colours instead of the theme tint.
        navigationView.setItemIconTintList(null);

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // The listed ids open links, dialogs or the level picker rather than a screen.
                // They skip the checked-state change so the current screen stays marked. Every
                // other id becomes the single checked item before navigating.
                switch (item.getItemId()) {
                    case R.id.menu_rcm_1:
                    case R.id.menu_rcm_2:
                    case R.id.menu_rcm_3:
                    case R.id.menu_upgrade:
                    case R.id.menu_rate:
                    case R.id.menu_back_lesson:
                    case R.id.menu_level_beginner:
                    case R.id.menu_level_intermediate:
                    case R.id.menu_level_advanced:
                    case R.id.menu_select_level:
                        break;
                    default:
                        if (selectedMenuItem != null)
                            selectedMenuItem.setChecked(false);
                        selectedMenuItem = item;
                        selectedMenuItem.setChecked(true);
                        break;
                }
                navigateToMenuItem(item.getItemId(), true);
                return true;
            }
        });
        // Bottom items always take over the checked state. Unlike the top listener, they navigate
        // first and then mark the item.
        navigationViewBottom.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                if (selectedMenuItem != null)
                    selectedMenuItem.setChecked(false);
                navigateToMenuItem(item.getItemId(), true);
                selectedMenuItem = item;
                selectedMenuItem.setChecked(true);
                return true;
            }
        });
        // Assigned before every later step in onCreate that reads it, including DictionaryPopup,
        // the purchase and changelog checks and the level lookup.
        adState = AppPrefs.getInstance(this);
        try {
            // Save the open time, reset the alarm count and reschedule the reminder
            ReminderManager reminder = ReminderManager.create(this);
            long openTime = System.currentTimeMillis();
            SharedPreferences.Editor editor = ReminderManager.getPreferences(reminder.context).edit();
            editor.putLong("PROPERTY_LASTOPEN", openTime);
            editor.putInt("PROPERTY_NALARM", 0);
            editor.apply();
            // The old alarm is cancelled before the new one is set, so only one schedule exists.
            // The first alarm fires intervalSeconds from now and then repeats at the same
            // interval.
            if (reminder.reminderEnable) {
                AlarmManager alarmManager = reminder.getAlarmManager();
                reminder.cancelAlarm(alarmManager);
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                calendar.add(Calendar.SECOND, reminder.intervalSeconds);
                // The 1000L literal makes the product a long. For example, 86400 seconds becomes
                // 86,400,000 ms with no int overflow.
                reminder.setAlarm(alarmManager, calendar.getTimeInMillis(), reminder.intervalSeconds * 1000L);
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
        adsManager = new DictionaryPopup(this, adState, imgDict, rootLayout);

        // The banner is loaded for everyone at this point; later purchase checks hide
        // containerLayout for users who bought ad removal.
        loadBanner(containerLayout);
        try {
            // check device to check Play service
            if (checkPlayServices()) {
                TopicSubscriber.subscribeTopics(this);
            }
            // end check device
        } catch (Exception e) {
            Analytics.logException(e);
        }
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        registerReceiver(internetStatusReceiver, new IntentFilter("INTERNET_STATUS"));
        StartupHelper.init(this);
        // Launches are only recorded for users without pro mode.
        if (!adState.isProMode()) {
            PurchaseDialog.recordLaunch(this);
        }
        // On the first launch neither the changelog nor the purchase offer is shown.
        if (!StartupHelper.isFirstLaunch(this)) {
            try {
                PackageInfo pkgInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                final int versionCode = pkgInfo.versionCode;
                // The changelog needs both a version that adState has not yet marked as seen and
                // the show_whats_new resource flag. Otherwise a non-pro user gets the purchase
                // offer.
                if (adState.isShowDialogNew(versionCode) &&
                        getResources().getBoolean(R.bool.show_whats_new)) {
                    ChangelogDialog changelog = new ChangelogDialog(this);
                    String packageName = changelog.context.getPackageName();
                    Resources changelogResources = null;
                    try {
                        // The app's own resources are fetched through the package manager. If the
                        // lookup fails, changelogResources stays null and the dialog is skipped.
                        changelogResources = changelog.context.getPackageManager()
                                .getResourcesForApplication(packageName);
                    } catch (PackageManager.NameNotFoundException e) {
                        // without the app's resources the changelog is skipped
                    }
                    if (changelogResources != null) {
                        // The title joins the localized changelog title and the version name, for
                        // example "<title> v<version name>".
                        String title = String.format("%s v%s",
                                changelogResources.getString(R.string.title_changelog), changelog.getVersionName());
                        String html = changelog.getChangelogHtml(changelogResources);
                        String closeText = changelogResources.getString(R.string.changelog_close);
                        // An empty changelog HTML shows no dialog, but the version is still marked
                        // as seen below.
                        if (html.length() != 0) {
                            WebView webView = new WebView(changelog.context);
                            // A WebView renders the changelog HTML; the three listeners are handed
                            // the ChangelogDialog so it can react to close, cancel and dismiss.
                            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                            AlertDialog changelogDialog = new AlertDialog.Builder(changelog.context).setTitle(title)
                                    .setView(webView)
                                    .setPositiveButton(closeText, new ChangelogCloseListener(changelog))
                                    .setOnCancelListener(new ChangelogCancelListener(changelog)).create();
                            changelogDialog.setOnDismissListener(new ChangelogDismissListener(changelog));
                            changelogDialog.show();
                        }
                    }
                    // Runs whether or not a dialog appeared, so the changelog check passes at most
                    // once per version code.
                    adState.dismissDialogNew(versionCode);
                } else if(!adState.isProMode()) {
                    // Accepting the purchase offer opens the same redeem dialog as the drawer's
                    // upgrade item, for the "remove_ads" product.
                    PurchaseDialog.showPurchaseDialog(this, new PurchaseDialog.PurchaseCallback() {
                        @Override
                        public void onAccepted() {
                            showRedeemDialog("remove_ads");
                        }

                    });
                }
            } catch (PackageManager.NameNotFoundException e) {
                Analytics.logException(e);
            }
        }

        try {
            // Count app opens per hour of day; hours 1 to 5 are not counted
            AppPrefs prefs = adState;
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            // Only hour 0 and hours 6 to 23 are counted. An open at 03:00 is skipped, while one at
            // 14:00 goes on to update index 14.
            if (hour <= 0 || hour >= 6) {
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.disableHtmlEscaping();
                Gson gson = gsonBuilder.create();
                String hourStatsJson = prefs.getHourStats();
                int[] hourCounts;
                // A blank or wrongly sized stored array is replaced by 24 zeros, so
                // hourCounts[hour] is always within bounds for hours 0 to 23.
                if (StringUtils.isBlank(hourStatsJson)) {
                    hourCounts = new int[24];
                } else {
                    hourCounts = (int[]) gson.fromJson(hourStatsJson, new TypeToken<int[]>() {}.getType());
                    if (hourCounts.length != 24) {
                        hourCounts = new int[24];
                    }
                }
                // For example, stored counts with index 14 at 5 become 6; the array goes to
                // CentroidCalculator, whose result is saved as the preferred hour, and then is
                // written back as JSON.
                hourCounts[hour]++;
                int preferredHour = CentroidCalculator.calculate(hourCounts);
                prefs.setPreferredHour(preferredHour);
                prefs.setHourStats(gson.toJson(hourCounts));
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
        // Hides the upgrade item right away for users who are already pro, before billing has
        // answered.
        refreshUpgradeMenu();

        // bindService needs an explicit target on current Android, and setPackage supplies it.
        // When the service connects, billingConnection queries owned purchases.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);
        // The drawer must be built before the starting item is looked up in its menu below.
        refreshDrawerMenu();
        // The starting screen follows the stored level: 0 opens the conversation lessons, 1 the
        // tews item and 2 the 6-minute item. fromMenu is false, so no click is logged.
        switch (adState.getLevelSelect()) {
            case 0:
                navigateToMenuItem(R.id.menu_conversation, false);
                selectedMenuItem = navigationView.getMenu().findItem(R.id.menu_conversation);
                break;
            case 1:
                navigateToMenuItem(R.id.menu_tews, false);
                selectedMenuItem = navigationView.getMenu().findItem(R.id.menu_tews);
                break;
            case 2:
                navigateToMenuItem(R.id.menu_6_min, false);
                selectedMenuItem = navigationView.getMenu().findItem(R.id.menu_6_min);
                break;
        }
        // This relies on getLevelSelect returning 0, 1 or 2, since only those cases assign
        // selectedMenuItem.
        selectedMenuItem.setChecked(true);
        // Header view 0 is the drawer header. Its quote gets a script font from the assets and a
        // random quote on each launch.
        TextView txtQuote = (TextView) navigationView.getHeaderView(0).findViewById(R.id.txt_quote);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/DancingScript-Bold.ttf");
        txtQuote.setTypeface(typeface);
        txtQuote.setText(Quotes.getRandomQuote());
        txtQuote.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        // The system only calls onNewIntent for later intents, so the launch intent is passed
        // through it by hand. That way a notification that started the app opens its lesson too.
        if(getIntent() != null)
            onNewIntent(getIntent());
        loadInterstitial();
        loadNativeAd();
        // Assigned last; only onBackPressed reads it, when the user exits.
        interstitialAds = InterstitialAds.get(this);
    }

    private void refreshDrawerMenu() {
        // Rebuilds the drawer for the level stored in adState; notification handling calls
        // buildDrawerMenu directly with a level that is not stored.
        buildDrawerMenu(adState.getLevelSelect());
    }

    /**
     * Rebuilds the whole top drawer menu for one level. It reinflates the drawer, shows only that
     * level's lesson group, labels the level item, then restores the upgrade item, the lite link,
     * the three recommended apps and the checked item.
     */
    private void buildDrawerMenu(int level) {
        // clear comes before inflateMenu, because inflating alone would add a second copy of every
        // item.
        navigationView.getMenu().clear();
        navigationView.inflateMenu(R.menu.drawer);
        // All three level groups start hidden, so a level outside 0 to 2 leaves no lesson group
        // visible and the level item keeps its title from the menu resource.
        navigationView.getMenu().findItem(R.id.menu_feature).getSubMenu().setGroupVisible(R.id.group_2, false);
        navigationView.getMenu().findItem(R.id.menu_feature).getSubMenu().setGroupVisible(R.id.group_3, false);
        navigationView.getMenu().findItem(R.id.menu_feature).getSubMenu().setGroupVisible(R.id.group_4, false);
        switch (level) {
            case 0:
                navigationView.getMenu().findItem(R.id.menu_feature).getSubMenu().setGroupVisible(R.id.group_2, true);
                // The level item's title shows the current level's name in bold orange, rendered
                // through Html.fromHtml.
                navigationView.getMenu().findItem(R.id.menu_select_level).setTitle(Html.fromHtml("<font color='#FF9800'><strong>"+getString(R.string.menu_level_beginner)+"</strong></font>"));
                break;
            case 1:
                navigationView.getMenu().findItem(R.id.menu_feature).getSubMenu().setGroupVisible(R.id.group_3, true);
                navigationView.getMenu().findItem(R.id.menu_select_level).setTitle(Html.fromHtml("<font color='#FF9800'><strong>"+getString(R.string.menu_level_intermediate)+"</strong></font>"));
                break;
            case 2:
                navigationView.getMenu().findItem(R.id.menu_feature).getSubMenu().setGroupVisible(R.id.group_4, true);
                navigationView.getMenu().findItem(R.id.menu_select_level).setTitle(Html.fromHtml("<font color='#FF9800'><strong>"+getString(R.string.menu_level_advanced)+"</strong></font>"));
                break;
        }
        // The rebuilt menu is fresh from the resource, so the upgrade item's visibility has to be
        // applied again.
        refreshUpgradeMenu();
        // The rebuilt menu takes the recommended apps and the checked screen again.
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // Converts bytes to MiB: 314,572,800 bytes of free memory gives 300, which is already too
        // much for the lite link to show.
        long availableMegs = mi.availMem / 1048576L;
        // The lite link shows only when all three hold: ad removal has not been bought, free
        // memory is under 300 MiB, and the lite package is not installed.
        navigationView.getMenu().findItem(R.id.menu_rcm_lite).setVisible(!adState.hasPurchasedAds()
                && availableMegs < 300 && !AppUtils.isAppInstalled(litePackageName, this));
        recommendedApps = InterstitialAds.getRcmApps(this);
        // The names and icons in the config are resource names; getIdentifier turns them into this
        // package's string and drawable ids for the three recommended-app items.
        navigationView.getMenu().findItem(R.id.menu_rcm_1).setTitle(getResources().getIdentifier(recommendedApps[0].name,
                "string", getPackageName()));
        navigationView.getMenu().findItem(R.id.menu_rcm_1).setIcon(getResources().getIdentifier(recommendedApps[0].icon_link,
                "drawable", getPackageName()));
        navigationView.getMenu().findItem(R.id.menu_rcm_2).setTitle(getResources().getIdentifier(recommendedApps[1].name,
                "string", getPackageName()));
        navigationView.getMenu().findItem(R.id.menu_rcm_2).setIcon(getResources().getIdentifier(recommendedApps[1].icon_link,
                "drawable", getPackageName()));
        navigationView.getMenu().findItem(R.id.menu_rcm_3).setTitle(getResources().getIdentifier(recommendedApps[2].name,
                "string", getPackageName()));
        navigationView.getMenu().findItem(R.id.menu_rcm_3).setIcon(getResources().getIdentifier(recommendedApps[2].icon_link,
                "drawable", getPackageName()));
        // The checked item is found again by id in the new menu, because the old MenuItem object
        // belongs to the cleared menu. If the new menu lacks that id, the stale reference is left
        // alone.
        if (selectedMenuItem != null && navigationView.getMenu().findItem(selectedMenuItem.getItemId()) != null) {
            selectedMenuItem = navigationView.getMenu().findItem(selectedMenuItem.getItemId());
            selectedMenuItem.setChecked(true);
        }
    }

    /**
     * Connects the drawer to the given toolbar's navigation button; syncState makes the icon match
     * whether the drawer is open or closed.
     */
    public void setupDrawerToggle(Toolbar toolbar) {
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();
    }

    /**
     * Turns a drawer item id into an action. Lesson items pick a category id and go through
     * openCategory; other items show a screen, open a link, change the level or open the upgrade
     * flow. fromMenu tells a real tap apart from startup navigation for analytics.
     */
    private void navigateToMenuItem(int menuItemId, boolean fromMenu) {
        // -1 means "not a lesson category"; only values of 0 or more reach openCategory at the
        // end.
        int categoryId = -1;
        String screenName = "";
        switch (menuItemId) {
            case R.id.menu_6_min:
                categoryId = 0;
                break;
            case R.id.menu_tews:
                categoryId = 4;
                break;
            case R.id.menu_witn:
                categoryId = 3;
                break;
            case R.id.menu_express:
                categoryId = 2;
                break;
            case R.id.menu_en_at_work:
                categoryId = 1;
                break;
            case R.id.menu_news_report:
                categoryId = 6;
                break;
            case R.id.menu_drama:
                categoryId = 5;
                break;
            case R.id.menu_lingo_hack:
                categoryId = 7;
                break;
            case R.id.menu_news_review:
                categoryId = 12;
                break;
            case R.id.menu_english_university:
                categoryId = 13;
                break;
            case R.id.menu_6ming:
                categoryId = 9;
                break;
            case R.id.menu_conversation:
                categoryId = 10;
                break;
            case R.id.menu_6min_vocal:
                categoryId = 11;
                break;
            // Utility screens replace the container without adding to the back stack, so back from
            // them reaches the exit handling in onBackPressed.
            case R.id.menu_play_list:
                screenName = CategoryNames.getCategoryName(9999);
                showFragment(PlaylistFragment.newInstance(0), false);
                drawerLayout.closeDrawers();
                break;
            case R.id.menu_download:
                screenName = CategoryNames.getCategoryName(9991);
                showFragment(PlaylistFragment.newInstance(1), false);
                drawerLayout.closeDrawers();
                break;
            case R.id.menu_pronun:
                screenName = CategoryNames.getCategoryName(8);
                showFragment(ListPronunciationFragment.newInstance(), false);
                drawerLayout.closeDrawers();
                break;
            case R.id.menu_flash_card:
                screenName = CategoryNames.getCategoryName(9995);
                // The flash card and quiz screens are only created when the last shown fragment is
                // not already one of them. They go on the back stack so that back reaches the
                // confirmation dialog in onBackPressed.
                if (currentFragment == null || !(currentFragment instanceof FlashCardFragment)) {
                    showFragment(FlashCardFragment.createInstance(), true);
                }
                drawerLayout.closeDrawers();
                break;
            case R.id.menu_quiz_game:
                screenName = CategoryNames.getCategoryName(9992);
                if (currentFragment == null || !(currentFragment instanceof VocabularyFragment)) {
                    showFragment(VocabularyFragment.newInstance(), true);
                }
                drawerLayout.closeDrawers();
                break;
            case R.id.menu_setting:
                screenName = CategoryNames.getCategoryName(9994);
                showFragment(SettingFragment.newInstance(), false);
                drawerLayout.closeDrawers();
                break;
            case R.id.menu_more_app:
                screenName = CategoryNames.getCategoryName(9996);
                showFragment(RcmAppFragment.newInstance(), false);
                drawerLayout.closeDrawers();
                break;
            case R.id.menu_follow:
                screenName = CategoryNames.getCategoryName(9989);
                showFragment(FollowUsFragment.newInstance(), false);
                drawerLayout.closeDrawers();
                break;
            case R.id.menu_faq:
                screenName = CategoryNames.getCategoryName(9997);
                showFragment(FaqFragment.newInstance(), false);
                drawerLayout.closeDrawers();
                break;
            // The level picker's items either return to the lesson menu unchanged or store a new
            // level (0, 1 or 2) and rebuild the drawer for it. The drawer stays open and the
            // current screen is kept.
            case R.id.menu_back_lesson:
                refreshDrawerMenu();
                break;
            case R.id.menu_level_beginner:
                adState.setLevelSelect(0);
                refreshDrawerMenu();
                break;
            case R.id.menu_level_intermediate:
                adState.setLevelSelect(1);
                refreshDrawerMenu();
                break;
            case R.id.menu_level_advanced:
                adState.setLevelSelect(2);
                refreshDrawerMenu();
                break;
            case R.id.menu_rcm_lite:
                // The recommended-app items use the package ids read in buildDrawerMenu, so that
                // method must have run first. The "drawer" argument is passed to
                // AppUtils.openAppPage as the source.
                AppUtils.openAppPage(this, litePackageName, "drawer");
                drawerLayout.closeDrawers();
                break;
            case R.id.menu_rcm_1:
                AppUtils.openAppPage(this, recommendedApps[0].pid, "drawer");
                drawerLayout.closeDrawers();
                break;
            case R.id.menu_rcm_2:
                AppUtils.openAppPage(this, recommendedApps[1].pid, "drawer");
                drawerLayout.closeDrawers();
                break;
            case R.id.menu_rcm_3:
                AppUtils.openAppPage(this, recommendedApps[2].pid, "drawer");
                drawerLayout.closeDrawers();
                break;
            case R.id.menu_rate:
                final String appName = getPackageName();
                try {
                    // If no activity can open the store page, the exception is printed and nothing
                    // else happens.
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id="
                                    + appName)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.menu_select_level:
                // Swaps the drawer content for the level list; the lesson menu returns through
                // refreshDrawerMenu.
                navigationView.getMenu().clear();
                navigationView.inflateMenu(R.menu.drawer_level);
                break;
            case R.id.menu_upgrade:
                showRedeemDialog("remove_ads");
                break;
        }
        // Lesson items do their navigation and get their screen name only here, after the switch.
        if (categoryId >= 0) {
            openCategory(categoryId);
            screenName = CategoryNames.getCategoryName(categoryId);
        }
        // A blank name (links, dialogs, level changes) logs nothing. A choice is logged for every
        // named screen, but a click only when the user tapped the item.
        if (!StringUtils.isBlank(screenName)) {
            currentScreenName = screenName;
            if (fromMenu)
                Analytics.logCategoryClick(currentScreenName);
            Analytics.logCategoryChoice(currentScreenName);
        }
    }

    /**
     * Picks the screen for a category from the count of year entries the registry holds for it.
     * More than one opens the sub-category picker; exactly one opens the lesson list at year index
     * 0; an empty list shows nothing. The drawer closes in every case.
     */
    private void openCategory(int categoryId) {
        ArrayList<Integer> descriptionLinkIds = YearRegistry.getInstance()
                .getYearsFor(categoryId);
        if (descriptionLinkIds.size() > 1) {
            showFragment(SubCategoryFragment.newInstance(categoryId), false);
        } else if (descriptionLinkIds.size() == 1) {
            showFragment(ListSongFragment.newInstance(categoryId,
                    0, false), false);
        }
        drawerLayout.closeDrawers();
    }

    /**
     * Replaces the fragment in the container, optionally adding the change to the back stack.
     *
     * @param fragment fragment to show
     */
    public void showFragment(Fragment fragment, boolean addToBackStack) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Recorded before the transaction is committed, so the instanceof checks in
        // navigateToMenuItem see the new fragment right away.
        currentFragment = fragment;
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        if (addToBackStack) {
            fragmentTransaction.replace(R.id.container, fragment).addToBackStack(null);
        } else {
            fragmentTransaction.replace(R.id.container, fragment);
        }
        // commitAllowingStateLoss lets the change go through even after the activity's state has
        // been saved, for example from a notification intent. The cost is that such a change can
        // be lost if the activity is later restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Opens playback on the back stack so back returns to the list. The remote "inters_first" flag
     * decides when the interstitial shows: here, on opening, when adsFirst is also set, or else in
     * onBackPressed when leaving playback.
     */
    public void openPlaySong(int index, int mode, int category, boolean adsFirst) {
        Fragment fragment = PlaySongFragment.newInstance(index, mode, category);
        showFragment(fragment, true);
        if (adsFirst && remoteConfig.getBoolean("inters_first", "configns:firebase")) {
            showInterstitial();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // status stays 0 when there are no extras, so bundle is non-null in both branches below.
        if (intent == null) return;
        int status = 0;
        Bundle bundle = intent.getExtras();
        if (bundle != null)
            status = bundle.getInt("type_notify");
        // For type 1000 the category is stored in CategoryNames and the drawer is built for the
        // level that category belongs to. For example, category 4 gives level 1, category 10 gives
        // level 0, and unlisted ids such as 0 keep level 2. The stored level is not changed.
        if (status == 1000) {
            int cate = bundle.getInt("feature_id");
            CategoryNames.getInstance().selectedCategory = cate;
            int level = 2;
            switch (cate) {
                case 1:
                case 3:
                case 4:
                case 7:
                case 13:
                    level = 1;
                    break;
                case 2:
                case 6:
                case 10:
                    level = 0;
                    break;
            }
            buildDrawerMenu(level);
            openCategory(cate);
            Analytics.sendEvent("notify_lesson", "open_app",
                    CategoryNames.getCategoryName(cate));
        } else if (status == 1001) {
            // For type 1001 the extras go to openPlaySong: position becomes the index, feature_id
            // the mode and year the category. Each defaults to 0, and adsFirst is false so no
            // interstitial shows on opening.
            int featureId = bundle.getInt("feature_id", 0);
            int year = bundle.getInt("year", 0);
            int index = bundle.getInt("position", 0);
            openPlaySong(index, featureId, year, false);
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // With a back stack, the visible fragment in the container decides what back does before
        // anything is popped.
        if (fm.getBackStackEntryCount() > 0) {
            Fragment fragment = fm.findFragmentById(R.id.container);
            // Leaving the quiz needs confirmation. The exit and cancel listeners get the fragment
            // and the activity, and this press returns without popping. If building the dialog
            // throws, the exception is logged and the press falls through to the exit handling
            // below.
            if (fragment != null && fragment instanceof VocabularyFragment) {
                try {
                    final VocabularyFragment vocabularyFragment = (VocabularyFragment) fragment;
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.game_exit)
                            .setMessage(R.string.game_exit_message);
                    builder.setPositiveButton(android.R.string.ok,new VocabularyExitListener(vocabularyFragment, this))
                            .setNegativeButton(android.R.string.cancel,new VocabularyCancelListener(vocabularyFragment)).create().show();
                    return;
                } catch (Exception e) {
                    Analytics.logException(e);
                }
            } else if (fragment != null && fragment instanceof FlashCardFragment) {
                try {
                    final FlashCardFragment flashCard = (FlashCardFragment) fragment;
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.game_exit)
                            .setMessage(R.string.game_exit_message);
                    builder.setPositiveButton(android.R.string.ok, new FlashCardExitListener(flashCard, this))
                            .setNegativeButton(android.R.string.cancel, new FlashCardCancelListener(flashCard)).create().show();
                    return;
                } catch (Exception e) {
                    Analytics.logException(e);
                }
            } else if (fragment != null && (fragment instanceof PlaySongFragment || fragment instanceof PlayVideoFragment)) {
                try {
                    if (!remoteConfig.getBoolean("inters_first", "configns:firebase")) {
                        showInterstitial();
                    }
                } catch (Exception e) {
                    Analytics.logException(e);
                }
                super.onBackPressed();
                return;
            } else {
                super.onBackPressed();
                return;
            }
        }
        // A second back press inside the 2-second window on an empty stack lands here; users
        // without pro mode may get the exit promotion instead of closing at once.
        if (exitPending && !adState.isProMode()) {
            try {
                InterstitialAds ads = interstitialAds;
                // Both outcomes log an event with the promoted app id and then close through
                // exitScreen, which skips this override.
                InterstitialAds.InterstitialListener listener = new InterstitialAds.InterstitialListener() {
                            @Override
                            public void onDismiss(String pid)
                            {
                                Analytics.sendEvent("exit_dialog_install",
                                        "cancel",
                                        pid);
                                exitScreen();
                            }

                            @Override
                            public void onInstall(String pid) {
                                Analytics.sendEvent("exit_dialog_install",
                                        "click",
                                        pid);
                                exitScreen();
                            }
                        };
                // Promotion dialog shown on exit; its app id is null when nothing is shown
                String shownPid;
                // bitmapsReady gates the dialog on loaded images, and it is cleared once the
                // dialog is built, so one load yields at most one dialog.
                if (!ads.bitmapsReady) {
                    shownPid = null;
                } else {
                    ads.bitmapsReady = false;
                    Dialog dialog = new Dialog(this, R.style.InterTheme);
                    dialog.setContentView(R.layout.dialog_home_ads_inters);
                    ((ImageView) dialog.findViewById(R.id.img_feature)).setImageBitmap(ads.featureBitmap);
                    ((ImageView) dialog.findViewById(R.id.img_icon)).setImageBitmap(ads.iconBitmap);
                    ((TextView) dialog.findViewById(R.id.tv_title)).setText(ads.interstitial.title);
                    ((TextView) dialog.findViewById(R.id.tv_desc)).setText(ads.interstitial.desc);
                    ((TextView) dialog.findViewById(R.id.tv_short_desc)).setText(ads.interstitial.shortDesc);
                    if (!StringUtils.isBlank(ads.interstitial.nRate)) {
                        ((TextView) dialog.findViewById(R.id.tv_nRate)).setText(ads.interstitial.nRate);
                    }
                    // The floating button and the yes button share one listener, so both take the
                    // install action.
                    FloatingActionButton fab = (FloatingActionButton) dialog.findViewById(R.id.fab);
                    Button btnYes = (Button) dialog.findViewById(R.id.btn_yes);
                    btnYes.setText(ads.interstitial.actionTitle);
                    InterstitialYesListener yesListener = new InterstitialYesListener(ads, this, "dialog_exit",
                            dialog, listener);
                    btnYes.setOnClickListener(yesListener);
                    fab.setOnClickListener(yesListener);
                    Button btnNo = (Button) dialog.findViewById(R.id.btn_no);
                    btnNo.setText(ads.interstitial.noTitle);
                    btnNo.setOnClickListener(new InterstitialNoListener(ads, dialog, listener));
                    dialog.setOnCancelListener(new InterstitialCancelListener(ads, listener));
                    // When the dialog is shown, the open count is reset to 0 and the promoted
                    // position is saved under PROPERTY_RECENT_ADS_POSITION.
                    ads.saveOpenCount(0);
                    dialog.show();
                    int adPosition = ads.position;
                    SharedPreferences.Editor editor = ads.prefs.edit();
                    editor.putInt("PROPERTY_RECENT_ADS_POSITION", adPosition);
                    editor.apply();
                    shownPid = ads.interstitial.pid;
                }
                // When the dialog is up, the activity stays open and the listener finishes the
                // exit. When no dialog is shown, the app closes at once.
                if (shownPid != null) {
                    Analytics.sendEvent("exit_dialog_install",
                            "show",
                            shownPid);
                    return;
                }
                super.onBackPressed();
                return;
            } catch (Exception e) {
                Analytics.logException(e);
            }
        }
        // The first back press on an empty stack only arms the exit and shows a toast. A pro
        // user's second press skips the promotion block and reaches super.onBackPressed at the
        // end.
        if (!exitPending && fm.getBackStackEntryCount() == 0) {
            exitPending = true;
            ToastUtils.showShortToast(this, R.string.toast_press_again_exit);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        exitPending = false;
                    } catch (Exception e) {
                        Analytics.logException(e);
                    }
                }
            }, 2000L);
            return;
        }
        super.onBackPressed();
    }


    /**
     * Closes through the platform back handling directly, so the promotion and press-twice logic
     * above is not run again.
     */
    public void exitScreen() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (adsManager != null) {
            DictionaryPopup popup = adsManager;
            // The popup's search history is released before the activity is torn down.
            if (popup.searchHistory != null) {
                popup.searchHistory.release();
            }
        }
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(internetStatusReceiver);
        // billingBound guards the unbind, since unbinding a connection that is not bound throws.
        if (billingBound) {
            unbindService(billingConnection);
            billingBound=false;
        }
    }

    /**
     * An INTERNET_STATUS broadcast whose STATUS extra is 0 or missing shows the banner container
     * again, but only for users without pro mode.
     */
    BroadcastReceiver internetStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int status = intent.getIntExtra("STATUS", 0);
            if (status == 0 && !adState.isProMode()) {
                containerLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Forwards the key to the dictionary popup; it does nothing if onCreate has not created the
     * popup yet.
     */
    public void updateBanner(String key) {
        if (adsManager != null)
            adsManager.showDictionary(key);
    }

    /** Offers the upgrade to a user who asked for a pro feature. */
    public static void showUpgradeAppDialog(MainActivity activity) {
        // The cancel button has no listener, so it only closes the dialog; the upgrade button's
        // action belongs to UpgradeClickListener.
        new AlertDialog.Builder(activity).setTitle(R.string.upgrade_title).setMessage(R.string.upgrade_message)
                .setPositiveButton(R.string.upgrade_ok, new UpgradeClickListener(activity))
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    @SuppressLint("StringFormatInvalid")
    void showRedeemDialog(final String SKU) {
        // The dialog is only built when some activity can open the Play redeem page. Otherwise the
        // purchase flow starts directly.
        Uri uri = Uri.parse("https://play.google.com/redeem");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (intent.resolveActivity(getPackageManager()) != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = LayoutInflater.from(this);
            View view  =inflater.inflate(R.layout.dialog_purchase, null);
            builder.setView(view);
            View buyItem = view.findViewById(R.id.txt_buy_item);
            TextView txtTryPro = (TextView) view.findViewById(R.id.txt_try_pro);
            TextView txtShare = (TextView) view.findViewById(R.id.txt_share_social);
            // The remote "reward_day" value sets both offers. Zero or less hides the
            // rewarded-video and the share options together.
            final int duration = (int) remoteConfig.getLong("reward_day", "configns:firebase");
            if(duration>0) {
                txtTryPro.setText(String.format(getString(R.string.reward_upgrade_content),duration));
            } else {
                txtTryPro.setVisibility(View.GONE);
            }
            if(duration>0) {
                // Sharing grants twice the reward days. With duration 3, shareDays is 6 and pro
                // time becomes now + 6 * 24 * 3600L * 1000 = 518,400,000 ms; the 3600L makes the
                // product a long.
                final int shareDays = duration * 2;
                txtShare.setText(String.format(getString(R.string.share_upgrade_content),shareDays));
                txtShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent
                                .putExtra(
                                        Intent.EXTRA_TEXT,
                                        "Check it out in Play Store: https://play.google.com/store/apps/details?id=com.obsalio.bbclearningenglish&" +
                                                "referrer=utm_source%3Dbbc_android%26utm_medium%3Dshare_lesson");
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent, "Sharing with"));
                        // Pro time is set as soon as the share chooser is started, whether or not
                        // anything is actually sent.
                        adState.setProTime(System.currentTimeMillis() + shareDays * 24 * 3600L * 1000);
                    }
                });
            } else {
                txtShare.setVisibility(View.GONE);
            }
            View txtCodeRedeem = view.findViewById(R.id.txt_redeem_code);
            final View layout = view.findViewById(R.id.layout_redeem);
            final TextInputEditText codeText = (TextInputEditText) view.findViewById(R.id.edt_code_redeem);
            final TextInputLayout codeLayout = (TextInputLayout) view.findViewById(R.id.txt_input_redeem);
            View btnRedeem = view.findViewById(R.id.btn_redeem);
            final Dialog dialog = builder.create();
            buyItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the billing purchase for the given SKU and closes the dialog; the
                    // result comes back in onActivityResult with request code 1001.
                    buyItem(SKU);
                    dialog.dismiss();
                }
            });
            txtCodeRedeem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the redeem text toggles the code entry layout between shown and
                    // hidden.
                    if(layout.getVisibility()==View.VISIBLE) {
                        layout.setVisibility(View.GONE);
                    } else {
                        layout.setVisibility(View.VISIBLE);
                    }
                }
            });
            btnRedeem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String code = codeText.getText().toString();
                    // A blank code shows an error on the input layout. Otherwise the redeem page
                    // opens with the code using request code 1002, so onActivityResult re-queries
                    // purchases when the user returns.
                    if (!StringUtils.isBlank(code)) {
                        Uri uri = Uri.parse("https://play.google.com/redeem?code=" + code);
                        startActivityForResult(new Intent(Intent.ACTION_VIEW, uri),1002);
                        dialog.dismiss();
                    } else {
                        codeLayout.setError(getString(R.string.reward_upgrade_missing_code));
                    }
                }
            });
            txtTryPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    AdsActivity activity = MainActivity.this;
                    // onFinish grants "reward_day" days of pro time read fresh from remote config,
                    // for example 2 days is 172,800,000 ms from now. It is handed to
                    // RewardVideoListener together with the ad.
                    CompletionListener rewardListener = new CompletionListener() {
                        @Override
                        public void onFinish() {
                            adState.setProTime(System.currentTimeMillis() + remoteConfig.getLong("reward_day",
                                    "configns:firebase") * 24L * 60L * 60L * 1000L);
                            ToastUtils.showShortToast(MainActivity.this,getString(R.string.toast_upgrade_success));
                        }
                    };
                    // Request a Facebook rewarded video for the configured placement
                    String placementId = activity.remoteConfig.getString("fb_reward", "configns:firebase");
                    String[] testDevices = activity.getResources().getStringArray(R.array.device_fb);
                    for (String testDevice : testDevices) {
                        com.facebook.ads.AdSettings.addTestDevice(testDevice);
                    }
                    RewardedVideoAd rewardedVideo = new RewardedVideoAd(activity, placementId);
                    rewardedVideo.setAdListener(new RewardVideoListener(activity, rewardListener, rewardedVideo));
                    rewardedVideo.loadAd();
                }
            });
            dialog.show();
        } else {
            buyItem(SKU);
        }
    }

    /**
     * Set when the billing service connects and cleared when it disconnects; it stays null until
     * the bind in onCreate completes.
     */
    IInAppBillingService billingService;

    /**
     * The buy-intent request is a binder call, so it runs on a new thread. The returned pending
     * intent is launched with request code 1001. If the service is not connected yet, or the
     * bundle or intent is missing, the exception is logged and nothing opens.
     */
    private void buyItem(final String SKU) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bundle buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), SKU, "inapp",
                            "bGoa+V7g/yqDXvKRqq+JTFnAcdsB4uQZsdadbPiQJo4pf9RzJ");
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0,0,0);
                } catch (Exception e) {
                    Analytics.logException(e);
                }
            }
        }).start();
    }

    /**
     * Connecting stores the service interface, marks it bound and queries owned purchases at once,
     * so ad state follows the account on every launch.
     */
    ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            billingService=null;
            billingBound=false;
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            billingService = IInAppBillingService.Stub.asInterface(iBinder);
            billingBound=true;
            queryOwnedPurchases();
        }
    };

    private boolean billingBound = false;

    /**
     * Asks the billing service for owned in-app items on a background thread. Only a zero response
     * code changes state: the purchase flag is cleared first and set again only if an owned SKU
     * matches.
     */
    private void queryOwnedPurchases() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bundle ownedItems = billingService.getPurchases(3, getPackageName(),
                            "inapp", null);
                    int response = ownedItems.getInt("RESPONSE_CODE");
                    if (response == 0) {
                        ArrayList<String> ownedSkus =
                                ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                        // Clearing first means a purchase that is no longer owned turns ads back
                        // on. An empty or null list returns here, so the upgrade item is not
                        // refreshed in that case.
                        adState.setAdsPurchased(false);
                        if (ownedSkus == null || ownedSkus.size() == 0) return;
                        for (int i = 0; i < ownedSkus.size(); ++i) {
                            String sku = ownedSkus.get(i);
                            // Either of the two ad-removal SKUs counts, compared after trimming
                            // and ignoring case. The banner is hidden on the UI thread because
                            // views cannot be touched from this thread.
                            if (sku.trim().equalsIgnoreCase("remove_ads")
                                    || sku.trim().equalsIgnoreCase("remove_ads_2")) {
                                adState.setAdsPurchased(true);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        containerLayout.setVisibility(View.GONE);
                                    }
                                });
                                break;
                            }
                        }
                        // refreshUpgradeMenu posts its own work to the UI thread, which is why it
                        // can be called from this background thread.
                        refreshUpgradeMenu();
                    }
                } catch (Exception e) {
                    Analytics.logException(e);
                }
            }
        }).start();
    }

    /**
     * Shows the upgrade item only for users without pro mode. It runs on the UI thread and first
     * checks the item is in the menu, since the level-picker menu may be the one shown.
     */
    private void refreshUpgradeMenu() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (navigationView.getMenu().findItem(R.id.menu_upgrade) != null) {
                    navigationView.getMenu().findItem(R.id.menu_upgrade).setVisible(!adState.isProMode());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1001 is the purchase started in buyItem. Only a RESULT_OK whose purchase JSON
        // names "remove_ads" sets the purchase flag and hides the banner.
        if (requestCode == 1001) {
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            if (resultCode == RESULT_OK) {
                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    String skuPro = jo.getString("productId");
                    if (skuPro.trim().equalsIgnoreCase("remove_ads")) {
                        adState.setAdsPurchased(true);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                containerLayout.setVisibility(View.GONE);
                            }
                        });

                    }
                } catch (JSONException e) {
                    Analytics.logException(e);
                }
            }
            // The upgrade item is refreshed for every purchase result, including cancelled ones.
            refreshUpgradeMenu();
        } else if (requestCode == 1002 && billingService != null) {
            queryOwnedPurchases();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Checks that Google Play Services is available on the device. If it is not and
     * the problem can be resolved by the user, shows the error dialog.
     */
    private boolean checkPlayServices() {
        // The request code 9001 is passed to the error dialog the services library shows.
        int PLAY_SERVICES_RESOLUTION_REQUEST = 9001;
        com.google.android.gms.common.GoogleApiAvailability apiAvailability = com.google.android.gms.common.GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        // A result of 0 means the services are available. For any other code a user-fixable
        // problem shows the library's dialog, and the method returns false either way.
        if (resultCode != 0) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode,
                        PLAY_SERVICES_RESOLUTION_REQUEST, (DialogInterface.OnCancelListener) null).show();
            } else {
                return false;
            }
            return false;
        }
        return true;
    }
}
