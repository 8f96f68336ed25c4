/*
 * Loads an exercise page for the song held by the parent PlaySongFragment: it fetches the page's
 * HTML text and shows it in a WebView, or shows an error box with a message and a reload button
 * when nothing comes back. setupViews takes the song from the parent, sets up the WebView and
 * calls loadSentence, which the reload button also calls. The parent is cast without a check, so
 * this fragment has to sit inside a PlaySongFragment.
 */
package com.obsalio.bbclearningenglish.activity.fragment.playsong;

import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.obsalio.bbclearningenglish.R;
import com.obsalio.bbclearningenglish.activity.fragment.BaseFragment;
import com.obsalio.bbclearningenglish.model.Song;
import com.obsalio.bbclearningenglish.utils.FileUtils;
import com.obsalio.bbclearningenglish.utils.StringUtils;

public class CompletedSentenceFragment extends BaseFragment {

  @BindView(R.id.webView)
  WebView webView;

  @BindView(R.id.errorBox)
  View errorView;

  @BindView(R.id.txtError)
  TextView txtError;

  @BindView(R.id.btnReload)
  View btnReload;

  /**
   * Read from the parent on each setupViews rather than from arguments, so it is whatever song the
   * parent holds at that moment.
   */
  Song song;

  @Override
  protected void setupViews() {
    super.setupViews();
    PlaySongFragment parent = (PlaySongFragment) getParentFragment();
    song = parent.currentSong;

    webView.setBackgroundColor(0x00000000);
    WebSettings webSetting = webView.getSettings();
    webSetting.setJavaScriptEnabled(true);
    webSetting.setAppCacheEnabled(true);

    CookieManager cookieManager = CookieManager.getInstance();
    cookieManager.setAcceptCookie(true);

    loadSentence();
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
        loadSentence();
        break;
    }
  }

  void loadSentence() {
    errorView.setVisibility(View.GONE);
    webView.setVisibility(View.VISIBLE);

    // The exercise page sits beside the transcript, its file name prefixed with "e_"
    final String url = song.getHtml_link().replace("http://transcripts.example/transcript/", "http://cdn.example/exercise/")
        .replace("http://cdn.example/transcript/", "http://cdn.example/exercise/")
        .replace("/html/", "/html/e_");

    FileUtils.fetchString(getContext(), url, new FileUtils.StringCallback() {
      @Override
      public void onResult(String s) {
        // The result can arrive after the fragment is detached, when using views or getString
        // would fail, so in that case the result is dropped.
        if (!isAdded()) {
          return;
        }

        if (StringUtils.isBlank(s)) {
          webView.setVisibility(View.INVISIBLE);
          errorView.setVisibility(View.VISIBLE);
          txtError.setText(getString(R.string.sentence_err));
        } else {
          webView.loadDataWithBaseURL(url, s, "text/html", "UTF-8", null);
        }
      }
    });
  }
}
