/*
 * Gives activities banner, interstitial and rewarded video ads from Facebook Audience Network or
 * AdMob, with AdsManager supplying unit ids and the rule for when an interstitial may show.
 * Subclasses must set settingPrefs, and adsManager for the interstitial loader, before these
 * methods run. For interstitials, checkToLoadInterstitialAds picks a network,
 * checkToShowInterstitialAds shows whichever ad has loaded, and each displayed ad starts loading
 * the next one. Banners and rewarded videos try Facebook first and fall back to AdMob on certain
 * errors. Pro-version users get no interstitials, and their banner container is never made
 * visible.
 */
package com.obsalio.bbclearningenglish.activity;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.obsalio.bbclearningenglish.AnalyticsSender;
import com.obsalio.bbclearningenglish.R;
import com.obsalio.bbclearningenglish.interfaces.SimpleCallback;
import com.obsalio.bbclearningenglish.manager.AdsManager;
import com.obsalio.bbclearningenglish.prefs.SettingPrefs;
import com.obsalio.bbclearningenglish.utils.L;

public class BaseActivity extends AppCompatActivity {

    /**
     * Checked for null everywhere except checkToLoadInterstitialAds, which dereferences it
     * directly.
     */
    protected AdsManager adsManager;
    /**
     * Created once by loadBannerAdmob and then reused; it is the only view paused and resumed with
     * the activity.
     */
    private com.google.android.gms.ads.AdView adView = null;
    /**
     * Replaced on every call to loadBannerFacebook.
     */
    private com.facebook.ads.AdView adViewFB;
    /**
     * Replaced on every AdMob interstitial load, so a previously loaded but unshown AdMob ad is
     * dropped.
     */
    private InterstitialAd interstitialAd;
    private com.facebook.ads.InterstitialAd interstitialAdFB;

    /**
     * Dereferenced without a null check before any ad decision.
     */
    protected SettingPrefs settingPrefs;

    /**
     * A category id of 1 loads through Facebook and any other value through AdMob; pro users load
     * nothing. The ad listeners call this again after each display so that a fresh ad is being
     * fetched.
     */
    public void checkToLoadInterstitialAds() {
        if (!settingPrefs.isProVersion()) {
            if (adsManager.getAdsCatId() == 1) {
                loadInterstitialAdsFB();
            } else {
                loadInterstitialAdmob();
            }
        }
    }

