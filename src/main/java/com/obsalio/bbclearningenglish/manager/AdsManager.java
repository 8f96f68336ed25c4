/*
 * A singleton that holds the current AdsSetting and the Context passed most recently. It limits
 * interstitial ads using two values in a private SharedPreferences file: the time the last
 * interstitial was shown and how many were shown that calendar day. Callers ask
 * checkToShowInterstitialAd first and call onShowedInterstitialAd after each show, so the
 * timestamp and the daily count move forward. The ad id getters and getHomeAdsManager read
 * adsSetting directly, so updateSetting must supply a setting before they are used.
 */
package com.obsalio.bbclearningenglish.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.obsalio.bbclearningenglish.model.config.AdsSetting;

import java.util.Calendar;

public class AdsManager {
    public static final int ADS_CAT_ADMOB = 0;
    public static final int ADS_CAT_FB = 1;
    private static final String TAG = AdsManager.class.getSimpleName();
    private final String PREFS_NAME = "AdsManager_PREFSNAME";
    private static final String PROPERTY_LASTOPENADS = "PROPERTY_LASTOPENADS";
    private static final String PROPERTY_NSHOWADS = "PROPERTY_NSHOWADS";

    /**
     * dsecond is compared in seconds, so it is scaled to milliseconds here.
     */
    private static final long MILLIS_FACTOR = 1000L;

    /**
     * Created lazily by getInstance; each later getInstance call replaces its context.
     */
    private static AdsManager instance;
    private Context context;
    private AdsSetting adsSetting;
    private HomeAdsManager homeAdsManager;

    public void updateSetting(AdsSetting adsSetting) {
        this.adsSetting = adsSetting;
    }

    public HomeAdsManager getHomeAdsManager() {
        // Built once from the home ads part of the setting in force at the first call; a later
        // updateSetting does not rebuild it.
        if (homeAdsManager == null) {
            homeAdsManager = HomeAdsManager.getInstance(context, adsSetting.homeAds);
        }
        return homeAdsManager;
    }

    public boolean checkToShowInterstitialAd() {
        // With no setting, or with isEnable set to 0, no interstitial is allowed.
        if (adsSetting == null || adsSetting.isEnable == 0) {
            return false;
        }

        long lastTimeOpen = getLastTimeOpenMillis();
        long curTime = System.currentTimeMillis();
        long different = curTime - lastTimeOpen;
        new StringBuilder("checkToShownterstitialAd: ").append(lastTimeOpen).append("__").append(different)
                .append("__").append(adsSetting.dsecond);
        // Example: with dsecond 60 and a last show 90 s ago, 90000 > 60000 passes, and with
        // timeperday 3 and 2 shows today the result is true. A stored time of 0 means nothing was
        // ever shown, so the gap is skipped. getNtimeToday may also reset the stored count to
        // zero.
        return (lastTimeOpen == 0 || different > adsSetting.dsecond * MILLIS_FACTOR)
                && getNtimeToday() < adsSetting.timeperday;
    }

    public int getAdsCatId() {
        // Only the exact string "fb" selects ADS_CAT_FB; null or any other value falls back to
        // ADS_CAT_ADMOB.
        if (adsSetting != null && adsSetting.adsCat != null && adsSetting.adsCat.equals("fb")) {
            return ADS_CAT_FB;
        }

        return ADS_CAT_ADMOB;
    }
    /**
     * Last time an interstitial ad was shown
     */
    private long getLastTimeOpenMillis() {
        return getGCMPreferences(context).getLong(PROPERTY_LASTOPENADS, 0);
    }

    /**
     * Returns today's show count; if nothing was ever shown or the last show was on an earlier
     * day, it stores 0 and returns 0.
     */
    private int getNtimeToday() {
        long lastTime = getLastTimeOpenMillis();
        int nTime = 0;
        if (lastTime == 0) {
            setNtimeOpen(0);
        } else {
            Calendar curCal = Calendar.getInstance();
            curCal.setTimeInMillis(System.currentTimeMillis());

            Calendar prevCal = Calendar.getInstance();
            prevCal.setTimeInMillis(lastTime);

            if (isSameDay(curCal, prevCal)) {
                nTime = getGCMPreferences(context).getInt(PROPERTY_NSHOWADS, 0);
            } else {
                setNtimeOpen(0);
            }
        }

        return nTime;
    }

    /**
     * Both calendars come from Calendar.getInstance and use the default time zone, so a show at
     * 23:59 and a check at 00:01 fall on different days.
     */
    private boolean isSameDay(Calendar curCal, Calendar prevCal) {
        return curCal.get(Calendar.YEAR) == prevCal.get(Calendar.YEAR) &&
                curCal.get(Calendar.DAY_OF_YEAR) == prevCal.get(Calendar.DAY_OF_YEAR);
    }

    private void setNtimeOpen(int nTime) {
        SharedPreferences.Editor editor = getGCMPreferences(context).edit();
        editor.putInt(PROPERTY_NSHOWADS, nTime);
        editor.commit();
    }
    /**
     * Set last time an interstitial ad was shown
     */
    private void setLastTimeOpenMillis(long timeInMillis) {
        SharedPreferences.Editor editor = getGCMPreferences(context).edit();
        editor.putLong(PROPERTY_LASTOPENADS, timeInMillis);
        editor.commit();
    }

    public void onShowedInterstitialAd() {
        // The old time has to be read before it is overwritten, because it decides whether the
        // daily count continues or starts over.
        long lastTimeOpen = getLastTimeOpenMillis();
        setLastTimeOpenMillis(System.currentTimeMillis());
        if (lastTimeOpen == 0) {
            setNtimeOpen(1);
        } else {
            Calendar curCal = Calendar.getInstance();
            curCal.setTimeInMillis(System.currentTimeMillis());

            Calendar prevCal = Calendar.getInstance();
            prevCal.setTimeInMillis(lastTimeOpen);
            // Example: an earlier show today with a count of 2 makes the count 3; a previous show
            // on another day resets it to 1.
            if (isSameDay(curCal, prevCal)) {
                int ntimeShown = getGCMPreferences(context).getInt(PROPERTY_NSHOWADS, 0);
                setNtimeOpen(ntimeShown + 1);
            } else {
                setNtimeOpen(1);
            }
        }
    }

    public String getBannerAdsId() {
        return adsSetting.bannerId;
    }

    public String getIntersId() {
        return adsSetting.intersId;
    }

    public String getRewardAdsId() {
        return adsSetting.rewardId;
    }

    public int getRewardDay() {
        return adsSetting.rewardDay;
    }

    public String getBannerFbAdsId() {
        return adsSetting.bannerIdFb;
    }
    public String getIntersFbId() {
        return adsSetting.intersIdFb;
    }
    public String getRewardAdsFbId() {
        return adsSetting.rewardIdFb;
    }

    private void setContext(Context context) {
        this.context = context;
    }

    public static AdsManager getInstance(Context context) {
        // The first context is kept; each later call swaps in the new one, so the manager always
        // uses the latest context.
        if (instance == null) {
            instance = new AdsManager(context);
        } else {
            instance.setContext(context);
        }
        return instance;
    }

    /**
     * Every preference read and write goes through this one private file, which holds both the
     * last show time and the daily count.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private AdsManager(Context context) {
        this.context = context;
    }
}
