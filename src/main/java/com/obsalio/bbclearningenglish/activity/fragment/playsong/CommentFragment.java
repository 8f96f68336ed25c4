/*
 * Shows a web discussion page for one song in a WebView and swaps it for an error box with a
 * reload button when loading fails. setupViews reads the song from its JSON argument, sets up the
 * WebView with a transparent background, JavaScript, app cache and cookies, and then loads the
 * topic. The error callback and the reload button move between the two views, and loadTopic resets
 * them to the WebView before each load.
 */
package com.obsalio.bbclearningenglish.activity.fragment.playsong;

import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.OnClick;

import com.obsalio.bbclearningenglish.R;
import com.obsalio.bbclearningenglish.activity.fragment.BaseFragment;
import com.obsalio.bbclearningenglish.model.Song;

public class CommentFragment extends BaseFragment {

  @BindView(R.id.webView)
  WebView webView;

  @BindView(R.id.errorBox)
  View errorView;

  /**
   * Null when no arguments were passed; loadTopic then uses the "default" topic.
   */
  private Song song;

  @Override
  protected void setupViews() {
    super.setupViews();

    if (getArguments() != null) {
      String jsonSong = getArguments().getString("ARG_SONG_JSON");
      song = Song.getSongFromJson(jsonSong);
    }

    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        // Stopping the load and then loading empty HTML clears the WebView's own error page before
        // the view is hidden.
        view.stopLoading();
        view.loadData("", "text/html", "utf-8");
        webView.setVisibility(View.INVISIBLE);
        errorView.setVisibility(View.VISIBLE);
      }
    });
    webView.setBackgroundColor(0x00000000);
    WebSettings webSetting = webView.getSettings();
    webSetting.setJavaScriptEnabled(true);
    webSetting.setAppCacheEnabled(true);

    CookieManager cookieManager = CookieManager.getInstance();
    cookieManager.setAcceptCookie(true);

    loadTopic();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_comment;
  }

  @Override
  protected void initViewComponents(View mainView) {

  }

  @OnClick({R.id.btnReload})
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btnReload:
        loadTopic();
        break;
    }
  }

  private void loadTopic() {
    errorView.setVisibility(View.GONE);
    webView.setVisibility(View.VISIBLE);

    // Topic key is the song url stripped to alphanumerics
    String url = song == null || song.getUrl() == null || song.getUrl().length() <= 0 ? "default" : song.getUrl().replaceAll("[^A-Za-z0-9]", "");
    // A song URL such as "a/b-c.mp3" becomes the key "abcmp3"; a null song, a null URL or an empty
    // URL gives "default".
    webView.loadUrl("http://comments.example:7005/topic/" + url);
  }
}
