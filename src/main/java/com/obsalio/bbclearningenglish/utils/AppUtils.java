/*
 * Stateless helpers that work only from their arguments. They open store pages and share text
 * through intents, check and request the external-storage permissions, and read network state. Two
 * text helpers return the word at a touch point and trim trailing white space.
 */
package com.obsalio.bbclearningenglish.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.obsalio.bbclearningenglish.Analytics;

/**
 * Store pages, sharing, storage permission and connectivity helpers.
 */
public final class AppUtils {

    public static boolean isAppInstalled(String pkg, Context context) {
        try {
            // An unknown package throws NameNotFoundException, which is turned into false.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens the store page of pkg; source tells the analytics where the user came from. */
    public static void openAppPage(Context context, String pkg, String source) {
        Analytics.sendEvent("OpenStore", source, pkg);
        // %3D and %26 are an encoded "=" and "&", so the store receives
        // utm_source=bbc_android&utm_medium=<source> as a single referrer value.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg
                + "&referrer=utm_source%3Dbbc_android%26utm_medium%3D" + source));
        // NEW_TASK lets this start from a Context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void shareSong(Context context, String songName) {
        shareContent(context, songName + " - Check it out in Play Store: https://play.google.com/store/apps/details?id="
                + context.getPackageName() + "&referrer=utm_source%3Dbbc_android%26utm_medium%3Dshare_lesson");
    }

    public static void shareContent(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, "Share"));
    }

    /** Whether the storage permission is granted. */
    public static boolean requestStoragePermission(Context context) {
        // This overload only checks the permission. The Activity overload is the one that prompts
        // the user.
        return checkPermission(context);
    }

    /** Asks the user for the storage permission. */
    public static void requestStoragePermission(Activity activity) {
        requestPermission(activity);
    }

    public static boolean checkPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Activity activity) {
        // Request code 100 is what the Activity's permission-result callback receives.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
    }

    public static boolean canReadCache(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean canWriteCache(Context context) {
        return checkPermission(context);
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null result means there is no active network, so it counts as offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Drops the trailing white space Html.fromHtml leaves, keeping the spans. */
    public static CharSequence trimTrailingWhitespace(CharSequence text) {
        // For "word \n\n", end moves back from 7 to 4, giving "word". subSequence keeps any spans
        // on the kept part.
        int end = text.length();
        while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) end--;
        return text.subSequence(0, end);
    }

    /** The word under the point (x, y) of the text view, or "" when there is none. */
    public static String getSelectedWord(TextView textView, float x, float y) {
        CharSequence text = textView.getText();
        int offset = textView.getOffsetForPosition(x, y);
        // The clamp keeps start within 0 to length even when the offset is -1. For "hello world"
        // at offset 8, start walks back to 6 and end forward to 11, giving "world".
        int start = Math.min(Math.max(offset, 0), text.length());
        int end = start;
        while (start > 0 && Character.isLetter(text.charAt(start - 1))) start--;
        while (end < text.length() && Character.isLetter(text.charAt(end))) end++;
        return text.subSequence(start, end).toString();
    }
}
