/*
 * Base activity that loads and shows Facebook and AdMob ads from Firebase Remote Config values
 * read in the configns:firebase namespace. The ads_cat value picks the network: "fb" in any case
 * uses Facebook, anything else uses AdMob, and the Facebook listener classes fall back to the
 * AdMob loaders on load errors other than code 1000. Interstitials are rate-limited by
 * time_delay_sec against the last view time kept in AppPrefs, which the display callbacks stamp
 * before asking for the next ad. Pro mode stops loadInterstitial, loadBanner and loadNativeAd from
 * requesting anything.
 */
package com.obsalio.bbclearningenglish.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAdsManager;
import com.facebook.ads.NativeAd;
import com.facebook.ads.CacheFlag;
import com.google.android.gms.ads.AdRequest;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.obsalio.bbclearningenglish.Analytics;
import com.obsalio.bbclearningenglish.R;
import com.obsalio.bbclearningenglish.prefs.AppPrefs;
import com.obsalio.bbclearningenglish.utils.StringUtils;

import java.util.EnumSet;

public class AdsActivity extends AppCompatActivity {
    /**
     * Assigned in onCreate, and every loader and showInterstitial read their flags, ids and limits
     * from it, so none of them may run before onCreate.
     */
    public FirebaseRemoteConfig remoteConfig;
    /**
     * Holds pro mode and the last interstitial view time; only the banner methods assign it when
     * it is null, so the interstitial and native methods need it assigned before they run.
     */
    protected AppPrefs adState;
    /**
     * Replaced by each loadNativeAd call that passes its checks; an early return keeps the
     * previous manager.
     */
    public NativeAdsManager nativeAd;
    private AdView fbBannerAd;
    private InterstitialAd fbInterstitialAd;
    private com.google.android.gms.ads.InterstitialAd adMobInterstitial;
    /**
     * Created by the first loadAdMobBanner call and reused by later ones.
     */
    private com.google.android.gms.ads.AdView adMobBanner = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        remoteConfig = FirebaseRemoteConfig.getInstance();
    }

    public final void loadInterstitial() {
        // Nothing is requested when inters_enable is false or the user is in pro mode.
        boolean enable = remoteConfig.getBoolean("inters_enable", "configns:firebase");
        if (!enable || adState.isProMode()) {
            return;
        }

        String adCat = remoteConfig.getString("ads_cat", "configns:firebase");
        if (adCat.equalsIgnoreCase("fb")) {
            // Cooldown in milliseconds: with time_delay_sec 60 the limit is 60000, so a view
            // stamped 45000 ms ago returns here without loading.
            long timeDelay = remoteConfig.getLong("time_delay_sec", "configns:firebase") * 1000L;
            if (System.currentTimeMillis() - adState.getTimeViewBefore() < timeDelay) {
                return;
            }
            String fbInterId = remoteConfig.getString("fb_inter", "configns:firebase");
            if (StringUtils.isBlank(fbInterId)) {
                return;
            }

            String[] arrayFbIds = getResources().getStringArray(R.array.device_fb);
            for (String id : arrayFbIds) {
                AdSettings.addTestDevice(id);
            }

            fbInterstitialAd = new InterstitialAd(this, fbInterId);
            // The listener switches to loadAdMobInterstitial on errors and, after a display,
            // stamps the view time and calls loadInterstitial again.
            fbInterstitialAd.setAdListener(new InterstitialAdListener(this));

            // Any exception here is logged, including the IllegalStateException thrown while the
            // ad is displayed. The load event below is still sent.
            try {
                EnumSet<CacheFlag> mediaCacheFlag = EnumSet.of(CacheFlag.NONE);
                fbInterstitialAd.loadAd(mediaCacheFlag);
            } catch (Exception e) {
                Analytics.logException(e);
            }

            Analytics.sendEvent("fb_ads_inter_load", "fb_ads_inter_load", "fb_ads_inter_load");
        } else {
            // Any other ads_cat goes to AdMob without the cooldown check here; showInterstitial
            // applies the cooldown before anything is shown.
            loadAdMobInterstitial();
        }
    }

    public final void showInterstitial() {
        long timeBefore = 0L;
        try {
            // If reading the saved time throws, timeBefore stays 0, so the elapsed time equals the
            // current epoch time and the cooldown check lets the ad through.
            timeBefore = adState.getTimeViewBefore();
        } catch (Exception ignored) {
        }

        long timeDelay = remoteConfig.getLong("time_delay_sec", "configns:firebase") * 1000L;
        if (System.currentTimeMillis() - timeBefore < timeDelay) {
            return;
        }

        // Facebook wins when both networks hold a loaded ad; when neither does, a load is started
        // and nothing appears on this call, so the ad can only show on a later call.
        if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
            // Showing clears the loaded state, so a second call cannot show the same Facebook ad
            // again.
            fbInterstitialAd.show();
        } else if (adMobInterstitial != null && adMobInterstitial.isLoaded()) {
            adMobInterstitial.show();
        } else {
            loadInterstitial();
        }
    }

    /**
     * Builds a fresh AdMob interstitial on every call, replacing the one in adMobInterstitial, and
     * starts its load; callers are loadInterstitial and the Facebook interstitial listener's error
     * fallback. A blank admob_inter id keeps the previous instance, and any setup exception is
     * printed instead of thrown.
     */
    void loadAdMobInterstitial() {
        String interId = remoteConfig.getString("admob_inter", "configns:firebase");
        if (StringUtils.isBlank(interId)) {
            return;
        }
        try {
            adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
            adMobInterstitial.setAdUnitId(interId);
            AdRequest.Builder builder = new AdRequest.Builder();
            // Every id in R.array.device_admob, plus the fixed id below, is added to the request
            // through addTestDevice.
            String[] arrayTestDevices = getResources().getStringArray(R.array.device_admob);
            for (String device : arrayTestDevices) {
                builder.addTestDevice(device);
            }
            builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
            AdRequest adRequest = builder.build();
            adMobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public final void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public final void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public final void onAdOpened() {
                    super.onAdOpened();
                    // The stamp comes before loadInterstitial, so with ads_cat fb and a positive
                    // time_delay_sec that call returns at its cooldown check; with any other
                    // ads_cat it builds the next AdMob interstitial.
                    adState.setTimeViewBefore(System.currentTimeMillis());
                    loadInterstitial();
                }
            });
            adMobInterstitial.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected final void loadBanner(final FrameLayout bannerView) {
        // bannerOff holds the banner_enable flag, so the container is hidden and nothing loads
        // when that flag is false or pro mode is on.
        boolean bannerOff = remoteConfig.getBoolean("banner_enable", "configns:firebase");
        if (!bannerOff || adState.isProMode()) {
            bannerView.setVisibility(View.GONE);
            return;
        }

        // Made visible before any ad loads; both networks' listeners hide it again when a load
        // fails.
        bannerView.setVisibility(View.VISIBLE);

        String adCat = remoteConfig.getString("ads_cat", "configns:firebase");
        if (adCat.equalsIgnoreCase("fb")) {

            if (adState == null) adState = AppPrefs.getInstance(this);

            String bannerFbId = remoteConfig.getString("fb_banner", "configns:firebase");
            if (StringUtils.isBlank(bannerFbId)) {
                return;
            }

            String[] arrayFbIds = getResources().getStringArray(R.array.device_fb);
            for (String id : arrayFbIds) {
                AdSettings.addTestDevice(id);
            }

            fbBannerAd = new AdView(this, bannerFbId, AdSize.BANNER_HEIGHT_50);
            ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // The Facebook view goes into the container before loading; on failure
            // BannerAdListener hides the container and may load an AdMob banner into the same
            // container.
            bannerView.addView(fbBannerAd, params);
            fbBannerAd.setAdListener(new BannerAdListener(this, bannerView));

            fbBannerAd.loadAd();
        } else {
            loadAdMobBanner(bannerView);
        }
    }

    /**
     * Loads a SMART_BANNER AdMob ad into bannerView, reached from loadBanner when ads_cat is not
     * fb and from BannerAdListener as the Facebook fallback. It has no pro-mode or banner_enable
     * check of its own; both callers check pro mode before calling it.
     */
    void loadAdMobBanner(final FrameLayout bannerView) {
        AdRequest.Builder builder = new AdRequest.Builder();
        String[] arrayTestDevices = getResources().getStringArray(R.array.device_admob);
        for (String device : arrayTestDevices) {
            builder.addTestDevice(device);
        }
        builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        AdRequest adRequest = builder.build();

        // The AdView is added to a container only when it is created; later calls reuse the
        // existing view and its place in the layout.
        if (adMobBanner == null) {
            adMobBanner = new com.google.android.gms.ads.AdView(this);
            ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            bannerView.addView(adMobBanner, params);
        }

        if (adState == null) adState = AppPrefs.getInstance(this);

        String adUnitId = remoteConfig.getString("admob_banner", "configns:firebase");
        if (StringUtils.isBlank(adUnitId)) {
            return;
        }
        try {
            // The Mobile Ads SDK allows an AdView's ad unit id to be set only once, so a reused
            // view keeps its first id even if admob_banner later changes.
            if (StringUtils.isBlank(adMobBanner.getAdUnitId())) {
                adMobBanner.setAdUnitId(adUnitId);
            }
            adMobBanner.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
            adMobBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public final void onAdFailedToLoad(int errorCode) {
                    bannerView.setVisibility(View.GONE);
                }

                @Override
                public final void onAdLoaded() {
                    // Pro mode is read again when the ad arrives, so a banner that finishes
                    // loading after the user went pro is not made visible here.
                    if (!adState.isProMode()) {
                        bannerView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public final void onAdOpened() {
                    super.onAdOpened();
                }
            });
            adMobBanner.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected final void loadNativeAd() {
        if (adState.isProMode()) {
            return;
        }

        String fbNativeId = remoteConfig.getString("fb_native", "configns:firebase");
        // native_items is narrowed to int; a count of zero or less, or a blank fb_native id, skips
        // loading.
        int numberItem = (int) remoteConfig.getLong("native_items", "configns:firebase");

        if (numberItem <= 0 || StringUtils.isBlank(fbNativeId)) {
            return;
        }

        nativeAd = new NativeAdsManager(this, fbNativeId, numberItem);
        nativeAd.setListener(new NativeAdsManager.Listener() {
            @Override
            public final void onAdsLoaded() {
                // Announces the loaded native ads with an ADS_UPDATED broadcast; the ads
                // themselves stay in nativeAd.
                sendBroadcast(new Intent("ADS_UPDATED"));
            }
        });
        EnumSet<NativeAd.MediaCacheFlag> mediaCacheFlag = EnumSet.of(NativeAd.MediaCacheFlag.NONE);
        nativeAd.loadAds(mediaCacheFlag);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The AdMob banner is paused and resumed with the activity; only the AdMob banner gets
        // these calls.
        if (adMobBanner != null) adMobBanner.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adMobBanner != null) adMobBanner.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the Facebook banner, AdMob banner and Facebook interstitial created by the
        // loaders, each only if it was built.
        if (fbBannerAd != null) fbBannerAd.destroy();
        if (adMobBanner != null) adMobBanner.destroy();
        if (fbInterstitialAd != null) fbInterstitialAd.destroy();
    }
}
