/*
 * Shows a draggable floating bubble that opens a dictionary dialog. A word passed in, typed, or
 * reached through a tapped link is looked up by fetching the dictionary URL with the word
 * appended. The hex response is decrypted with AES and rendered in a WebView together with local
 * scripts and a stylesheet. The dictionary URL and name come from AppPrefs and are cached until
 * needsRefresh is set or either value is blank. The dialog is built on the first showDictionary
 * call and reused after that.
 */
package com.obsalio.bbclearningenglish.utils;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsalio.bbclearningenglish.Analytics;
import com.obsalio.bbclearningenglish.R;
import com.obsalio.bbclearningenglish.activity.fragment.other.SettingFragment;
import com.obsalio.bbclearningenglish.prefs.AppPrefs;
import com.obsalio.bbclearningenglish.webselect.core.WebSelector;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class DictionaryPopup {
    final Activity activity;
    final View rootView;
    final AppPrefs dataModel;
    private final ImageView bubbleView;
    public final TextToSpeechHelper searchHistory;
    Dialog dialog;
    TextView titleView;
    WebView dictWebView;
    EditText wordInput;
    /**
     * Offsets between the touch point and the bubble's left and top margins, recorded on
     * touch-down so the bubble keeps the same grip point while it is dragged.
     */
    int dragOffsetX = 0;
    int dragOffsetY = 0;
    private String dictUrl;
    private String dictName;
    private boolean ready = false;
    private String aesKey;
    private String cipherType;
    private String iv;
    /**
     * Makes ensureLoaded re-read the preferences on its next call. It is set at construction and
     * whenever the settings button is pressed.
     */
    boolean needsRefresh;

    public DictionaryPopup(Activity activity, AppPrefs dataModel, ImageView bubbleView, View rootView) {
        this.activity = activity;
        this.bubbleView = bubbleView;
        this.rootView = rootView;
        this.dataModel = dataModel;

        this.aesKey = activity.getString(R.string.key);
        this.cipherType = activity.getString(R.string.type_cipher);
        this.iv = activity.getString(R.string.iv);
        searchHistory = new TextToSpeechHelper(activity);

        // The listener reports every single tap as handled, so a tap opens the dictionary while
        // presses and moves fall through to the drag code.
        final GestureDetector detector = new GestureDetector(this.activity, new ConsumeTapListener((byte) 0));
        DisplayMetrics metrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final int scrHeight = metrics.heightPixels;
        final int scrWidth = metrics.widthPixels;
        // Converts 60 dp to pixels using densityDpi / 160; at 480 dpi the bubble is 180 px across.
        final int bubbleDiameter = (int) (60.0f * (this.activity.getResources().getDisplayMetrics().densityDpi / 160.0f));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bubbleDiameter, bubbleDiameter);
        // The bubble starts at the right edge, one diameter down from the top.
        params.topMargin = bubbleDiameter;
        params.leftMargin = scrWidth - bubbleDiameter;
        params.bottomMargin = -250;
        params.rightMargin = -250;
        this.bubbleView.setLayoutParams(params);

        this.bubbleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent motionEvent) {
                // A recognized tap opens the dialog with no search text and skips the drag
                // handling.
                if (detector.onTouchEvent(motionEvent)) {
                    DictionaryPopup.this.showDictionary(null);
                    return true;
                }

                int rawX = (int) motionEvent.getRawX();
                int rawY = (int) motionEvent.getRawY();

                // The masked action 0 is ACTION_DOWN and 2 is ACTION_MOVE. Other actions only
                // invalidate the root view.
                switch (motionEvent.getAction() & 255) {
                    case 0:
                        RelativeLayout.LayoutParams startParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        dragOffsetX = rawX - startParams.leftMargin;
                        dragOffsetY = rawY - startParams.topMargin;
                        break;
                    case 2:
                        RelativeLayout.LayoutParams dragParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        // Each axis moves only while the new margin stays strictly between 0 and
                        // screen size minus diameter. For a width of 1080 and a diameter of 180, x
                        // can take the values 1 to 899, so the bubble stops at the edges.
                        if (rawX - dragOffsetX < scrWidth - bubbleDiameter && rawX - dragOffsetX > 0) {
                            dragParams.leftMargin = rawX - dragOffsetX;
                        }
                        if (rawY - dragOffsetY < scrHeight - bubbleDiameter && rawY - dragOffsetY > 0) {
                            dragParams.topMargin = rawY - dragOffsetY;
                        }
                        dragParams.rightMargin = -250;
                        dragParams.bottomMargin = -250;
                        view.setLayoutParams(dragParams);
                        break;
                }
                rootView.invalidate();
                return true;
            }
        });

        this.dictUrl = null;
        this.needsRefresh = true;
    }

    /**
     * The first call builds the dialog, wires its listeners and shows it. Later calls reshow the
     * same dialog and reload the settings. Both paths end with a lookup of searchText, which does
     * nothing when the text is blank.
     */
    public final void showDictionary(String searchText) {
        if (this.dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            View dialogView = this.activity.getLayoutInflater().inflate(R.layout.dialog_dictionary, null);
            this.wordInput = (EditText) dialogView.findViewById(R.id.edt_word);
            this.dictWebView = (WebView) dialogView.findViewById(R.id.web_dict);
            this.titleView = (TextView) dialogView.findViewById(R.id.tv_title);
            this.titleView.setText(getDictName());
            final View settingsBtn = dialogView.findViewById(R.id.img_dict_setting);
            final View speakBtn = dialogView.findViewById(R.id.img_speaker);
            ImageView searchBtn = (ImageView) dialogView.findViewById(R.id.img_search);
            // Placeholder HTML stays until the first lookup. JavaScript is enabled for the scripts
            // that lookupWord appends.
            this.dictWebView.loadData(this.activity.getString(R.string.sample_html_dict), "text/html", "utf-8");
            this.dictWebView.getSettings().setJavaScriptEnabled(true);
            this.dictWebView.setWebViewClient(new WebViewClient() {
                @Override
                public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    DictionaryPopup.this.dictWebView.loadData(DictionaryPopup.this.activity.getString(R.string.dict_load_error), "text/html", "UTF-8");
                }

                @Override
                public final boolean shouldOverrideUrlLoading(WebView view, String url) {
                    String trimmedUrl = url.contains("http://") ? url : url.replace("http:", "http://");
                    int slashPos = trimmedUrl.lastIndexOf("/");
                    if (slashPos < 0) {
                        return true;
                    }
                    try {
                        String word = trimmedUrl.substring(slashPos + 1);
                        DictionaryPopup.this.lookupWord(word);
                    } catch (Exception e) {
                        Analytics.logException(e);
                        return true;
                    }
                    return true;
                }
            });

            ensureLoaded();

            this.wordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Action 6 is IME_ACTION_DONE. Other editor actions are left to the system.
                    // The text is trimmed here, while the search button passes it as typed.
                    if (actionId != 6) {
                        return false;
                    }
                    String word = DictionaryPopup.this.wordInput.getText().toString().trim();
                    DictionaryPopup.this.lookupWord(word);
                    return true;
                }
            });

            searchBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    String query = DictionaryPopup.this.wordInput.getText().toString();
                    DictionaryPopup.this.lookupWord(query);
                }
            });

            speakBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Speaks whatever is currently in the input box.
                    if (DictionaryPopup.this.searchHistory != null) {
                        DictionaryPopup.this.searchHistory.speak(DictionaryPopup.this.wordInput.getText().toString());
                    }
                }
            });

            builder.setView(dialogView);
            WebSelector webSelector = WebSelector.create(this.activity, this.dictWebView);
            webSelector.listener = new WebSelector.LinkClickListener() {
                @Override
                public final void onLinkClicked(final String url) {
                    // lookupWord touches views, so the link click is posted to the UI thread.
                    DictionaryPopup.this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            DictionaryPopup.this.lookupWord(url);
                        }
                    });
                }
            };

            settingsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // When the picker finishes, the title is refreshed and the current input is
                    // looked up again against the newly chosen dictionary.
                    SettingFragment.showDictionaryPicker(DictionaryPopup.this.dataModel, DictionaryPopup.this.activity, new Runnable() {
                        @Override
                        public final void run() {
                            if (DictionaryPopup.this.dialog != null && DictionaryPopup.this.dialog.isShowing()) {
                                DictionaryPopup.this.titleView.setText(DictionaryPopup.this.getDictName());
                            }
                            DictionaryPopup.this.showDictionary(DictionaryPopup.this.wordInput.getText().toString());
                        }
                    });
                    // Set at click time, so the next getDictUrl or getDictName call reloads the
                    // choice from preferences.
                    DictionaryPopup.this.needsRefresh = true;
                }
            });

            this.dialog = builder.create();
            this.dialog.show();
        } else {
            if (!this.dialog.isShowing()) {
                this.dialog.show();
            }
            // Reloads the preferences on every reopen, even when needsRefresh is false, so the
            // title and URL reflect changes made elsewhere.
            loadDictSettings();
            this.titleView.setText(getDictName());
        }

        lookupWord(searchText);
    }

    private String getDictUrl() {
        ensureLoaded();
        return this.dictUrl;
    }

    final String getDictName() {
        ensureLoaded();
        return this.dictName;
    }

    private void ensureLoaded() {
        // Reads the preferences when a refresh is pending or when either cached value is blank.
        if (this.needsRefresh || StringUtils.isBlank(this.dictName) || StringUtils.isBlank(this.dictUrl)) {
            loadDictSettings();
            this.needsRefresh = false;
        }
    }

    /**
     * Blank preferences fall back to a built-in URL and name. The same bare "http:" repair as in
     * link handling is applied to the URL.
     */
    private void loadDictSettings() {
        this.dictUrl = this.dataModel.getDictionary().url;
        if (StringUtils.isBlank(this.dictUrl)) {
            this.dictUrl = "https://s2.dict-host.example/dict/en_en/";
        }
        if (!this.dictUrl.contains("http://")) {
            this.dictUrl = this.dictUrl.replace("http:", "http://");
        }
        this.dictName = this.dataModel.getDictionary().name;
        if (StringUtils.isBlank(this.dictName)) {
            this.dictName = "English - English";
        }
    }

    /**
     * The search text is appended directly to the dictionary URL. A result that arrives after the
     * dialog was dismissed is dropped.
     */
    final void lookupWord(final String searchText) {
        if (StringUtils.isBlank(searchText)) {
            return;
        }
        FileUtils.fetchString(this.activity, this.getDictUrl() + searchText, new FileUtils.StringCallback() {
            @Override
            public final void onResult(String result) {
                if (DictionaryPopup.this.dialog != null && DictionaryPopup.this.dialog.isShowing()) {
                    String decrypted = DictionaryPopup.this.decryptHtml(result);
                    // The asset base URL lets the appended stylesheet and scripts load from local
                    // assets. The input box is then set to the looked-up word, so link lookups
                    // also show up there.
                    DictionaryPopup.this.dictWebView.loadDataWithBaseURL(
                            "file:///android_asset/data",
                            decrypted + "<link rel=\"stylesheet\" href=\"file:///android_asset/data/css/sample.css\"/>\n"
                                    + "<script src='file:///android_asset/data/jquery-1.8.3.js'></script>\n"
                                    + "<script src='file:///android_asset/data/jpntext.js'></script>\n"
                                    + "<script src='file:///android_asset/data/rangy-core.js'></script>\n"
                                    + "<script src='file:///android_asset/data/rangy-serializer.js'></script>\n"
                                    + "<script src='file:///android_asset/data/android.selection.js'></script>",
                            "text/html", "utf-8", "");
                    DictionaryPopup.this.wordInput.setText(searchText);
                }
            }
        });
    }

    /**
     * Uses the same 16-byte key and IV fitting as AesStringDecryptor. On any failure it returns an
     * empty string, which leaves a page holding only the appended tags.
     */
    final String decryptHtml(String hexValue) {
        try {
            Cipher p = Cipher.getInstance(this.cipherType);
            byte[] byte32key = new byte[16];
            byte[] keyBytes = this.aesKey.getBytes("UTF-8");
            int i = keyBytes.length;
            System.arraycopy(keyBytes, 0, byte32key, 0, i > 16 ? 16 : i);

            byte[] paramStr = new byte[16];
            byte[] paramBytes = this.iv.getBytes("UTF-8");
            int j = paramBytes.length;
            System.arraycopy(paramBytes, 0, paramStr, 0, j <= 16 ? j : 16);

            SecretKeySpec keySpec = new SecretKeySpec(byte32key, "AES");
            IvParameterSpec ivp = new IvParameterSpec(paramStr);
            p.init(Cipher.DECRYPT_MODE, keySpec, ivp);
            byte[] results = p.doFinal(hexToBytes(hexValue));
            return new String(results, Charset.forName("UTF-8"));
        } catch (Exception ex) {
            ex.getMessage();
            return "";
        }
    }

    private static byte[] hexToBytes(String s) {
        int len = s.length() / 2;
        byte[] data = new byte[len];
        for (int i = 0; i < len; i++) {
            int pos = 2 * i;
            data[i] = Integer.valueOf(s.substring(pos, pos + 2), 16).byteValue();
        }
        return data;
    }

    /**
     * Marks single taps as consumed so the GestureDetector reports them to the bubble's touch
     * listener.
     */
    private final class ConsumeTapListener extends GestureDetector.SimpleOnGestureListener {
        private ConsumeTapListener() {
        }

        ConsumeTapListener(byte b) {
            this();
        }

        @Override
        public final boolean onSingleTapUp(MotionEvent motionEvent) {
            return true;
        }
    }
}
