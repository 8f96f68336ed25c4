// Stand-in for Facebook Audience Network's NativeAd (no registry serves it): a house creative with title, body,
// call to action and icon.
package com.facebook.ads;

import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd implements Ad {
    /** the ad's data */
    public final Data a;

    public NativeAd(String placementId, int index) {
        a = new Data("Learn English every day", "Lessons, quizzes and flash cards", "Install",
                "Sponsored", "placement " + placementId + " #" + index);
    }

    public NativeAd(NativeAd other) {
        a = other.a;
    }

    public static void downloadAndDisplayImage(Image image, ImageView view) {
        view.setContentDescription(image.url);
    }

    public enum MediaCacheFlag {
        NONE
    }

    public static class Image {
        final String url;

        public Image(String url) {
            this.url = url;
        }
    }

    public static class Data {
        private final String title, body, callToAction, socialContext, iconUrl;
        View registered;

        Data(String title, String body, String callToAction, String socialContext, String iconUrl) {
            this.title = title;
            this.body = body;
            this.callToAction = callToAction;
            this.socialContext = socialContext;
            this.iconUrl = iconUrl;
        }

        /** icon url */
        public String c() {
            return iconUrl;
        }

        /** title */
        public String e() {
            return title;
        }

        /** body */
        public String f() {
            return body;
        }

        /** call to action */
        public String g() {
            return callToAction;
        }

        /** social context */
        public String h() {
            return socialContext;
        }

        /** registerViewForInteraction */
        public void a(View view, List<View> clickableViews) {
            registered = view;
        }
    }
}
