package com.obsalio.bbclearningenglish.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAd$1;
import com.facebook.ads.NativeAdsManager;
import com.facebook.ads.NativeAdsManager$1;
import com.facebook.ads.internal.b_2;
import com.facebook.ads.internal.r.g;
import com.facebook.ads.NativeAd;
import com.facebook.ads.CacheFlag;
import com.google.android.gms.ads.AdRequest;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.obsalio.bbclearningenglish.Analytics;
import com.obsalio.bbclearningenglish.R;
import com.obsalio.bbclearningenglish.prefs.AppPrefs;
import com.obsalio.bbclearningenglish.utils.StringUtils;

import java.util.EnumSet;

/**
 * Base activity that loads banner, interstitial and native ads. The network and ad unit ids come
 * from Firebase Remote Config. Subclasses must set adState before calling the load methods,
 * because most of them read it before any null check.
 */
public class AdsActivity extends AppCompatActivity {
    public FirebaseRemoteConfig remoteConfig;
    protected AppPrefs adState;
    public NativeAdsManager nativeAd;
    private AdView fbBannerAd;
    private InterstitialAd fbInterstitialAd;
    private com.google.android.gms.ads.InterstitialAd adMobInterstitial;
    private com.google.android.gms.ads.AdView adMobBanner = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // remoteConfig is only assigned here, so no load method may run before onCreate.
        remoteConfig = FirebaseRemoteConfig.getInstance();
    }

    /**
     * Loads the next interstitial from Facebook when ads_cat is "fb" (any case), otherwise from
     * AdMob. Does nothing when inters_enable is false or pro mode is on.
     */
    public final void loadInterstitial() {
        boolean enable = remoteConfig.getBoolean("inters_enable", "configns:firebase");
        if (!enable || adState.isProMode()) {
            return;
        }

        String adCat = remoteConfig.getString("ads_cat", "configns:firebase");
        if (adCat.equalsIgnoreCase("fb")) {
            // The remote value is in seconds. For example, 30 becomes 30000 ms, and a load 10 s
            // after the last recorded view (10000 < 30000) is skipped.
            long timeDelay = remoteConfig.getLong("time_delay_sec", "configns:firebase") * 1000L;
            if (System.currentTimeMillis() - adState.getTimeViewBefore() < timeDelay) {
                return;
            }
            String fbInterId = remoteConfig.getString("fb_inter", "configns:firebase");
            if (StringUtils.isBlank(fbInterId)) {
                return;
            }

            // Every id in R.array.device_fb is passed to AdSettings before the ad object is built.
            String[] arrayFbIds = getResources().getStringArray(R.array.device_fb);
            for (String id : arrayFbIds) {
                AdSettings.a(id);
            }

            fbInterstitialAd = new InterstitialAd(this, fbInterId);
            // The listener is attached before the load below, so load errors reach it and can
            // trigger the AdMob fallback.
            fbInterstitialAd.g = new InterstitialAdListener(this);

            // Any exception here is logged, including the IllegalStateException thrown when f_3 is
            // set. The load event below is still sent.
            try {
                InterstitialAd fb = fbInterstitialAd;
                EnumSet<CacheFlag> mediaCacheFlag = EnumSet.of(CacheFlag.NONE);

                fb.e = false;
                if (fb.f_3) {
                    throw new IllegalStateException("InterstitialAd cannot be loaded while being displayed. Make sure your adapter calls adapterListener.onInterstitialDismissed().");
                }
                // A previous loader is released with a(false) and dropped before the new one
                // replaces it.
                if (fb.d_3 != null) {
                    fb.d_3.a(false);
                    fb.d_3 = null;
                }
                DisplayMetrics dm = fb.b.getResources().getDisplayMetrics();
                fb.d_3 = new com.facebook.ads.internal.a_2(fb.b,
                        fb.c,
                        com.facebook.ads.internal.r.i.a(dm),
                        com.facebook.ads.internal.r.b.INTERSTITIAL,
                        g.INTERSTITIAL,
                        InterstitialAd.a,
                        true,
                        mediaCacheFlag);
                fb.d_3.a(new InterstitialAd$1(fb));
                fb.d_3.b();
            } catch (Exception e) {
                Analytics.logException(e);
            }

            Analytics.sendEvent("fb_ads_inter_load", "fb_ads_inter_load", "fb_ads_inter_load");
        } else {
            loadAdMobInterstitial();
        }
    }

    /**
     * Shows a ready interstitial, Facebook first and then AdMob, or starts a new load if neither
     * is ready. Nothing happens within time_delay_sec of the last recorded view.
     */
    public final void showInterstitial() {
        // If reading the last view time fails, 0 is used, so the delay check below passes.
        long timeBefore = 0L;
        try {
            timeBefore = adState.getTimeViewBefore();
        } catch (Exception ignored) {
        }

        long timeDelay = remoteConfig.getLong("time_delay_sec", "configns:firebase") * 1000L;
        if (System.currentTimeMillis() - timeBefore < timeDelay) {
            return;
        }

        if (fbInterstitialAd != null && fbInterstitialAd.e) {
            InterstitialAd fb = fbInterstitialAd;
            if (fb.e) {
                // f_3 is set and e is cleared after c(), so a second call cannot show the same
                // Facebook ad again.
                fb.d_3.c();
                fb.f_3 = true;
                fb.e = false;
            } else {
                if (fb.g != null) {
                    fb.g.onError(fb, AdError.e);
                }
            }
        } else if (adMobInterstitial != null && adMobInterstitial.a.isLoaded()) {
            adMobInterstitial.a.show();
        } else {
            loadInterstitial();
        }
    }

    /**
     * Builds a new AdMob interstitial on each call, replacing the previous one. Returns early when
     * admob_inter is blank; setup exceptions are only printed.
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
            // through builder.a.
            String[] arrayTestDevices = getResources().getStringArray(R.array.device_admob);
            for (String device : arrayTestDevices) {
                builder.a(device);
            }
            builder.a("B3EEABB8EE11C2BE770B684D95219ECB");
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
                    // Recording the view time starts the time_delay_sec window. loadInterstitial
                    // then loads from whichever network ads_cat selects.
                    adState.setTimeViewBefore(System.currentTimeMillis());
                    loadInterstitial();
                }
            });
            adMobInterstitial.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the container and returns when banner_enable is false or pro mode is on. Otherwise it
     * loads a Facebook banner when ads_cat is "fb", else an AdMob banner.
     */
    protected final void loadBanner(final FrameLayout bannerView) {
        boolean bannerOff = remoteConfig.getBoolean("banner_enable", "configns:firebase");
        if (!bannerOff || adState.isProMode()) {
            bannerView.setVisibility(View.GONE);
            return;
        }

        // Made visible before loading, and error listeners hide it again. If the configured unit
        // id is blank, the container stays visible and empty.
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
                AdSettings.a(id);
            }

            fbBannerAd = new AdView(this, bannerFbId, AdSize.c);
            ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // Each call adds another Facebook AdView to the container.
            bannerView.addView(fbBannerAd, params);
            fbBannerAd.setAdListener(new BannerAdListener(this, bannerView));

            AdView bv = fbBannerAd;
            // If d_3 is already set, the existing loader is reset with e() and loaded again.
            // Otherwise it loads once and d_3 is set, so the next call takes the first branch.
            if (bv.d_3) {
                if (bv.a != null) {
                    com.facebook.ads.internal.a_2 adView = bv.a;
                    adView.e();
                    adView.b();
                }
            } else {
                bv.a.b();
                bv.d_3 = true;
            }
        } else {
            loadAdMobBanner(bannerView);
        }
    }

    /**
     * The AdMob banner view is created and added only once. Later calls reuse it, keep its first
     * ad unit id and only issue a new request.
     */
    void loadAdMobBanner(final FrameLayout bannerView) {
        AdRequest.Builder builder = new AdRequest.Builder();
        String[] arrayTestDevices = getResources().getStringArray(R.array.device_admob);
        for (String device : arrayTestDevices) {
            builder.a(device);
        }
        builder.a("B3EEABB8EE11C2BE770B684D95219ECB");
        AdRequest adRequest = builder.build();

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
            if (StringUtils.isBlank(adMobBanner.getAdUnitId())) {
                adMobBanner.setAdUnitId(adUnitId);
            }
            // Size and listener are set before loadAd, so the first result already updates
            // visibility.
            adMobBanner.setAdSize(com.google.android.gms.ads.AdSize.g);
            adMobBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public final void onAdFailedToLoad(int errorCode) {
                    bannerView.setVisibility(View.GONE);
                }

                @Override
                public final void onAdLoaded() {
                    // Visibility is only turned on outside pro mode; in pro mode it stays as it
                    // was.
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

    /**
     * Requests native_items Facebook native ads for fb_native and sends an "ADS_UPDATED" broadcast
     * when they load. Does nothing in pro mode, with a blank id, or with a count of zero or less.
     */
    protected final void loadNativeAd() {
        if (adState.isProMode()) {
            return;
        }

        String fbNativeId = remoteConfig.getString("fb_native", "configns:firebase");
        // The cast truncates values outside int range.
        int numberItem = (int) remoteConfig.getLong("native_items", "configns:firebase");

        if (numberItem <= 0 || StringUtils.isBlank(fbNativeId)) {
            return;
        }

        nativeAd = new NativeAdsManager(this, fbNativeId, numberItem);
        nativeAd.g = new NativeAdsManager.Listener() {
            @Override
            public final void onAdsLoaded() {
                sendBroadcast(new Intent("ADS_UPDATED"));
            }
        };
        NativeAdsManager nativeAd1 = nativeAd;
        EnumSet<NativeAd.MediaCacheFlag> mediaCacheFlag = EnumSet.of(NativeAd.MediaCacheFlag.NONE);

        int contentCardSize = nativeAd1.d_3;
        // An existing loader is released with b() before a new one is created.
        if (nativeAd1.h != null) {
            nativeAd1.h.b();
        }
        nativeAd1.h = new b_2(nativeAd1.b_3, nativeAd1.c, com.facebook.ads.internal.r.h.NATIVE_UNKNOWN, NativeAdsManager.a, contentCardSize);
        if (nativeAd1.i) {
            nativeAd1.h.a = false;
            nativeAd1.h.b_3.removeCallbacks(nativeAd1.h.c_3);
        }
        nativeAd1.h.d_3 = new NativeAdsManager$1(nativeAd1, mediaCacheFlag);
        nativeAd1.h.a();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The AdMob banner is paused here and resumed in onResume, in step with the activity.
        if (adMobBanner != null) adMobBanner.b();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adMobBanner != null) adMobBanner.a();
    }

    @Override
    protected void onDestroy() {
        // Tears down the Facebook banner, the AdMob banner and the Facebook interstitial loader.
        // Each step is guarded because any of them may never have been created.
        super.onDestroy();
        if (fbBannerAd != null) {
            AdView bv = fbBannerAd;
            if (bv.a != null) {
                bv.a.a(true);
                bv.a = null;
            }
            if (bv.c != null && com.facebook.ads.internal.m.a_2.b(bv.getContext())) {
                bv.c.a();
                bv.b_3.getOverlay().remove(bv.c);
            }
            bv.removeAllViews();
            bv.b_3 = null;
        }
        if (adMobBanner != null) adMobBanner.c();
        if (fbInterstitialAd != null) {
            InterstitialAd fb = fbInterstitialAd;
            if (fb.d_3 != null) {
                fb.d_3.a(true);
                fb.d_3 = null;
            }
        }
    }
}
