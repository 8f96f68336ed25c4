/*
 * On each construction, decides whether to prepare a house ad for another app and, if so, fetches
 * its two images. The constructor raises a stored open counter. Once the counter reaches
 * showEvery, loadInterstitial picks an ad whose app is not installed from Firebase Remote Config
 * JSON, falling back to a built-in list. Two Volley image requests then fill featureBitmap and
 * iconBitmap. getRcmApps works apart from all this, building three recommended apps from a
 * built-in JSON array and putting apps that are not installed first.
 */
package com.obsalio.bbclearningenglish.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.obsalio.bbclearningenglish.model.config.HomeAdsInterstitial;
import com.obsalio.bbclearningenglish.model.config.RcmApp;
import com.obsalio.bbclearningenglish.utils.AppUtils;
import com.obsalio.bbclearningenglish.utils.ImageLoaderHolder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

public final class InterstitialAds {
    /**
     * Parsed only when the remote list_home_ads value parses to null.
     */
    private static String defaultInterstitialsJson = "[{\"id\":1,\"title\":\"Let's Learn English\\nwith VOA\",\"shortDesc\":\"Enjoy 45 English lessons for free\",\"desc\":\"Learn English through daily conversations\\nwith vocabulary, grammar and practice speaking...\",\"imgIcon\":\"http://s1.cdn.example/res/rcm-app/llevoa_icon_2.png\",\"imgFeature\":\"http://s1.cdn.example/res/rcm-app/llevoa_feature_2.png\",\"actionTitle\":\"INSTALL\",\"nRate\":\"(5000+)\",\"noTitle\":\"NO, THANKS\",\"pid\":\"com.obsalio.voaletlearnenglish.englishgrammar.englishspeak\",\"playStore_link\":\"https://play.google.com/store/apps/details?id=com.obsalio.voaletlearnenglish.englishgrammar.englishspeak\"},{\"id\":2,\"title\":\"Learn English Vocabulary by Topics\",\"shortDesc\":\"Best app to learn Vocabulary\",\"desc\":\"Learn English Vocabulary By Topics is the best free application that helps you learn and remember English vocabulary easily.\",\"imgIcon\":\"https://lh3.googleusercontent.com/9l3nvJXhTXpCqAni2Rubhwyl_gchb4b74nAefeuVKI7McfGQME5zxccUnp6OidKxG_Q=w300-rw\",\"imgFeature\":\"http://s1.cdn.example/res/rcm-app/llevoa_feature_2.png\",\"actionTitle\":\"INSTALL\",\"nRate\":\"(1000+)\",\"noTitle\":\"NO, THANKS\",\"pid\":\"com.obsalio.englishflashcards\",\"playStore_link\":\"https://play.google.com/store/apps/details?id=com.obsalio.englishflashcards\"}]";
    private static String rcmAppsJson = "[{\"icon_link\":\"label_pronunciation\",\"name\":\"menu_app_pronunciation_english\",\"pid\":\"com.scdgroup.englishpronunciation\"},{\"icon_link\":\"label_lle_voa\",\"name\":\"menu_app_free_english_course\",\"pid\":\"com.yobimi.voaletlearnenglish.englishgrammar.englishspeak\"},{\"icon_link\":\"label_en_speak\",\"name\":\"menu_app_english_speak_and_vocabulary\",\"pid\":\"com.scdgroup.app.englishspeakvocal\"},{\"icon_link\":\"label_chat\",\"name\":\"menu_app_chat_to_learn_english\",\"pid\":\"com.yobimi.chatenglish\"},{\"icon_link\":\"label_app_flash_card\",\"name\":\"menu_app_flash_card\",\"pid\":\"com.yobimi.englishflashcards\"},{\"icon_link\":\"label_librivox\",\"name\":\"menu_app_librivox\",\"pid\":\"com.scdgroup.app.audio_book_librivox\"},{\"icon_link\":\"label_app_quiz\",\"name\":\"menu_app_quiz\",\"pid\":\"com.yobimi.englishquiz\"}]";
    /**
     * Set true only once both image callbacks hold a non-null bitmap.
     */
    public boolean bitmapsReady = false;
    public HomeAdsInterstitial interstitial;
    /**
     * Index of the chosen ad within the array it was picked from. It is meaningful only when
     * interstitial is non-null.
     */
    public int position;
    public final SharedPreferences prefs;
    private final String prefsName = "HomeAdsManager_PREFSNAME";
    private final String openCountKey = "PROPERTY_N_TIME_OPEN_AFTER_SHOW_INTER_ADS";
    private final String recentPositionKey;
    /**
     * The counter must reach this value before an ad is loaded.
     */
    private final int showEvery = 3;
    public Bitmap featureBitmap = null;
    public Bitmap iconBitmap = null;

