/*
 * Shows a song's grammar note as an HTML page in a WebView inside the song player. The page is
 * read from a local cached file when one exists; otherwise it is fetched and the fetched text is
 * cached. The song comes from the parent PlaySongFragment during setupViews. setSong and
 * refreshContent together make the note load once per song, and onResume calls refreshContent
 * again; the reload button calls loadTranscript directly. Tapped text goes through WebSelector to
 * the MainActivity banner when remote config turns touch translation on. Failures swap the WebView
 * for an error box, which has a retry button only for load errors.
 */
package com.obsalio.bbclearningenglish.activity.fragment.playsong;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.obsalio.bbclearningenglish.Analytics;
import com.obsalio.bbclearningenglish.R;
import com.obsalio.bbclearningenglish.activity.MainActivity;
import com.obsalio.bbclearningenglish.manager.DownloadManager;
import com.obsalio.bbclearningenglish.model.Song;
import com.obsalio.bbclearningenglish.utils.FileUtils;
import com.obsalio.bbclearningenglish.utils.StringUtils;
import com.obsalio.bbclearningenglish.webselect.core.WebSelector;

/**
 * The suppression covers enabling JavaScript, which the injected selection scripts and the
 * font-size snippets in onPageFinished need.
 */
@SuppressLint("SetJavaScriptEnabled")
public class SongGrammarNoteFragment extends PlaySongChildFragment {

    /**
     * The four view fields are filled by SongGrammarNoteFragment_ViewBinding and set back to null
     * on unbind, so use them only while the views are bound.
     */
    @BindView(R.id.webView)
    WebView webView;

    @BindView(R.id.errorBox)
    View errorView;

    @BindView(R.id.txtError)
    TextView txtError;

    @BindView(R.id.btnReload)
    Button btnReload;

    /**
     * Maps a note link to its local cache path through getFilePath; the same path is used for both
     * reading and writing the cache.
     */
    private DownloadManager localFileManager;
    /**
     * Wraps the WebView for text selection; onScaleChanged keeps its scale in step with the page
     * zoom.
     */
    private WebSelector webSelector;
    /**
     * True once the current song's note has been requested. setSong clears it so that the next
     * refreshContent loads again.
     */
    private boolean loaded = false;

    private Song song;
    private String logTag = "SongInfoFragment";

    /**
     * Taken from remote config in setupViews; while false, link taps from the page are ignored.
     */
    boolean listenerEnabled = true;

    @Override
    protected final void initViewComponents(View view) {
        // do nothing
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_song_grammar_note;
    }

