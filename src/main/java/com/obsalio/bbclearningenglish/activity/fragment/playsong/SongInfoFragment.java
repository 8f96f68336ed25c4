/*
 * Shows a song's transcript in the player, either as timed lyric lines in a RecyclerView or as an
 * HTML page in a WebView. loadLyrics chooses the source. A blank lyric link, or an exception while
 * preparing the lyric path, goes to loadHtml. Otherwise the lyric file is read from the
 * remote-config lyric folder when it is cached and readable, and fetched if not. showLyrics parses
 * tab-separated time and text lines into Lyric objects and saves the file. The adapter's callbacks
 * scroll the selected line into view and pass taps on a line's time to lyricListener. setSong and
 * loadOnce make a song load once, and showError covers both views with the error box.
 */
package com.obsalio.bbclearningenglish.activity.fragment.playsong;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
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
import com.obsalio.bbclearningenglish.activity.fragment.BaseFragment;
import com.obsalio.bbclearningenglish.adapter.MyCustomLayoutManager;
import com.obsalio.bbclearningenglish.adapter.TranscriptAdapter;
import com.obsalio.bbclearningenglish.manager.DownloadManager;
import com.obsalio.bbclearningenglish.model.Lyric;
import com.obsalio.bbclearningenglish.model.Song;
import com.obsalio.bbclearningenglish.utils.AppUtils;
import com.obsalio.bbclearningenglish.utils.FileUtils;
import com.obsalio.bbclearningenglish.utils.StringUtils;
import com.obsalio.bbclearningenglish.webselect.core.WebSelector;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The suppression covers enabling JavaScript, which the injected page scripts and the font-size
 * and colour snippets need.
 */
@SuppressLint("SetJavaScriptEnabled")
public class SongInfoFragment extends BaseFragment {

    @BindView(R.id.webView)
    WebView webView;

    @BindView(R.id.errorBox)
    View errorView;

    @BindView(R.id.txtError)
    TextView txtError;

    @BindView(R.id.btnReload)
    Button btnReload;

    /**
     * Holds the parsed lyric lines; showLyrics and showWebView switch between it and the WebView.
     */
    @BindView(R.id.recycle_transcript)
    RecyclerView recyclerViewTranscript;

    private DownloadManager localFileManager;
    private WebSelector webSelector;
    private boolean loaded = false;

    private Song song;
    private String logTag = "SongInfoFragment";

    boolean listenerEnabled = true;

    TranscriptAdapter lyricAdapter;
    /**
     * Stays 0 until the first selected line, then becomes 9/20 of the list's height; for example,
     * an 800 px list gives 360 px, the offset from the top used for jump scrolls.
     */
    int transcriptOffset = 0;
    /**
     * The last position passed to onLyricSelected.
     */
    public int currentLine = 0;
    /**
     * True while the lyric list, not the WebView, is the shown transcript; showError leaves it
     * unchanged.
     */
    boolean transcriptShown = false;
    MyCustomLayoutManager layoutManager;
    /**
     * Set by the owner; while null, taps on a line's time do nothing.
     */
    public LyricPositionListener lyricListener;

    @Override
    protected final void initViewComponents(View view) {
        // do nothing
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_song_info;
    }

