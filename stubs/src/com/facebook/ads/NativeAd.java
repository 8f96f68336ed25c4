// Stand-in for Facebook Audience Network's NativeAd (no registry serves it): a house creative with title, body,
// call to action and icon.
package com.facebook.ads;

import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd implements Ad {
    private final String title, body, callToAction, socialContext, iconUrl;
    View registered;

    /**
     * The ad text is fixed from the start, unlike Audience Network, which takes a context and
     * fills the ad from the network.
     */
    public NativeAd(String placementId, int index) {
        this("Learn English every day", "Lessons, quizzes and flash cards", "Install", "Sponsored",
                "placement " + placementId + " #" + index);
    }

    public NativeAd(NativeAd other) {
        this(other.title, other.body, other.callToAction, other.socialContext, other.iconUrl);
    }

    private NativeAd(String title, String body, String callToAction, String socialContext, String iconUrl) {
        this.title = title;
        this.body = body;
        this.callToAction = callToAction;
        this.socialContext = socialContext;
        this.iconUrl = iconUrl;
    }

    /**
     * Only sets a content description; nothing is downloaded or drawn.
     */
    public static void downloadAndDisplayImage(Image image, ImageView view) {
        view.setContentDescription(image.url);
    }

    public Image getAdIcon() {
        return new Image(iconUrl);
    }

    public String getAdTitle() {
        return title;
    }

    public String getAdBody() {
        return body;
    }

    public String getAdCallToAction() {
        return callToAction;
    }

    public String getAdSocialContext() {
        return socialContext;
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
        registered = view;
    }

    public enum MediaCacheFlag {
        NONE
    }

    public static class Image {
        final String url;

        Image(String url) {
            this.url = url;
        }
    }
}