    @Override
    protected final void setupViews() {
        super.setupViews();

        // The cast assumes the parent is a PlaySongFragment; any other parent throws
        // ClassCastException here.
        song = ((PlaySongFragment) getParentFragment()).currentSong;
        localFileManager = DownloadManager.getInstance(getContext());

        listenerEnabled = remoteConfig.isTouchTranslate();

        webView.setBackgroundColor(0); // make background transparent
        webSelector = WebSelector.create(getActivity(), webView);
        WebSelector.LinkClickListener listener = new WebSelector.LinkClickListener() {
            @Override
            public void onLinkClicked(String link) {
                if (listenerEnabled) {
                    // runOnUiThread makes the banner update run on the main thread, whatever
                    // thread WebSelector calls from; the link is trimmed first.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((MainActivity) getActivity()).updateBanner(link.trim());
                        }
                    });
                }
            }
        };
        webSelector.listener = listener;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // setSong resets loaded, so the refreshContent below always loads on setup.
        setSong(song);
        refreshContent();
    }

    @OnClick(R.id.btnReload)
    public void onClick(View view) {
        // Reload calls loadTranscript directly because refreshContent would return early once loaded is
        // set.
        if (view.getId() == R.id.btnReload) {
            loadTranscript();
        }
    }

    @Override
    public final void setSong(Song song) {
        // Does not load anything by itself; a following refreshContent or onResume does the
        // loading.
        this.song = song;
        loaded = false;
    }


    @Override
    public final void refreshContent() {
        if (loaded) {
            return;
        }
        loadTranscript();
        // loaded is set once the request starts, not when it finishes, so a failed asynchronous
        // fetch is retried only by the reload button or a new setSong.
        loaded = true;
    }

    private void loadTranscript() {
        // Hides an error left from an earlier attempt before trying again.
        errorView.setVisibility(View.INVISIBLE);

        if (!StringUtils.isBlank(song.getG_html_link())) {

            // Stops any load in progress and blanks the page, so the previous content doesn't stay
            // on screen while the new one loads.
            webView.stopLoading();
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl("about:blank");
            webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
            // A cache hit is read from disk and loaded at once; a miss goes to an asynchronous
            // fetch.
            if (FileUtils.fileExists(localFileManager.getFilePath(song.getG_html_link()))) {
                String htmlInFile = FileUtils.readPageWithAssets(localFileManager.getFilePath(song.getG_html_link()));
                // The asset base URL lets relative references in the page resolve against the
                // bundled data folder.
                webView.loadDataWithBaseURL("file:///android_asset/data", htmlInFile, "text/html", "utf-8", "");
            } else {
                FileUtils.fetchString(getContext(), song.getG_html_link(), new FileUtils.StringCallback() {
                    @Override
                    public void onResult(String htmlContent) {
                        // The fetch can return after the fragment is detached; the views are then
                        // left untouched.
                        if (isAdded()) {
                            if (StringUtils.isBlank(htmlContent)) {
                                showError(true);
                                return;
                            }
                            // The fetched HTML has the stylesheet and the jQuery, rangy and
                            // selection scripts from the app's assets appended before it is
                            // loaded.
                            webView.loadDataWithBaseURL(
                                    "file:///android_asset/data",
                                    htmlContent + "\n" +
                                            "<link rel=\"stylesheet\" href=\"file:///android_asset/data/css/sample.css\"/>\n" +
                                            "<script src='file:///android_asset/data/jquery-1.8.3.js'></script>\n" +
                                            "<script src='file:///android_asset/data/jpntext.js'></script>\n" +
                                            "<script src='file:///android_asset/data/rangy-core.js'></script>\n" +
                                            "<script src='file:///android_asset/data/rangy-serializer.js'></script>\n" +
                                            "<script src='file:///android_asset/data/android.selection.js'></script>",
                                    "text/html", "utf-8", "");

                            try {
                                // Only the raw fetched HTML is written, without the appended tags;
                                // a failed write is logged and the page already loaded stays
                                // shown.
                                FileUtils.writeFileIfAbsent(htmlContent, localFileManager.getFilePath(song.getG_html_link()));
                            } catch (Exception e) {
                                Analytics.logException(e);
                            }
                        }
                    }
                });
            }

            // Set after the load call, but it serves both the cached and the fetched path.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return false;
                }

                @Override
                public void onPageFinished(WebView view, String url){
                    webView.setBackgroundColor(0); // make background transparent
                    // Font size setting 1 gives 14pt and 2 gives 18pt; any other value keeps the
                    // page's own size.
                    switch (remoteConfig.getFontSize()) {
                        case 1:
                            webView.loadUrl("javascript:(function() {document.body.style.fontSize = '14pt';})()");
                            break;
                        case 2:
                            webView.loadUrl("javascript:(function() {document.body.style.fontSize = '18pt';})()");
                            break;
                    }
                    webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    // Any WebView load error shows the error box with the retry button.
                    showError(true);
                }

                @Override
                public void onScaleChanged(WebView view, float oldScale, float newScale) {
                    webSelector.scale = newScale;
                }
            });
        } else {
            showError(false);
        }
    }

    /**
     * retry true shows the load-error text with the reload button; false shows the no-transcript
     * text and hides the button.
     */
    private void showError(boolean retry) {
        webView.setVisibility(View.INVISIBLE);
        errorView.setVisibility(View.VISIBLE);
        if (retry) {
            txtError.setText(R.string.load_transcript_error);
            btnReload.setVisibility(View.VISIBLE);
        } else {
            txtError.setText(R.string.no_available_transcript);
            btnReload.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only if nothing has been requested since the last setSong; otherwise it does
        // nothing.
        refreshContent();
    }


}