    @Override
    protected final void setupViews() {
        super.setupViews();

        song = ((PlaySongFragment) getParentFragment()).currentSong;
        localFileManager = DownloadManager.getInstance(getContext());

        listenerEnabled = remoteConfig.isTouchTranslate();
        // This layout manager's scrollOffset is set from transcriptOffset on the first line
        // selection.
        layoutManager = new MyCustomLayoutManager(getContext());
        recyclerViewTranscript.setLayoutManager(layoutManager);
        webView.setBackgroundColor(0); // make background transparent
        webSelector = WebSelector.create(getActivity(), webView);
        WebSelector.LinkClickListener listener = new WebSelector.LinkClickListener() {
            @Override
            public void onLinkClicked(String link) {
                if (listenerEnabled) {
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
        setSong(song);
        // setSong clears loaded, so this loadOnce always loads during setup.
        loadOnce();
    }

    @OnClick(R.id.btnReload)
    public void onClick(View view) {
        if (view.getId() == R.id.btnReload) {
            // Calls loadLyrics directly, bypassing the loaded guard, and makes the whole choice
            // between lyrics and HTML again.
            loadLyrics();
        }
    }

    public final void setSong(Song song) {
        this.song = song;
        loaded = false;
    }

    public final void loadOnce() {
        if (loaded) {
            return;
        }
        loadLyrics();
        loaded = true;
    }

    public final void loadLyrics() {
        String lrc = song.getLyric_link();
        // A null or whitespace-only lyric link means there are no timed lyrics, so the HTML
        // transcript is used.
        if (lrc == null || lrc.trim().length() <= 0) {
            showWebView();
            loadHtml();
            return;
        }

        try {
            // The cache path is the lyric folder plus the link's text after its last '/'; for
            // example, a link ending in /a/b.txt gives folder/b.txt. mkdirs makes sure the folder
            // exists before any read or write.
            String path = remoteConfig.getLyricFolder();
            new File(path).mkdirs();
            path += File.separator + lrc.substring(lrc.lastIndexOf("/") + 1);
            // The cached file is used only if it exists and the cache may be read; otherwise the
            // lyrics are fetched.
            if (FileUtils.fileExists(path) && AppUtils.canReadCache(getContext())) {
                String content = FileUtils.readFile(path);
                String[] lyricArr = content.split("\n");
                showLyrics(lyricArr, path);
            } else {
                // A final copy, so the callback below can capture the path.
                final String lyricPath = path;
                FileUtils.fetchString(getContext(), lrc, new FileUtils.StringCallback() {
                    @Override
                    public void onResult(String strResult) {
                        // The fetch can return after the fragment is detached; the views are then
                        // left untouched.
                        if (isAdded()) {
                            if (!StringUtils.isBlank(strResult)) {
                                String[] lyricArr = strResult.split("\n");
                                showLyrics(lyricArr, lyricPath);
                            } else {
                                // A blank fetch result shows the error box with retry and does not
                                // fall back to HTML.
                                showError(true);
                            }
                        }
                    }
                });
            }
        } catch (Exception ex) {
            // fall back to the HTML transcript
            showWebView();
            loadHtml();
        }
    }

    private void showLyrics(String[] lyricArr, String path) {
        // Fewer than five lines count as no usable lyrics; for example, a four-line file switches
        // to the HTML transcript.
        boolean showHtml = (lyricArr == null || lyricArr.length < 5);
        if (showHtml) {
            showWebView();
            loadHtml();
        } else {
            recyclerViewTranscript.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            transcriptShown = true;
            errorView.setVisibility(View.GONE);

            ArrayList<Lyric> lyrics = new ArrayList<>();
            try {
                // Each line is "time<TAB>text"; a line with exactly two fields keeps its text, and
                // any other line keeps only its time. The first time that isn't a number throws,
                // which ends the loop and keeps the lines parsed before it.
                for (String l : lyricArr) {
                    String[] tmp = l.split("\t");
                    if (tmp.length == 2) {
                        int time = Integer.parseInt(tmp[0].trim());
                        lyrics.add(new Lyric(time, tmp[1]));
                    } else {
                        int time = Integer.parseInt(tmp[0].trim());
                        lyrics.add(new Lyric(time, ""));
                    }
                }
            } catch (Exception ex) {
            }

            // The adapter gets the touch-translate flag and the font-size setting from remote
            // config.
            lyricAdapter = new TranscriptAdapter(getActivity(), lyrics, listenerEnabled, remoteConfig.getFontSize());
            recyclerViewTranscript.setAdapter(lyricAdapter);
            lyricAdapter.listener = new TranscriptAdapter.OnLyricActionListener() {
                @Override
                public void onLyricSelected(int position) {
                    // The offset is computed on the first selection and shared with the layout
                    // manager.
                    if (transcriptOffset == 0) {
                        transcriptOffset = recyclerViewTranscript.getHeight() * 9 / 20;
                        layoutManager.scrollOffset = transcriptOffset;
                    }
                    int displayed = Math.abs((layoutManager.findFirstVisibleItemPosition() + layoutManager.findLastVisibleItemPosition()) / 2 - position);
                    if (displayed > 3) {
                        layoutManager.scrollToPositionWithOffset(position, transcriptOffset);
                        currentLine = position;
                    } else {
                        currentLine = position;
                        recyclerViewTranscript.smoothScrollToPosition(position);
                    }
                }

                @Override
                public void onLyricTimeClicked(int position) {
                    if (lyricListener != null) {
                        lyricListener.onPositionChanged(position);
                    }
                }
            };

            try {
                // The file is saved after the list is set up, so a failed save leaves the list
                // shown.
                saveLyricsToFile(lyricArr, path);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Only switches views; callers follow it with loadHtml.
     */
    final void showWebView() {
        recyclerViewTranscript.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        transcriptShown = false;
    }

    private void saveLyricsToFile(String[] strings, String path) throws IOException {
        // Returns without writing when the file already exists or the cache may not be written, so
        // a cached lyric file is never overwritten here.
        if (FileUtils.fileExists(path) || !AppUtils.canWriteCache(getContext())) {
            return;
        }

        BufferedWriter writer = new BufferedWriter(new FileWriter(path));
        for (String s : strings) {
            // Each line is followed by "\n", matching the split used when the file is read back.
            writer.append(s + "\n");
        }
        writer.close();
    }

    /**
     * Loads the song's HTML transcript into the WebView from the cached page or a fetch; the cache
     * path comes from getFilePath(song), and the cache permission checks decide reading and
     * writing.
     */
    final void loadHtml() {
        errorView.setVisibility(View.INVISIBLE);

        if (!StringUtils.isBlank(song.getHtml_link())) {

            // Stops any load in progress and blanks the page, so old content isn't shown while the
            // new page loads.
            webView.stopLoading();
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl("about:blank");
            webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
            // The cached page is read only when it exists and the cache may be read.
            if (FileUtils.fileExists(localFileManager.getFilePath(song)) && AppUtils.canReadCache(getContext())) {
                String htmlInFile = FileUtils.readPageWithAssets(localFileManager.getFilePath(song));
                webView.loadDataWithBaseURL("file:///android_asset/data", htmlInFile, "text/html", "utf-8", "");
            } else {
                FileUtils.fetchString(getContext(), song.getHtml_link(), new FileUtils.StringCallback() {
                    @Override
                    public void onResult(String htmlContent) {
                        if (isAdded()) {
                            if (StringUtils.isBlank(htmlContent)) {
                                showError(true);
                                return;
                            }
                            // The fetched HTML has the stylesheet and the selection scripts from
                            // the app's assets appended before it is loaded.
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
                                // Only the raw fetched HTML is saved, and only when cache writes
                                // are allowed; a failed write is logged and the shown page stays.
                                if (AppUtils.canWriteCache(getContext())) {
                                    FileUtils.writeFileIfAbsent(htmlContent, localFileManager.getFilePath(song));
                                }
                            } catch (Exception e) {
                                Analytics.logException(e);
                            }
                        }
                    }
                });
            }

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
                    // Keeps the selector's scale in step with the page zoom.
                    webSelector.scale = newScale;
                }
            });
        } else {
            showError(false);
        }
    }

    private void showError(boolean retry) {
        webView.setVisibility(View.INVISIBLE);
        errorView.setVisibility(View.VISIBLE);
        // The lyric list is hidden too, so the error box covers either form of transcript.
        recyclerViewTranscript.setVisibility(View.INVISIBLE);
        if (retry) {
            txtError.setText(getString(R.string.load_transcript_error));
            btnReload.setVisibility(View.VISIBLE);
        } else {
            txtError.setText(getString(R.string.no_available_transcript));
            btnReload.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only if nothing has been requested since the last setSong.
        loadOnce();

        // light grey text colour for the HTML transcript
        if (webView.getVisibility() == View.VISIBLE) {
            webView.loadUrl("javascript:(function() {document.body.style.color = '#E6E6E6';})()");
        }
    }

    /**
     * Receives the adapter position of a lyric line whose time was tapped.
     */
    public interface LyricPositionListener {
        void onPositionChanged(int position);
    }

}