    private InterstitialAds(Context c) {
        this.recentPositionKey = "PROPERTY_RECENT_ADS_POSITION";
        this.prefs = c.getSharedPreferences("HomeAdsManager_PREFSNAME", Context.MODE_PRIVATE);
        // The default of 2 makes the very first open give count 3, which reaches showEvery, so an
        // ad is loaded on first run. Each construction stores the raised count.
        int count = this.prefs.getInt("PROPERTY_N_TIME_OPEN_AFTER_SHOW_INTER_ADS", 2) + 1;
        saveOpenCount(count);
        if (count >= this.showEvery && !this.bitmapsReady) {
            this.bitmapsReady = false;
            this.featureBitmap = null;
            this.iconBitmap = null;
            // interstitial stays null when Remote Config disables ads or every candidate app is
            // installed. No images are requested then.
            loadInterstitial(c);
            if (this.interstitial != null) {
                ImageLoader imageLoader = ImageLoaderHolder.getImageLoader(c);
                // Volley's ImageLoader first calls onResponse at once with isImmediate true and,
                // on a cache miss, a null bitmap. The null checks keep bitmapsReady false until
                // real bitmaps arrive.
                imageLoader.get(this.interstitial.imgFeature, new ImageLoader.ImageListener() {
                    @Override
                    public final void onErrorResponse(VolleyError error) {
                        new StringBuilder("Image Load Error: ").append(error.getMessage());
                    }

                    @Override
                    public final void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        InterstitialAds.this.featureBitmap = response.getBitmap();
                        // Each callback tests both fields, so whichever image arrives second sets
                        // the flag to true.
                        InterstitialAds.this.bitmapsReady = (InterstitialAds.this.featureBitmap == null || InterstitialAds.this.iconBitmap == null) ? false : true;
                    }
                });
                imageLoader.get(this.interstitial.imgIcon, new ImageLoader.ImageListener() {
                    @Override
                    public final void onErrorResponse(VolleyError error) {
                        new StringBuilder("Image Load Error: ").append(error.getMessage());
                    }

                    @Override
                    public final void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        InterstitialAds.this.iconBitmap = response.getBitmap();
                        InterstitialAds.this.bitmapsReady = (InterstitialAds.this.featureBitmap == null || InterstitialAds.this.iconBitmap == null) ? false : true;
                    }
                });
            }
        }
    }

    public static InterstitialAds get(Context c) {
        return new InterstitialAds(c);
    }

    private void loadInterstitial(Context context) {
        this.interstitial = null;
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // The flag is checked first, and interstitial was cleared above, so a disabled flag leaves
        // it null.
        if (!remoteConfig.getBoolean("home_ads_enable", "configns:firebase")) {
            return;
        }
        Type typeToken = new com.google.gson.reflect.TypeToken<HomeAdsInterstitial[]>() {
        }.getType();
        GsonBuilder builder = new GsonBuilder();
        builder.disableHtmlEscaping();
        Gson gson = builder.create();
        // Gson returns null for an empty string, so an empty remote value falls back to the
        // default list.
        HomeAdsInterstitial[] ads = gson.fromJson(remoteConfig.getString("list_home_ads", "configns:firebase"), typeToken);
        if (ads == null) {
            ads = gson.fromJson(defaultInterstitialsJson, typeToken);
        }
        if (ads != null && ads.length > 0) {
            // Rotate through the ads, picking the first one whose app is not installed yet
            int i = this.prefs.getInt("PROPERTY_RECENT_ADS_POSITION", -1) + 1;
            for (int offset = 0; offset < ads.length; offset++) {
                // The modulo wraps the search around the array. For example, with last position 1
                // and three ads, i is 2 and the order tried is 2, 0, 1. A stored default of -1
                // starts the search at 0.
                int index = (i + offset) % ads.length;
                HomeAdsInterstitial homeAdsInterstitial = ads[index];
                // If every candidate app is installed, the loop ends without choosing an ad.
                if (!AppUtils.isAppInstalled(homeAdsInterstitial.pid, context)) {
                    this.interstitial = homeAdsInterstitial;
                    this.position = index;
                    return;
                }
            }
        }
    }

    /**
     * apply writes in the background, so the new count may reach disk after this returns.
     */
    public final void saveOpenCount(int count) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putInt("PROPERTY_N_TIME_OPEN_AFTER_SHOW_INTER_ADS", count);
        editor.apply();
    }

    /**
     * Always returns an array of length 3 in list order. With the seven built-in entries every
     * slot is filled, since each app falls into exactly one of the two passes.
     */
    public static RcmApp[] getRcmApps(Context mContext) {
        Gson gson = new Gson();
        Type typeToken = new com.google.gson.reflect.TypeToken<ArrayList<RcmApp>>() {
        }.getType();
        ArrayList<RcmApp> rcmApps = gson.fromJson(rcmAppsJson, typeToken);
        RcmApp[] apps = new RcmApp[3];
        int count = 0;
        // Apps that are not installed come first
        Iterator<RcmApp> it = rcmApps.iterator();
        while (it.hasNext()) {
            RcmApp mApp = it.next();
            if (!AppUtils.isAppInstalled(mApp.pid, mContext)) {
                apps[count] = mApp;
                count++;
                if (count == 3) {
                    break;
                }
            }
        }
        // Fill the remaining slots with installed apps
        if (count < 3) {
            // Second pass, also in list order. For example, if only one app is not installed, it
            // takes slot 0, and the first two installed apps take slots 1 and 2.
            Iterator<RcmApp> it2 = rcmApps.iterator();
            while (it2.hasNext()) {
                RcmApp mApp2 = it2.next();
                if (AppUtils.isAppInstalled(mApp2.pid, mContext)) {
                    apps[count] = mApp2;
                    count++;
                    if (count == 3) {
                        break;
                    }
                }
            }
        }
        return apps;
    }

    public interface InterstitialListener {
        void onDismiss(String pid);

        void onInstall(String pid);
    }
}
