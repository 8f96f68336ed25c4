/*
 * Chooses which other apps to promote on the home screen and keeps the rotation state in
 * SharedPreferences. One shared instance is created from the first Context, and each getInstance
 * call replaces its HomeAds settings. For the interstitial, checkAndPreLoadHomeAdsInterstitial
 * counts app opens, picks the next entry after the last one shown whose app is not installed, and
 * fetches its feature and icon bitmaps through Volley. showInterstitialAdIfLoaded then shows them
 * in a Dialog only once both bitmaps have arrived, resets the open counter and stores the shown
 * position. Native ads and the drawer list are chosen separately, each skipping apps already
 * installed on the device.
 */
package com.obsalio.bbclearningenglish.manager;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obsalio.bbclearningenglish.R;
import com.obsalio.bbclearningenglish.model.config.HomeAds;
import com.obsalio.bbclearningenglish.model.config.HomeAdsInterstitial;
import com.obsalio.bbclearningenglish.model.config.HomeAdsNative;
import com.obsalio.bbclearningenglish.model.config.RcmApp;
import com.obsalio.bbclearningenglish.utils.AndroidUtils;
import com.obsalio.bbclearningenglish.utils.ImageLoaderUtils;
import com.obsalio.bbclearningenglish.utils.L;
import com.obsalio.bbclearningenglish.utils.StringUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class HomeAdsManager {


    private static final String TAG = "HomeAdsManager";
    /**
     * Created on the first getInstance call and reused after that, so its preferences come from
     * the first Context passed in.
     */
    private static HomeAdsManager instance;
    private final String PREFS_NAME = "HomeAdsManager_PREFSNAME";
    private final String PROPERTY_RECENT_OPEN_NATIVE_ADS = "PROPERTY_RECENT_OPEN_NATIVE_ADS";
    private final String PROPERTY_N_TIME_OPEN_AFTER_SHOW_INTER_ADS = "PROPERTY_N_TIME_OPEN_AFTER_SHOW_INTER_ADS";
    private final String PROPERTY_RECENT_ADS_POSITION = "PROPERTY_RECENT_ADS_POSITION";
    /**
     * Number of counted opens needed before the interstitial preload runs. The stored counter
     * defaults to 2, so the very first call already reaches 3.
     */
    private final int N_TIME_OPEN_TO_SHOW_INTER_ADS = 3;
    private final SharedPreferences preferences;
    /**
     * Index into homeAdsSetting.intersAds of the ad picked by getInterAdsToShow. It is saved to
     * preferences only when that ad is actually shown.
     */
    private int interAdsPosition;
    /**
     * Set only once both bitmaps of the current interAds have arrived, and cleared when the dialog
     * is shown, so each preloaded ad is shown at most once.
     */
    private boolean isLoadedInterAds = false;
    private Bitmap intersBmFeature = null;
    private Bitmap intersBmIcon = null;
    private HomeAdsInterstitial interAds;
    private HomeAds homeAdsSetting;
    /**
     * JSON array of recommended apps, each with icon_link, name and pid fields. getListAppDrawer
     * parses it on every call.
     */
    private static String APP_DATA = "[{\"icon_link\":\"label_pronunciation\",\"name\":\"menu_app_pronunciation_english\",\"pid\":\"com.scdgroup.englishpronunciation\"},{\"icon_link\":\"label_lle_voa\",\"name\":\"menu_app_free_english_course\",\"pid\":\"com.yobimi.voaletlearnenglish.englishgrammar.englishspeak\"},{\"icon_link\":\"label_en_speak\",\"name\":\"menu_app_english_speak_and_vocabulary\",\"pid\":\"com.scdgroup.app.englishspeakvocal\"},{\"icon_link\":\"label_chat\",\"name\":\"menu_app_chat_to_learn_english\",\"pid\":\"com.yobimi.chatenglish\"},{\"icon_link\":\"label_app_flash_card\",\"name\":\"menu_app_flash_card\",\"pid\":\"com.yobimi.englishflashcards\"},{\"icon_link\":\"label_librivox\",\"name\":\"menu_app_librivox\",\"pid\":\"com.scdgroup.app.audio_book_librivox\"},{\"icon_link\":\"label_app_quiz\",\"name\":\"menu_app_quiz\",\"pid\":\"com.yobimi.englishquiz\"}]";

    private HomeAdsManager(Context context) {
        preferences = getGCMPreferences(context);
    }

    private void setHomeAdsSetting(HomeAds homeAdsSetting) {
        this.homeAdsSetting = homeAdsSetting;
    }

    /**
     * The settings are overwritten on every call with whatever is passed, null included, while the
     * Context is used only when the instance is first built.
     */
    protected static HomeAdsManager getInstance(Context context, HomeAds homeAdsSetting) {
        if (HomeAdsManager.instance == null) {
            instance = new HomeAdsManager(context);
        }
        instance.setHomeAdsSetting(homeAdsSetting);
        return instance;
    }

    /**
     * The stored open counter goes up by one on every call. The preload runs only when the counter
     * is at least 3, no ad is already loaded, and interstitials are enabled with a non-empty list.
     * Example: stored 2 becomes 3, so the preload runs. After an ad is shown the counter is set to
     * 0, so the next preload needs three more calls (1, 2, 3). homeAdsSetting must be non-null
     * here because it is dereferenced.
     */
    public void checkAndPreLoadHomeAdsInterstitial(final Context context) {
        // Allow only when open app 3 times
        int nTimeOpenAfterShowInterAds = getNTimeOpenAfterShowInterAds() + 1;
        setNTimeOpenAfterShowInterAds(nTimeOpenAfterShowInterAds);
        L.d(TAG, "preLoadHomeAds " + nTimeOpenAfterShowInterAds);
        if (nTimeOpenAfterShowInterAds >= N_TIME_OPEN_TO_SHOW_INTER_ADS && !isLoadedInterAds && homeAdsSetting.isEnableInterAds && homeAdsSetting.intersAds != null && homeAdsSetting.intersAds.length > 0) {
            // Clearing the old bitmaps keeps the listeners' both-loaded check from pairing a new
            // image with one from an earlier ad.
            intersBmFeature = null;
            intersBmIcon = null;
            isLoadedInterAds = false;
            getInterAdsToShow(context);
            // interAds stays null when every configured interstitial app is already installed, and
            // then nothing is fetched.
            if (interAds != null) {
                L.d(TAG, "load");
                ImageLoader imageLoader = ImageLoaderUtils.getImageLoaderUtils(context);
                // The two loads are independent and asynchronous. Each callback checks both
                // bitmaps, so whichever finishes second sets the flag. A Volley response with a
                // null bitmap, such as an immediate cache miss, leaves the flag false.
                imageLoader.get(interAds.imgFeature, new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On error the flag stays false, so this ad will not be shown until a
                        // later preload succeeds.
                        L.e(TAG, "Image Load Error: " + error.getMessage());
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                        L.d(TAG, "Done load interstitial x.");
                        intersBmFeature = response.getBitmap();
                        isLoadedInterAds = intersBmFeature != null && intersBmIcon != null;
                    }
                });
                imageLoader.get(interAds.imgIcon, new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        L.e(TAG, "Image Load Error: " + error.getMessage());
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                        L.d(TAG, "Done load interstitial xxx.");
                        intersBmIcon = response.getBitmap();
                        isLoadedInterAds = intersBmFeature != null && intersBmIcon != null;
                    }
                });
            }
        }
    }

    /**
     * Round-robin search that starts just after the last shown position and wraps once through the
     * array. Example: with 4 ads and stored position 2, i runs from 3 to 6, giving positions 3, 0,
     * 1, 2. The first of these whose pid is not installed is chosen. The default of -1 starts the
     * search at 0.
     */
    private void getInterAdsToShow(Context context) {
        interAds = null;
        if (homeAdsSetting == null || homeAdsSetting.intersAds == null) {
            return;
        }
        int begin = getRecentAdsPosition() + 1;
        int len = begin + homeAdsSetting.intersAds.length;
        for (int i = begin; i < len; i++) {
            int position = i % homeAdsSetting.intersAds.length;
            HomeAdsInterstitial homeAds = homeAdsSetting.intersAds[position];
            if (!AndroidUtils.isPackageInstalled(homeAds.pid, context)) {
                interAds = homeAds;
                interAdsPosition = position;
                break;
            }
        }
    }

    /**
     * Returns the pid of the ad shown, or null when both bitmaps were not loaded and nothing was
     * shown. The callback's onClick fires from the yes button or the FAB. Its onCancel fires from
     * the no button or from a back or outside cancel. The Context must be able to host a Dialog.
     */
    public String showInterstitialAdIfLoaded(final String source, @NonNull final AdCallBack callBack, final Context context) {
        String pid = null;
        if (!isLoadedInterAds) {
            L.d(TAG, "cancel InterstitialAd");
        } else {
            // The flag is cleared first so another call cannot show the same ad again without a
            // new preload.
            isLoadedInterAds = false;
            L.d(TAG, "show InterstitialAd");
            final Dialog dialog = new Dialog(context, R.style.InterTheme);
            dialog.setContentView(R.layout.dialog_home_ads_inters);
            ImageView imgFeature = (ImageView) dialog.findViewById(R.id.img_feature);
            imgFeature.setImageBitmap(intersBmFeature);
            ImageView imgIcon = (ImageView) dialog.findViewById(R.id.img_icon);
            imgIcon.setImageBitmap(intersBmIcon);
            ((TextView) dialog.findViewById(R.id.tv_title)).setText(interAds.title);
            ((TextView) dialog.findViewById(R.id.tv_desc)).setText(interAds.desc);
            ((TextView) dialog.findViewById(R.id.tv_short_desc)).setText(interAds.shortDesc);
            // The rating text is set only when non-empty; otherwise the layout's own text stays.
            if (!StringUtil.isEmpty(interAds.nRate)) {
                ((TextView) dialog.findViewById(R.id.tv_nRate)).setText(interAds.nRate);
            }
            FloatingActionButton fab = (FloatingActionButton) dialog.findViewById(R.id.fab);
            Button btnYes = (Button) dialog.findViewById(R.id.btn_yes);
            btnYes.setText(interAds.actionTitle);
            // Shared by the yes button and the FAB. It opens the app's page through
            // checkAppAndShow with the caller's source, then dismisses the dialog and reports the
            // click.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AndroidUtils.checkAppAndShow(context, interAds.pid, source);
                    dialog.dismiss();
                    callBack.onClick(interAds.pid);
                }
            };
            btnYes.setOnClickListener(clickListener);
            fab.setOnClickListener(clickListener);
            Button btnNo = (Button) dialog.findViewById(R.id.btn_no);
            btnNo.setText(interAds.noTitle);
            // dismiss() does not fire the OnCancelListener, so onCancel is called here directly. A
            // back-key cancel goes through the listener registered below instead.
            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    callBack.onCancel(interAds.pid);
                }
            });

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    callBack.onCancel(interAds.pid);
                }
            });

            // Resetting the counter restarts the three-open wait. Saving interAdsPosition makes
            // the next search begin after this ad.
            setNTimeOpenAfterShowInterAds(0);
            dialog.show();
            setRecentAdsPosition(interAdsPosition);
            pid = interAds.pid;
        }
        return pid;
    }

    public boolean isLoadedInterAds() {
        return isLoadedInterAds;
    }

    private SharedPreferences getGCMPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * First pass returns the first app, in array order, whose id is above the last returned id and
     * which is not installed, and saves that id. If none qualifies, the second pass wraps around
     * to the first uninstalled app. Example: ids 1, 2, 3 with last id 2 return 3 if it is not
     * installed, else 1. Returns null when the settings are empty or every app is installed.
     */
    public HomeAdsNative getNativeAds(Context context) {
        if (homeAdsSetting == null || homeAdsSetting.nativeAds == null || homeAdsSetting.nativeAds.length <= 0) {
            return null;
        }
        int recentNativeAds = getRecentNativeAdId();
        for (HomeAdsNative app : homeAdsSetting.nativeAds) {
            if (app.id > recentNativeAds && !AndroidUtils.isPackageInstalled(app.pid, context)) {
                setRecentNativeAdId(app.id);
                return app;
            }
        }
        for (HomeAdsNative app : homeAdsSetting.nativeAds) {
            if (!AndroidUtils.isPackageInstalled(app.pid, context)) {
                setRecentNativeAdId(app.id);
                return app;
            }
        }
        return null;
    }

    /**
     * True when the settings are missing, native ads are disabled, or every entry is null or
     * installed. Unlike getNativeAds, it skips null entries.
     */
    public boolean isNothingToShow(Context context) {
        if (homeAdsSetting == null || homeAdsSetting.nativeAds == null || homeAdsSetting.nativeAds.length <= 0) {
            return true;
        }
        if (homeAdsSetting.isEnableNativeAds) {
            for (HomeAdsNative app : homeAdsSetting.nativeAds) {
                if (app != null && !AndroidUtils.isPackageInstalled(app.pid, context)) {
                    return false;
                }
            }
        }
        return true;
    }

    private int getRecentNativeAdId() {
        // The default of -1 means no native ad has been recorded yet, so any non-negative id
        // passes the first pass of getNativeAds.
        return preferences.getInt(PROPERTY_RECENT_OPEN_NATIVE_ADS, -1);
    }

    private void setRecentNativeAdId(int recentOpenCount) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PROPERTY_RECENT_OPEN_NATIVE_ADS, recentOpenCount);
        editor.apply();
    }

    private int getNTimeOpenAfterShowInterAds() {
        return preferences.getInt(PROPERTY_N_TIME_OPEN_AFTER_SHOW_INTER_ADS, 2);
    }

    private void setNTimeOpenAfterShowInterAds(int recentOpenCount) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PROPERTY_N_TIME_OPEN_AFTER_SHOW_INTER_ADS, recentOpenCount);
        editor.apply();
    }

    /**
     * The default of -1 makes the first interstitial search start at position 0.
     */
    private int getRecentAdsPosition() {
        return preferences.getInt(PROPERTY_RECENT_ADS_POSITION, -1);
    }

    private void setRecentAdsPosition(int position) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PROPERTY_RECENT_ADS_POSITION, position);
        editor.apply();
    }

    public boolean isEnableNativeAds() {
        return homeAdsSetting != null && homeAdsSetting.isEnableNativeAds;
    }

    public boolean isEnableInterAds() {
        return homeAdsSetting != null && homeAdsSetting.isEnableInterAds;
    }


    /**
     * Always returns three slots. They are filled first with uninstalled apps in APP_DATA order,
     * then topped up with installed ones. Example: if only one of the seven entries is
     * uninstalled, slot 0 holds it and slots 1 and 2 hold the first two installed entries. Slots
     * stay null only if APP_DATA has fewer than three entries.
     */
    public static RcmApp[] getListAppDrawer(Context context) {
        Gson gson = new Gson();
        Type collectionType = new TypeToken<ArrayList<RcmApp>>() {
        }.getType();
        ArrayList<RcmApp> listAll = gson.fromJson(APP_DATA, collectionType);
        RcmApp[] apps = new RcmApp[3];
        int index = 0;
        // Get app not installed
        for (RcmApp app : listAll) {
            if (!AndroidUtils.isPackageInstalled(app.pid, context)) {
                apps[index++] = app;
                if (index == 3) {
                    break;
                }
            }
        }
        if (index < 3) {
            // Get app installed
            for (RcmApp app : listAll) {
                if (AndroidUtils.isPackageInstalled(app.pid, context)) {
                    apps[index++] = app;
                    if (index == 3) {
                        break;
                    }
                }
            }
        }
        return apps;
    }

    /**
     * Both methods receive the pid of the interstitial that was shown.
     */
    public interface AdCallBack {
        void onClick(String packageName);

        void onCancel(String packageName);
    }
}
