/*
 * Reads and writes the app's settings in the "AppPrefs" preferences file, each under its own key,
 * and returns a default when a key is absent. Every setter goes through put, which picks the typed
 * editor method from the value's runtime type and commits synchronously. Pro status combines a
 * purchase flag with an expiry time in epoch milliseconds. The swipe-guide flag is kept in
 * SongCache's preferences file instead. The lyric folder is derived from the cache directory and
 * is never stored.
 */
package com.obsalio.bbclearningenglish.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.google.gson.Gson;
import com.obsalio.bbclearningenglish.cache.SongCache;
import com.obsalio.bbclearningenglish.model.Dictionary;

import java.io.File;

/**
 * The app's settings and state, one stored value per setting. The Context is only used when a value
 * is read or written, so a Service may ask for it from its constructor.
 */
public final class AppPrefs {
    private final Context context;

    private AppPrefs(Context context) {
        this.context = context;
    }

    /**
     * A new object is returned on every call, so instances hold no state beyond the Context and
     * all of them see the same stored values.
     */
    public static AppPrefs getInstance(Context context) {
        return new AppPrefs(context);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
    }

    private void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        // Boolean, Integer and Long get their own editor methods. Any other value is cast to
        // String, so passing a different type throws ClassCastException.
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Long) editor.putLong(key, (Long) value);
        else editor.putString(key, (String) value);
        // commit blocks until the write finishes, so a read straight after a setter sees the new
        // value.
        editor.commit();
    }

    /** Pro: the ads purchase is owned, or pro time earned by a reward or a share is still running. */
    public boolean isProMode() {
        // The default of 0 means no earned time, since the current time is always past it. For
        // example, setProTime(now + 86,400,000) gives one day of pro.
        return hasPurchasedAds() || System.currentTimeMillis() < prefs().getLong("pro_time", 0);
    }

    public boolean hasPurchasedAds() {
        return prefs().getBoolean("ads_purchased", false);
    }

    public void setAdsPurchased(boolean purchased) {
        put("ads_purchased", purchased);
    }

    public void setProTime(long untilMillis) {
        put("pro_time", untilMillis);
    }

    public long getTimeViewBefore() {
        return prefs().getLong("time_view_before", 0);
    }

    public void setTimeViewBefore(long time) {
        put("time_view_before", time);
    }

    /** The "what's new" dialog is due when it was not dismissed for this version yet. */
    public boolean isShowDialogNew(int versionCode) {
        // With nothing stored the value is 0, so version 5 shows the dialog. After
        // dismissDialogNew(5), 5 < 5 is false until a higher versionCode arrives.
        return prefs().getInt("dialog_new_version", 0) < versionCode;
    }

    public void dismissDialogNew(int versionCode) {
        put("dialog_new_version", versionCode);
    }

    public int getLevelSelect() {
        return prefs().getInt("level_select", 0);
    }

    public void setLevelSelect(int level) {
        put("level_select", level);
    }

    public String getHourStats() {
        return prefs().getString("hour_stats", "");
    }

    public void setHourStats(String json) {
        put("hour_stats", json);
    }

    public void setPreferredHour(int hour) {
        put("preferred_hour", hour);
    }

    /** The hour of day at which lesson pushes are shown: the preferred hour of use. */
    public int getAlarmTime() {
        // 17 is returned until setPreferredHour stores an hour.
        return prefs().getInt("preferred_hour", 17);
    }

    /** True while the intro is still to be shown. */
    public boolean isViewIntro() {
        return prefs().getBoolean("view_intro", true);
    }

    public void setViewIntro(boolean view) {
        put("view_intro", view);
    }

    public boolean isNotify() {
        return prefs().getBoolean("notify", true);
    }

    public void setNotify(boolean notify) {
        put("notify", notify);
    }

    public boolean isTouchTranslate() {
        return prefs().getBoolean("touch_translate", true);
    }

    public void setTouchTranslate(boolean translate) {
        put("touch_translate", translate);
    }

    public boolean isHeadSetAuto() {
        return prefs().getBoolean("headset_auto", true);
    }

    public void setHeadSetAuto(boolean auto) {
        put("headset_auto", auto);
    }

    /** Index into R.array.list_font_size. */
    public int getFontSize() {
        return prefs().getInt("font_size", 1);
    }

    public void setFontSize(int index) {
        put("font_size", index);
    }

    public Dictionary getDictionary() {
        // The JSON literal is the fallback when nothing is stored, and Gson maps its name and url
        // fields onto Dictionary.
        Dictionary dictionary = new Gson().fromJson(prefs().getString("dictionary",
                "{\"name\":\"English - English\",\"url\":\"https://s2.dict-host.example/dict/en_en/\"}"), Dictionary.class);
        return dictionary;
    }

    public void setDictionary(Dictionary dictionary) {
        put("dictionary", new Gson().toJson(dictionary));
    }

    public String getDownloadLocation() {
        // The default is a folder under the external storage root. It is only a path and is not
        // created here.
        return prefs().getString("download_location",
                new File(Environment.getExternalStorageDirectory(), "BBCLearningEnglish").getAbsolutePath());
    }

    public void setDownloadLocation(String path) {
        put("download_location", path);
    }

    /** The document tree chosen for downloads, or "" for the plain folder. */
    public String getDownloadLocationUri() {
        return prefs().getString("download_location_uri", "");
    }

    public void setDownloadLocationUri(String uri) {
        put("download_location_uri", uri);
    }

    public String getLyricFolder() {
        // This path is rebuilt on every call from the app's cache directory, so files there may be
        // cleared by the system.
        return new File(context.getCacheDir(), "lyric").getAbsolutePath();
    }

    public boolean isSleepTimerEnabled() {
        return prefs().getBoolean("sleep_timer", false);
    }

    public void setSleepTimerEnabled(boolean enabled) {
        put("sleep_timer", enabled);
    }

    public boolean isShowSwipeGuide() {
        return SongCache.getInstance().isShowGuide(context);
    }

    public void disableSwipeGuide() {
        SongCache.getInstance().setShowGuide(context, false);
    }

    public boolean isFollowing(int categoryId) {
        // Each category has its own key, for example "follow_3", and a category counts as followed
        // until it is set otherwise.
        return prefs().getBoolean("follow_" + categoryId, true);
    }

    public void setFollowing(int categoryId, boolean follow) {
        put("follow_" + categoryId, follow);
    }

    public int getPushCount(String pkg) {
        // One counter per package name, starting at 0.
        return prefs().getInt("push_count_" + pkg, 0);
    }

    public void setPushCount(String pkg, int count) {
        put("push_count_" + pkg, count);
    }
}
