package com.obsalio.bbclearningenglish.webselect.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * Word picking in a page: the page's script (data/android.selection.js) reports the word tapped or the
 * text selected through the "TextSelection" bridge, and the listener gets it.
 */
public class WebSelector {
    public LinkClickListener listener;
    public float scale = 1f;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public static WebSelector create(Activity activity, WebView webView) {
        WebSelector selector = new WebSelector();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(selector, "TextSelection");
        return selector;
    }

    /** Called by the page's script, off the UI thread. */
    @JavascriptInterface
    public void selectionChanged(String text) {
        if (listener != null && text != null && text.trim().length() > 0) {
            listener.onLinkClicked(text);
        }
    }

    public interface LinkClickListener {
        void onLinkClicked(String text);
    }
}
