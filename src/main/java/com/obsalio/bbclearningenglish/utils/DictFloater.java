/*
 * Shows a draggable floating button that opens a dictionary dialog, fetches the entry for a word
 * from a configured dictionary URL, decrypts the reply and shows it in a WebView. A confirmed tap
 * on the button calls translate, which builds the dialog once through getDialog and then reuses
 * it. Every lookup path (edit box, search icon, links, text selection, dictionary change) ends in
 * translateWord. translateWord prepends the cached base URL and passes the loaded reply through
 * decodeHtml and toByte. The dictionary name and URL are read from SettingPrefs into two cached
 * fields, re-read when shouldReloadDictLang is set or either cache is empty.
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
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsalio.bbclearningenglish.AnalyticsSender;
import com.obsalio.bbclearningenglish.R;
import com.obsalio.bbclearningenglish.activity.fragment.other.SettingFragment;
import com.obsalio.bbclearningenglish.prefs.SettingPrefs;
import com.obsalio.bbclearningenglish.webselect.webviewmarker.TextSelectionSupport;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DictFloater {
    private static final String TAG = "DictFloater";
    private boolean isDestroyed = false;
    private final Activity activity;
    private EditText edtWord;
    private WebView webViewDict;
    private Dialog dialog;
    private final SettingPrefs settingPrefs;

    private final ImageView mImageView;
    private final View mRootLayout;

    // Keep track of the touch offset for positioning the button.
    int mXDelta = 0;
    int mYDelta = 0;
    /**
     * Read from string resources in the constructor and used only by decodeHtml to build the
     * cipher, key and IV.
     */
    private String key;
    private String cipherType;
    private String iv;
    /**
     * Base URL that translateWord appends the word to; filled by updateDictData.
     */
    private String cachedUrlDict;
    private String cachedDictName;
    /**
     * Forces the next updateDictNameAndUrl to re-read the preferences; true at start and after the
     * dictionary chooser is opened.
     */
    private boolean shouldReloadDictLang;
    private final TextToSpeechUtil textToSpeechUtil;

    private TextView tvTitle;

    public DictFloater(Activity activity, SettingPrefs settingPrefs, ImageView imageView, View rootLayout) {
        this.activity = activity;
        mImageView = imageView;
        mRootLayout = rootLayout;
        this.settingPrefs = settingPrefs;
        key = activity.getString(R.string.key);
        cipherType = activity.getString(R.string.type_cipher);
        iv = activity.getString(R.string.iv);

        textToSpeechUtil = new TextToSpeechUtil(activity);

        // Builds the floating button's size, position and touch handling right away, so the button
        // works as soon as the object exists.
        createActionDictionaryButton();

        cachedUrlDict = null;
        shouldReloadDictLang = true;
    }

    public void createActionDictionaryButton() {
        // SingleTapConfirm returns true only for a single tap, so the detector tells a tap apart
        // from the start of a drag.
        final GestureDetector gestureDetector = new GestureDetector(activity, new SingleTapConfirm());


        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        final int screenHeight = metrics.heightPixels;
        final int screenWidth = metrics.widthPixels;

        final int imageHeight = (int) AndroidUtils.convertDpToPixel(60, activity);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                imageHeight, imageHeight);
        // Starts the button one button-height below the top and flush with the right edge, e.g.
        // 60dp at a density of 2 is 120px, so on a 1080px wide screen leftMargin is 960.
        params.topMargin = imageHeight;
        params.leftMargin = screenWidth - imageHeight;
        params.bottomMargin = -250;
        params.rightMargin = -250;
        mImageView.setLayoutParams(params);

        mImageView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (gestureDetector.onTouchEvent(event)) {
                    // A confirmed tap opens the dictionary dialog without a word; every other
                    // event is treated as part of a drag.
                    translate(null);
                } else {

                    final int X = (int) event.getRawX();
                    final int Y = (int) event.getRawY();
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view
                                    .getLayoutParams();
                            // Remembers how far the finger is from the button's top-left corner,
                            // so ACTION_MOVE can keep that offset and the button does not jump
                            // under the finger.
                            mXDelta = X - lParams.leftMargin;
                            mYDelta = Y - lParams.topMargin;
                            break;
                        case MotionEvent.ACTION_MOVE:

                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
                                    .getLayoutParams();

                            // Moves each axis only while the new margin stays strictly between 0
                            // and the screen size minus the button size; a move past an edge
                            // leaves that axis where it was.
                            if (X - mXDelta < screenWidth - imageHeight && X - mXDelta > 0) {
                                layoutParams.leftMargin = X - mXDelta;
                            }

                            if (Y - mYDelta < screenHeight - imageHeight && Y - mYDelta > 0) {
                                layoutParams.topMargin = Y - mYDelta;
                            }

                            // Re-applies the same negative right and bottom margins set at
                            // creation on every move.
                            layoutParams.rightMargin = -250;
                            layoutParams.bottomMargin = -250;
                            view.setLayoutParams(layoutParams);
                            break;
                    }
                    mRootLayout.invalidate();
                }
                return true;
            }
        });
    }

    /**
     * On the first call the dialog is built, which also fills the name and URL caches; on later
     * calls the preferences are re-read and the title refreshed before the lookup.
     */
    public void translate(final String word) {
        if (dialog == null) {
            dialog = getDialog();
            dialog.show();
        } else {
            if (!dialog.isShowing())
                dialog.show();
            updateDictData();
            tvTitle.setText(getDictName());
        }

        translateWord(word);
    }

    private String getUrlDict() {
        updateDictNameAndUrl();

        return cachedUrlDict;
    }

    private String getDictName() {
        updateDictNameAndUrl();

        return cachedDictName;
    }

    /**
     * Reloads when asked to or when either cached value is empty, then clears the flag so later
     * calls reuse the cache until the next dictionary change.
     */
    private void updateDictNameAndUrl() {
        if (shouldReloadDictLang
                || StringUtil.isEmpty(cachedDictName)
                || StringUtil.isEmpty(cachedUrlDict)) {
            updateDictData();

            shouldReloadDictLang = false;
        }
    }


    /**
     * Falls back to a default URL and to the name "English - English" when the preferences hold
     * nothing.
     */
    private void updateDictData() {
        cachedUrlDict = settingPrefs.getDict().url;
        if (StringUtil.isEmpty(cachedUrlDict))
            cachedUrlDict = "https://s2.dictionary.example/dict/en_en/";

        if (!cachedUrlDict.contains("http://")) {
            cachedUrlDict = cachedUrlDict.replace("http:", "http://");
        }

        cachedDictName = settingPrefs.getDict().name;

        if (StringUtil.isEmpty(cachedDictName)) {
            cachedDictName = "English - English";
        }
    }

    /**
     * Inflates the dialog layout, keeps its edit box, WebView and title in fields for later
     * lookups, and wires each control to translateWord.
     */
    private Dialog getDialog() {

        AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
        View dialogLayout = activity.getLayoutInflater().inflate(R.layout.dialog_dictionary, null);

        edtWord = (EditText) dialogLayout.findViewById(R.id.edt_word);
        webViewDict = (WebView) dialogLayout.findViewById(R.id.web_dict);
        tvTitle = (TextView) dialogLayout.findViewById(R.id.tv_title);
        tvTitle.setText(getDictName());

        View imgDictSetting = dialogLayout.findViewById(R.id.img_dict_setting);
        View imgSpeaker = dialogLayout.findViewById(R.id.img_speaker);
        ImageView imgSearch = (ImageView) dialogLayout.findViewById(R.id.img_search);

        // Shows the sample HTML from resources until the first lookup replaces it.
        webViewDict.loadData(activity.getString(R.string.sample_html_dict),
                "text/html", "utf-8");
        WebSettings webSettings = webViewDict.getSettings();
        webSettings.setJavaScriptEnabled(true);      // enable js


        webViewDict.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // Any load error in the WebView replaces the page with the error HTML from
                // resources.
                webViewDict.loadData(activity.getString(R.string.dict_load_error),
                        "text/html", "UTF-8");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.contains("http://")) {
                    url = url.replace("http:", "http://");
                }

                // Links inside the dictionary page are looked up by their last path segment.
                int index = url.lastIndexOf("/");
                if (index >= 0) {
                    try {
                        String word = url.substring(index + 1);
                        translateWord(word);
                    } catch (Exception e) {
                        AnalyticsSender.onException(e);
                    }
                }
                return true;
            }
        });

        // Called for its side effect of filling the URL and name caches before the first lookup.
        getUrlDict();

        edtWord.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Only the keyboard's Done action triggers a lookup, and the word is trimmed;
                    // the search icon below sends the text untrimmed.
                    String word = edtWord.getText().toString().trim();
                    translateWord(word);
                    handled = true;
                }
                return handled;
            }
        });

        imgSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String word = edtWord.getText().toString();
                translateWord(word);
            }
        });

        imgSpeaker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (textToSpeechUtil != null) {
                    textToSpeechUtil.speek(edtWord.getText().toString());
                }
            }
        });

        // pass inflated view to the dialog builder
        builder1.setView(dialogLayout);
        TextSelectionSupport support = TextSelectionSupport.support(activity, webViewDict);
        support.setSelectionListener(new TextSelectionSupport.SelectionListener() {

            @Override
            public void startSelection() {

            }

            @Override
            public void selectionChanged(final String text) {
                // Posted to the UI thread because translateWord touches the WebView and the edit
                // box, which must be used from that thread.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        translateWord(text);
                    }
                });
            }

            @Override
            public void endSelection() {
            }
        });

        imgDictSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the dictionary chooser; its callback refreshes the title if the dialog is
                // still showing and repeats the lookup of the current word with the new
                // dictionary.
                SettingFragment.showDialogChooseDict(settingPrefs, activity, new Runnable() {
                    @Override
                    public void run() {

                        if (dialog != null && dialog.isShowing()) {
                            tvTitle.setText(getDictName());
                        }

                        translate(edtWord.getText().toString());
                    }
                });
                // Set at once after the chooser is shown, so the next name or URL read fetches the
                // new choice from the preferences.
                shouldReloadDictLang = true;
            }
        });

        return builder1.create();
    }

    /**
     * Empty words are ignored; otherwise the word is appended to the base URL, e.g. the default
     * base plus "apple" ends in "/dict/en_en/apple".
     */
    private void translateWord(final String word) {
        if (!StringUtil.isEmpty(word)) {
            String fullUrl = getUrlDict() + word;
            FileUtils.loadHtml(activity, fullUrl, new FileUtils.OnGetFileCompleteListener() {
                @Override
                public void onReadComplete(String html) {
                    // The reply is dropped if the dialog has been closed in the meantime.
                    if (dialog != null && dialog.isShowing()) {
                        html = decodeHtml(html);
                        String jsSel = "<link rel=\"stylesheet\" href=\"file:///android_asset/data/css/sample.css\"/>\n" +
                                "<script src='file:///android_asset/data/jquery-1.8.3.js'></script>\n" +
                                "<script src='file:///android_asset/data/jpntext.js'></script>\n" +
                                "<script src='file:///android_asset/data/rangy-core.js'></script>\n" +
                                "<script src='file:///android_asset/data/rangy-serializer.js'></script>\n" +
                                "<script src='file:///android_asset/data/android.selection.js'></script>";
                        // Appends a stylesheet and scripts from the app's assets to the decrypted
                        // page before it is loaded.
                        html = html + jsSel;
                        webViewDict.loadDataWithBaseURL("file:///android_asset/data", html, "text/html", "utf-8", "");

                        // Writes the looked-up word back to the edit box, so a word from a link or
                        // a selection appears there and the speaker reads it.
                        edtWord.setText(word);
                    }
                }
            });
        }
    }

    /**
     * Treats the reply as a hex string, decrypts it with the transformation named in resources and
     * returns the UTF-8 text; any failure is logged and an empty string is returned.
     */
    private String decodeHtml(String html) {
        //adding Decrypt code
        try {
            Cipher c = Cipher.getInstance(cipherType);

            byte[] bytesKey = new byte[16];

            byte[] temp = key.getBytes("UTF-8");

            int len = temp.length;

            // Key and IV are cut or padded to 16 bytes: a 10-byte string gets 6 zero bytes
            // appended, a 20-byte string keeps only its first 16.
            if (len > bytesKey.length) len = bytesKey.length;

            System.arraycopy(temp, 0, bytesKey, 0, len);

            byte[] bytesIV = new byte[16];

            temp = iv.getBytes("UTF-8");

            len = temp.length;

            if (len > bytesIV.length) len = bytesIV.length;

            System.arraycopy(temp, 0, bytesIV, 0, len);

            SecretKeySpec skey = new SecretKeySpec(bytesKey, "AES");

            IvParameterSpec ivParameterSpec = new IvParameterSpec(bytesIV);

            c.init(Cipher.DECRYPT_MODE, skey, ivParameterSpec);

            // toByte turns the hex reply into bytes; bad hex throws NumberFormatException, which
            // the catch below turns into an empty result.
            byte[] plaintext = c.doFinal(toByte(html));

            String res = new String(plaintext, Charset.forName("UTF-8"));
            return res;
        } catch (Exception e) {
            L.e("Decrypt error", e.getMessage());
        }
        return "";
    }


    private class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }
    }

    /**
     * Releases the text-to-speech engine, closes the dialog and destroys the WebView.
     */
    public void onDestroy() {
        if (textToSpeechUtil != null) {
            textToSpeechUtil.destroy();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        if (webViewDict != null) {
            webViewDict.destroy();
        }
    }

    /**
     * Reads two hex digits per byte, e.g. "0aff" gives {10, -1}; an odd final character is ignored
     * and a non-hex pair throws NumberFormatException.
     */
    public static byte[] toByte(String hexString) {
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        return result;
    }

}