    private void loadInterstitialAdmob() {
        // Starts from the default literal id and takes the manager's id unless it is null or
        // empty; an exception from the manager is reported and the default is kept.
        String interstitialId = "YOUR_ADMOB_INTERSTITIAL_ID";
        try {
            if (adsManager != null) {
                interstitialId = adsManager.getIntersId();
                if (interstitialId == null || interstitialId.length() <= 0)
                    interstitialId = "YOUR_ADMOB_INTERSTITIAL_ID";
            }
        } catch (Exception e) {
            AnalyticsSender.onException(e);
        }

        L.i("InterstitialAds", "Loading with id= " + interstitialId);
        try {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(interstitialId);
            final AdRequest.Builder builder = new AdRequest.Builder();
            // Every id in the device_admob resource array, plus one fixed id, is registered as a
            // test device on this request.
            final String deviceAdmob[] = getResources().getStringArray(R.array.device_admob);
            for (String id : deviceAdmob) {
                builder.addTestDevice(id);
            }
            AdRequest request = builder
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .build();
            L.i("InterstitialAds", "Starting load ads...");

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    L.i("InterstitialAds", "Ad failed to load");
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    L.i("InterstitialAds", "Ad loaded");
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    L.i("InterstitialAds", "Ad opened");
                    if (adsManager != null)
                        adsManager.onShowedInterstitialAd();
                    checkToLoadInterstitialAds();
                }
            });
            interstitialAd.loadAd(request);
        } catch (Exception e) {
            // Failures while building or loading are only printed, unlike the id lookup errors
            // above, which go to crash reporting.
            e.printStackTrace();
        }
    }

    private void loadInterstitialAdsFB() {
        String interstitialId = "YOUR_FB_INTERSTITIAL_ID";
        try {
            if (adsManager != null) {
                interstitialId = adsManager.getIntersFbId();
                if (interstitialId == null || interstitialId.length() <= 0)
                    interstitialId = "YOUR_FB_INTERSTITIAL_ID";
            }
        } catch (Exception e) {
            AnalyticsSender.onException(e);
        }
        // Facebook test devices are registered through the static AdSettings rather than on a
        // single request.
        final String deviceFB[] = getResources().getStringArray(R.array.device_fb);
        for (String id : deviceFB) {
            AdSettings.addTestDevice(id);
        }

        L.i("InterstitialAds Facebook", "Loading with id= " + interstitialId);
        // A new Facebook interstitial replaces the field on each call, so the show check only sees
        // the most recent one.
        interstitialAdFB = new com.facebook.ads.InterstitialAd(this, interstitialId);
        interstitialAdFB.setAdListener(new AbstractAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                super.onError(ad, adError);
                L.i("InterstitialAds Facebook", "Ad failed to load, error code=" + adError.getErrorCode());
                // fall back to AdMob unless the failure was a network error
                if (adError.getErrorCode() != 1000) {
                    loadInterstitialAdmob();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                super.onAdLoaded(ad);
                L.i("InterstitialAds Facebook", "Ad loaded");
                AnalyticsSender.track("fb_ads_inter_loaded", "fb_ads_inter_loaded", "fb_ads_inter_loaded");
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                AnalyticsSender.track("fb_ads_inter_displayed", "fb_ads_inter_displayed", "fb_ads_inter_displayed");
                super.onInterstitialDisplayed(ad);
                L.i("InterstitialAds Facebook", "Ad displayed");
                if (adsManager != null)
                    adsManager.onShowedInterstitialAd();
                checkToLoadInterstitialAds();
            }

            @Override
            public void onAdClicked(Ad ad) {
                super.onAdClicked(ad);
            }
        });

        // Tracked before loadAd is called, so the event counts load attempts even when loadAd
        // throws.
        AnalyticsSender.track("fb_ads_inter_load", "fb_ads_inter_load", "fb_ads_inter_load");
        try {
            interstitialAdFB.loadAd();
        } catch (Exception e) {
            AnalyticsSender.onException(e);
        }
    }

    /**
     * Shows only when the user is not pro and the manager approves. A loaded Facebook ad takes
     * priority over a loaded AdMob one. When neither has loaded, a new load starts and nothing is
     * shown on this call. For example, an unloaded Facebook ad plus a loaded AdMob ad results in
     * the AdMob ad being shown.
     */
    public void checkToShowInterstitialAds() {
        if (!settingPrefs.isProVersion()) {
            if (adsManager != null && adsManager.checkToShowInterstitialAd()) {
                if (interstitialAdFB != null && interstitialAdFB.isAdLoaded())
                    interstitialAdFB.show();
                else if (interstitialAd != null && interstitialAd.isLoaded())
                    interstitialAd.show();
                else
                    checkToLoadInterstitialAds();
            }
        }
    }

    protected final void loadBannerAdmob(final LinearLayout bannerContainer) {
        // Uses the same id fallback as the interstitial loaders.
        String bannerId = "YOUR_ADMOB_BANNER_ID";
        try {
            if (adsManager != null) {
                bannerId = adsManager.getBannerAdsId();
                if (bannerId == null || bannerId.length() <= 0)
                    bannerId = "YOUR_ADMOB_BANNER_ID";
            }
        } catch (Exception e) {
            AnalyticsSender.onException(e);
        }
        AdRequest.Builder builder = new AdRequest.Builder();
        final String deviceAdmob[] = getResources().getStringArray(R.array.device_admob);
        for (String id : deviceAdmob) {
            builder.addTestDevice(id);
        }

        AdRequest adRequest = builder
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();

        // The AdView is built and added to the container only the first time, so later calls keep
        // the unit id and size from the first call and only send a new request.
        if (adView == null) {
            adView = new com.google.android.gms.ads.AdView(this);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bannerContainer.addView(adView, layoutParams);
            adView.setAdUnitId(bannerId);
            adView.setAdSize(AdSize.SMART_BANNER);
        }

        adView.setBackgroundResource(R.color.ads_background);
        adView.setVisibility(View.VISIBLE);
        // Each call replaces the listener. A failed load hides the whole container, and a
        // successful load shows it only for non-pro users.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                bannerContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (!settingPrefs.isProVersion())
                    bannerContainer.setVisibility(View.VISIBLE);
            }
        });

        adView.loadAd(adRequest);
    }

    /**
     * Unlike the AdMob banner, a new Facebook AdView with a 50-dp-high size is created and added
     * to the container on every call.
     */
    protected final void loadBannerFacebook(final LinearLayout bannerContainer) {
        final String deviceFB[] = getResources().getStringArray(R.array.device_fb);
        for (String id : deviceFB) {
            AdSettings.addTestDevice(id);
        }

        String bannerFacebook = "YOUR_FB_BANNER_ID";
        try {
            if (adsManager != null) {
                bannerFacebook = adsManager.getBannerFbAdsId();
                if (bannerFacebook == null || bannerFacebook.length() <= 0)
                    bannerFacebook = "YOUR_FB_BANNER_ID";
            }
        } catch (Exception e) {
            AnalyticsSender.onException(e);
        }
        adViewFB = new com.facebook.ads.AdView(BaseActivity.this, bannerFacebook, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bannerContainer.addView(adViewFB, layoutParams);
        adViewFB.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                try {
                    int errorCode = adError.getErrorCode();
                    L.i("My Facebook Ads", "Ads Failed to Load with code = " + errorCode);
                    // Only a no-fill error hides the container, removes the Facebook view and
                    // loads an AdMob banner into the same container; any other error code leaves
                    // the Facebook view in place. Exceptions here are reported rather than allowed
                    // to escape the callback.
                    if (errorCode == AdError.NO_FILL_ERROR_CODE) {
                        bannerContainer.setVisibility(View.GONE);
                        bannerContainer.removeView(adViewFB);
                        loadBannerAdmob(bannerContainer);
                    }
                } catch (Exception e) {
                    AnalyticsSender.onException(e);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                L.i("My Facebook Ads", "Ads loaded");
                // The container becomes visible only after a load succeeds, and never for pro
                // users.
                if (!settingPrefs.isProVersion())
                    bannerContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        adViewFB.loadAd();
    }

    /**
     * Loads a Facebook rewarded video and shows it as soon as it loads, with no pro-version check.
     * Any load error switches to the AdMob rewarded video with the same callback. The callback
     * runs when the Facebook video completes, or when AdMob grants the reward, and is skipped if
     * null.
     */
    protected final void showRewardVideoFacebook(final SimpleCallback callback) {
        String videoId = "YOUR_FB_REWARD_ID";
        try {
            if (adsManager != null) {
                videoId = adsManager.getRewardAdsFbId();
                if (videoId == null || videoId.length() <= 0)
                    videoId = "YOUR_FB_REWARD_ID";
            }
        } catch (Exception e) {
            AnalyticsSender.onException(e);
        }

        // Only this one fixed id is registered here; the device_fb array is not used for rewarded
        // videos.
        AdSettings.addTestDevice("8ea6c250c6ced8829345c6435d8356ce");

        final RewardedVideoAd rewardedVideoAd = new RewardedVideoAd(this, videoId);

        rewardedVideoAd.setAdListener(new RewardedVideoAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                L.e("RewardVideoAds", "onError: " + adError.getErrorMessage());
                showRewardVideoAdmob(callback);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                L.i("RewardVideoAds", "onAdLoaded");
                rewardedVideoAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                L.i("RewardVideoAds", "onAdClicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                L.i("RewardVideoAds", "onLoggingImpression");
            }

            @Override
            public void onRewardedVideoCompleted() {
                L.i("RewardVideoAds", "onRewardedVideoCompleted");
                if (callback != null)
                    callback.onCallback();
            }

            @Override
            public void onRewardedVideoClosed() {
                L.i("RewardVideoAds", "onRewardedVideoClosed");
            }
        });

        rewardedVideoAd.loadAd();
    }

    /**
     * Reached only from the Facebook error path. It uses the shared rewarded instance from
     * MobileAds and sets a new listener each time, so only the most recent callback can fire.
     */
    private void showRewardVideoAdmob(final SimpleCallback callback) {
        String videoId = "YOUR_ADMOB_REWARD_ID";
        try {
            if (adsManager != null) {
                videoId = adsManager.getRewardAdsId();
                if (videoId == null || videoId.length() <= 0)
                    videoId = "YOUR_ADMOB_REWARD_ID";
            }
        } catch (Exception e) {
            AnalyticsSender.onException(e);
        }

        final com.google.android.gms.ads.reward.RewardedVideoAd rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(new com.google.android.gms.ads.reward.RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                L.i("RewardVideoAdmob", "onRewardedVideoAdLoaded");
                rewardedVideoAd.show();
            }

            @Override
            public void onRewardedVideoAdOpened() {
                L.i("RewardVideoAdmob", "onRewardedVideoAdOpened");
            }

            @Override
            public void onRewardedVideoStarted() {
                L.i("RewardVideoAdmob", "onRewardedVideoStarted");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                L.i("RewardVideoAdmob", "onRewardedVideoAdClosed");
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                L.i("RewardVideoAdmob", "onRewarded:" + rewardItem.getType());
                if (callback != null)
                    callback.onCallback();
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                L.i("RewardVideoAdmob", "onRewardedVideoAdLeftApplication");
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                L.e("RewardVideoAdmob", "onRewardedVideoAdFailedToLoad");
            }
        });

        // The unit id is passed at load time rather than set on the instance, and one fixed test
        // device is attached to the request.
        rewardedVideoAd.loadAd(videoId, new AdRequest.Builder()
                .addTestDevice("4B367145D2261CE4978A12C89038EF7A")
                .build());

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null)
            adView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null)
            adView.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adViewFB != null)
            adViewFB.destroy();
        if (adView != null)
            adView.destroy();
        if (interstitialAdFB != null)
            interstitialAdFB.destroy();
    }
}
