/*
 * Shows and edits the user settings screen: three checkboxes, a font size, a dictionary and a
 * download folder. setupViews fills each control from the remoteConfig store inherited from the
 * base fragment. The single onClick handler either writes a checkbox's new state back or opens a
 * chooser dialog. The small listener classes at the end receive a dialog choice, store it through
 * remoteConfig and refresh the matching label. The download folder comes from the system tree
 * picker on Android 6.0 and later, with its result arriving in onActivityResult, or otherwise from
 * a FolderPicker dialog assembled inline; showDictionaryPicker is a static variant that writes to
 * an AppPrefs instead.
 */
package com.obsalio.bbclearningenglish.activity.fragment.other;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obsalio.bbclearningenglish.R;
import com.obsalio.bbclearningenglish.activity.MainActivity;
import com.obsalio.bbclearningenglish.activity.fragment.BaseFragment;
import com.obsalio.bbclearningenglish.prefs.AppPrefs;
import com.obsalio.bbclearningenglish.model.Dictionary;
import com.obsalio.bbclearningenglish.utils.FolderPicker;
import com.obsalio.bbclearningenglish.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

/**
 * The annotated view fields are filled by the view binding and cleared again on unbind, so they
 * are usable only between those two points; setupViews and every handler read them.
 */
public class SettingFragment extends BaseFragment {
    @BindView(R.id.cb_notify_setting) CheckBox cbNotify;
    @BindView(R.id.cb_touch_translate) CheckBox cbTouchTranslate;
    @BindView(R.id.cb_auto_head_phone) CheckBox cbHeadSetAuto;
    @BindView(R.id.txt_font_size) TextView txtFontSize;
    @BindView(R.id.txt_dict) TextView txtDict;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.txt_download) TextView txtDownload;
    /**
     * Display names for the font sizes, loaded in setupViews; a stored font size is an index into
     * this array.
     */
    private String[] fontSizeNames;
    /**
     * A new picker is created each time the folder dialog opens before Android 6.0, and the inline
     * dialog setup in onClick writes its views, adapter and dialog into it.
     */
    private FolderPicker fileChooser;

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    @Override
    protected final void setupViews() {
        super.setupViews();
        // The host activity must be MainActivity, because the next line casts it to attach the
        // drawer toggle to this toolbar.
        toolbar.setTitle(R.string.fragment_setting_title);
        ((MainActivity) getActivity()).setupDrawerToggle(toolbar);

        // Each checkbox starts from its stored value, and onClick writes it back whenever it is
        // tapped.
        cbNotify.setChecked(remoteConfig.isNotify());
        cbTouchTranslate.setChecked(remoteConfig.isTouchTranslate());
        cbHeadSetAuto.setChecked(remoteConfig.isHeadSetAuto());
        // This must be loaded before updateFontSizeText, which indexes into it.
        fontSizeNames = getResources().getStringArray(R.array.list_font_size);
        updateFontSizeText();
        updateDictText();
        txtDownload.setText(remoteConfig.getDownloadLocation());
    }

    /**
     * Nothing is prepared here; all view setup happens in setupViews.
     */
    @Override
    protected final void initViewComponents(View view) {

    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_setting;
    }

    /**
     * One handler serves all six bound views and dispatches on the view id. CompoundButton toggles
     * before its click listener runs, so for the checkboxes isChecked already gives the new state.
     */
    @OnClick({ R.id.cb_notify_setting, R.id.cb_touch_translate, R.id.layout_font_size,
            R.id.layout_dict, R.id.layout_download, R.id.cb_auto_head_phone })
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cb_notify_setting:
                remoteConfig.setNotify(cbNotify.isChecked());
                break;
            case R.id.cb_touch_translate:
                remoteConfig.setTouchTranslate(cbTouchTranslate.isChecked());
                break;
            case R.id.cb_auto_head_phone:
                remoteConfig.setHeadSetAuto(cbHeadSetAuto.isChecked());
                break;
            // The dialog rows come from fontSizeNames, so the row index handed to
            // FontSizeClickListener is always a valid index for updateFontSizeText.
            case R.id.layout_font_size:
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setItems(fontSizeNames, new FontSizeClickListener(this));
                builder.show();
                break;
            case R.id.layout_dict:
                // Use the GSON package to read the JSON code easily
                String txt = FirebaseRemoteConfig.getInstance().getString("list_dict", "configns:firebase");
                // Gson needs a TypeToken subclass to keep the array element type available at
                // runtime.
                Type dictType = new DictionaryArrayType(this).getType();
                Dictionary[] dicts = new Gson().fromJson(txt, dictType);


                // When the remote value parses to null, the built-in JSON list is parsed instead
                // with the same type, so dicts is non-null below.
                if (dicts == null) {
                    String dictString = "[{\"name\":\"Don't use dictionary\",\"url\":\"\"},{\"name\":\"English - Arabic Dictionary\",\"url\":\"https://cdn.dictionary.example/dict/en_ar/\"},{\"name\":\"English - Chinese Dictionary\",\"url\":\"https://cdn.dictionary.example/dict/en_cn/\"},{\"name\":\"English - Dutch dictionary\",\"url\":\"https://cdn.dictionary.example/dict/en_du/\"},{\"name\":\"English - English Dictionary\",\"url\":\"https://cdn.dictionary.example/dict/en_en/\"},{\"name\":\"English - French Dictionary\",\"url\":\"https://cdn.dictionary.example/dict/en_fr/\"},{\"name\":\"English - German Dictionary\",\"url\":\"https://cdn.dictionary.example/dict/en_de/\"},{\"name\":\"English - Greek Dictionary\",\"url\":\"https://cdn.dictionary.example/dict/en_el/\"},{\"name\":\"English - Hindi Dictionary\",\"url\":\"https://cdn.dictionary.example/dict/en_hi/\"},{\"name\":\"English - Indonesian Dictionary\",\"url\":\"https://cdn.dictionary.example/dict/en_id/\"},{\"name\":\"English - Italian Dictionary\",\"url\":\"https://cdn.dictionary.example/dict/en_it/\"},{\"name\":\"English - Japanese Dictionary\",\"url\":\"https://cdn.dictionary.example/dict/en_jp/\"},{\"name\":\"English - Korean Dictionary\",\"url\":\"https://cdn.dictionary.example/dict/en_kr/\"},{\"name\":\"English - Polish Dictionary\",\"url\":\"https://cdn.dictionary.example/dict/en_pl/\"},{\"name\":\"English - Portuguese Dictionary\",\"url\":\"https://cdn.dictionary.example/dict/en_pt/\"},{\"name\":\"English - Russian Dictionary\",\"url\":\"https://cdn.dictionary.example/dict/en_ru/\"},{\"name\":\"English - Spanish Dictionary\",\"url\":\"https://cdn.dictionary.example/dict/en_es/\"},{\"name\":\"English - Thai Dictionary\",\"url\":\"https://cdn.dictionary.example/dict/en_th/\"},{\"name\":\"English - Turkish Dictionary\",\"url\":\"https://cdn.dictionary.example/dict/en_tr/\"},{\"name\":\"English - Urdu Dictionary\",\"url\":\"https://cdn.dictionary.example/dict/en_urdu/\"},{\"name\":\"English - Vietnamese Dictionary\",\"url\":\"https://cdn.dictionary.example/dict/en_vi/\"}]";
                    dicts = new Gson().fromJson(dictString, dictType);
                }


                // Names are copied in the same order, so row i of the dialog maps to dicts[i] in
                // DictionaryClickListener.
                String[] dictName = new String[dicts.length];
                for (int i = 0; i < dictName.length; i++) {
                    Dictionary dict = dicts[i];
                    dictName[i] = dict.name;
                }

                AlertDialog.Builder dictBuilder = new AlertDialog.Builder(getContext());
                dictBuilder.setItems(dictName, new DictionaryClickListener(this, dicts));
                dictBuilder.show();
                break;
            case R.id.layout_download:
                // On Android 6.0 and later the system folder picker is used, and its result
                // returns through onActivityResult under the same request code 45.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    startActivityForResult(intent, 45);
                } else {
                    // Older releases build the FolderPicker dialog by hand, and the chosen path
                    // comes back through DownloadPathListener.
                    fileChooser = new FolderPicker(getContext(), new DownloadPathListener(this));
                    fileChooser.canBrowse = true;
                    // Start from the saved location, or from the default one if it is not a directory
                    String savedPath = remoteConfig.getDownloadLocation();
                    File savedDir = new File(savedPath);
                    // Example: a saved path that was deleted, or that names a file, falls back to
                    // fileChooser.rootPath, while an existing folder is used as it is.
                    String startPath = !savedDir.exists() || !savedDir.isDirectory() ? fileChooser.rootPath : savedPath;
                    String canonicalPath;
                    try {
                        // The canonical form resolves relative parts and links into one absolute
                        // path; if that fails, the method returns and no dialog opens.
                        canonicalPath = new File(startPath).getCanonicalPath();
                    } catch (IOException e) {
                        return;
                    }
                    // currentPath and folderNames must agree, because the adapter and the item
                    // listener below both read the directories list taken from folderNames.
                    fileChooser.currentPath = canonicalPath;
                    fileChooser.folderNames = fileChooser.listFolders(canonicalPath);
                    List<String> directories = fileChooser.folderNames;
                    // This dialog uses the framework AlertDialog, unlike the support-library
                    // dialogs used for font size and dictionary.
                    android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(fileChooser.context);
                    View dialogView = LayoutInflater.from(fileChooser.context).inflate(R.layout.dialog_choose_file, null);
                    dialogBuilder.setView(dialogView);
                    // The nav-up image is stored in newFolderButton and later gets the
                    // UpClickListener, while the create-folder image gets NewFolderClickListener.
                    fileChooser.newFolderButton = dialogView.findViewById(R.id.img_nav_up);
                    fileChooser.pathView = (TextView) dialogView.findViewById(R.id.txt_directory_current);
                    ImageView imgCreateFolder = (ImageView) dialogView.findViewById(R.id.img_create_folder);
                    ListView listDirectory = (ListView) dialogView.findViewById(R.id.list_directory);
                    fileChooser.cancelButton = dialogView.findViewById(R.id.txt_cancel);
                    fileChooser.selectButton = dialogView.findViewById(R.id.txt_confirm);
                    fileChooser.pathView.setText(canonicalPath);
                    imgCreateFolder.setOnClickListener(new FolderPicker.NewFolderClickListener(fileChooser));
                    // Folder creation is hidden only when browsing is off; canBrowse was set to
                    // true above, so here the icon stays visible.
                    if (!fileChooser.canBrowse) {
                        imgCreateFolder.setVisibility(View.GONE);
                    }
                    fileChooser.adapter = new FolderPicker.FolderAdapter(fileChooser, fileChooser.context, directories);
                    listDirectory.setAdapter(fileChooser.adapter);
                    listDirectory.setOnItemClickListener(new FolderPicker.FolderClickListener(fileChooser, directories));
                    dialogBuilder.setCancelable(true);
                    // The dialog is stored on fileChooser before the button listeners are
                    // attached, so it is already set by the time any of them runs.
                    fileChooser.dialog = dialogBuilder.create();
                    fileChooser.cancelButton.setOnClickListener(new FolderPicker.CancelClickListener(fileChooser));
                    fileChooser.selectButton.setOnClickListener(new FolderPicker.SelectClickListener(fileChooser));
                    fileChooser.newFolderButton.setOnClickListener(new FolderPicker.UpClickListener(fileChooser));
                    fileChooser.dialog.show();
                }
                break;
        }
    }

    /**
     * remoteConfig.getFontSize() is an index into fontSizeNames, so it must lie in 0..length-1 of
     * R.array.list_font_size. A larger stored value throws ArrayIndexOutOfBoundsException.
     */
    final void updateFontSizeText() {
        txtFontSize.setText(fontSizeNames[remoteConfig.getFontSize()]);
    }

    /**
     * remoteConfig.getDictionary() must return a non-null Dictionary here.
     */
    final void updateDictText() {
        txtDict.setText(remoteConfig.getDictionary().name);
    }

    /**
     * Static dictionary chooser that needs no fragment: it loads the list the same way onClick
     * does, stores the choice in prefs and then runs onComplete if one is given. Dismissing the
     * dialog without picking a row neither stores anything nor runs onComplete.
     */
    public static void showDictionaryPicker(final AppPrefs prefs, Context context, @Nullable final Runnable onComplete) {
        String txt = FirebaseRemoteConfig.getInstance().getString("list_dict", "configns:firebase");
        Dictionary[] temp = new Gson().fromJson(txt, new com.google.gson.reflect.TypeToken<Dictionary[]>() {
        }.getType());
        if (temp == null) {
            String dictString = "[{\"name\":\"Don't use dictionary\",\"url\":\"\"},{\"name\":\"English - Arabic Dictionary\",\"url\":\"https://cdn.dictionary.example/dict/en_ar/\"},{\"name\":\"English - Chinese Dictionary\",\"url\":\"https://cdn.dictionary.example/dict/en_cn/\"},{\"name\":\"English - Dutch dictionary\",\"url\":\"https://cdn.dictionary.example/dict/en_du/\"},{\"name\":\"English - English Dictionary\",\"url\":\"https://cdn.dictionary.example/dict/en_en/\"},{\"name\":\"English - French Dictionary\",\"url\":\"https://cdn.dictionary.example/dict/en_fr/\"},{\"name\":\"English - German Dictionary\",\"url\":\"https://cdn.dictionary.example/dict/en_de/\"},{\"name\":\"English - Greek Dictionary\",\"url\":\"https://cdn.dictionary.example/dict/en_el/\"},{\"name\":\"English - Hindi Dictionary\",\"url\":\"https://cdn.dictionary.example/dict/en_hi/\"},{\"name\":\"English - Indonesian Dictionary\",\"url\":\"https://cdn.dictionary.example/dict/en_id/\"},{\"name\":\"English - Italian Dictionary\",\"url\":\"https://cdn.dictionary.example/dict/en_it/\"},{\"name\":\"English - Japanese Dictionary\",\"url\":\"https://cdn.dictionary.example/dict/en_jp/\"},{\"name\":\"English - Korean Dictionary\",\"url\":\"https://cdn.dictionary.example/dict/en_kr/\"},{\"name\":\"English - Polish Dictionary\",\"url\":\"https://cdn.dictionary.example/dict/en_pl/\"},{\"name\":\"English - Portuguese Dictionary\",\"url\":\"https://cdn.dictionary.example/dict/en_pt/\"},{\"name\":\"English - Russian Dictionary\",\"url\":\"https://cdn.dictionary.example/dict/en_ru/\"},{\"name\":\"English - Spanish Dictionary\",\"url\":\"https://cdn.dictionary.example/dict/en_es/\"},{\"name\":\"English - Thai Dictionary\",\"url\":\"https://cdn.dictionary.example/dict/en_th/\"},{\"name\":\"English - Turkish Dictionary\",\"url\":\"https://cdn.dictionary.example/dict/en_tr/\"},{\"name\":\"English - Urdu Dictionary\",\"url\":\"https://cdn.dictionary.example/dict/en_urdu/\"},{\"name\":\"English - Vietnamese Dictionary\",\"url\":\"https://cdn.dictionary.example/dict/en_vi/\"}]";
            temp = new Gson().fromJson(dictString, new com.google.gson.reflect.TypeToken<Dictionary[]>() {
            }.getType());
        }
        // This final copy lets the anonymous listener below capture the array. fDicts must hold at
        // least one entry, since its length minus one sizes the name array.
        final Dictionary[] fDicts = temp;
        // The first entry ("don't use dictionary") is left out of this picker
        String[] dictName = new String[fDicts.length - 1];
        // Example: with the 21-entry built-in list, dictName gets 20 names, and fDicts[1] becomes
        // row 0.
        for (int i = 1; i < fDicts.length; i++) {
            Dictionary dict = fDicts[i];
            dictName[i - 1] = dict.name;
        }

        AlertDialog.Builder dictBuilder = new AlertDialog.Builder(context);
        dictBuilder.setItems(dictName, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The skipped first entry is added back here, so tapping row 0 stores fDicts[1].
                prefs.setDictionary(fDicts[which + 1]);
                if (onComplete != null) {
                    onComplete.run();
                }
            }
        });
        dictBuilder.show();
    }

    /**
     * Handles the tree picker started in onClick; other request codes and cancelled results leave
     * the settings unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        new StringBuilder().append(requestCode);
        if (requestCode == 45 && resultCode == Activity.RESULT_OK) {
            // Get Uri from Storage Access Framework.
            if (resultData != null) {
                // Two forms are stored: the path text from FileUtils.getTreePath, shown in the
                // label and saved as the location, and the tree Uri saved as a string.
                Uri treeUri = resultData.getData();
                treeUri.toString();
                String treePath = FileUtils.getTreePath(treeUri, getContext());
                txtDownload.setText(treePath);
                remoteConfig.setDownloadLocation(treePath);
                remoteConfig.setDownloadLocationUri(treeUri.toString());
            }
        }
    }

    /**
     * Callback for the pre-6.0 folder dialog; it updates the label and the stored path, but not
     * the stored Uri that the tree picker also writes.
     */
    static final class DownloadPathListener implements FolderPicker.PathSelectedListener {
        final SettingFragment fragment;

        DownloadPathListener(SettingFragment settingFragment) {
            this.fragment = settingFragment;
        }

        @Override
        public final void onPathSelected(String path) {
            this.fragment.txtDownload.setText(path);
            this.fragment.remoteConfig.setDownloadLocation(path);
        }
    }

    /**
     * Receives the tapped row index from the font size dialog, saves it directly as the font size,
     * then refreshes the label from fontSizeNames.
     */
    static final class FontSizeClickListener implements DialogInterface.OnClickListener {
        final SettingFragment fragment;

        FontSizeClickListener(SettingFragment settingFragment) {
            this.fragment = settingFragment;
        }

        @Override
        public final void onClick(DialogInterface dialogInterface, int i) {
            this.fragment.remoteConfig.setFontSize(i);
            this.fragment.updateFontSizeText();
        }
    }

    /**
     * Subclassing TypeToken with a concrete argument keeps Dictionary[] readable at runtime, and
     * Gson uses it to know what to build.
     */
    static final class DictionaryArrayType extends TypeToken<Dictionary[]> {
        final SettingFragment fragment;

        DictionaryArrayType(SettingFragment settingFragment) {
            this.fragment = settingFragment;
        }
    }

    /**
     * Holds the same array the dialog names were built from, so index i selects the matching
     * Dictionary with no offset, unlike showDictionaryPicker.
     */
    static final class DictionaryClickListener implements DialogInterface.OnClickListener {
        final SettingFragment fragment;
        final Dictionary[] dictionaries;

        DictionaryClickListener(SettingFragment settingFragment, Dictionary[] dictionaryArr) {
            this.fragment = settingFragment;
            this.dictionaries = dictionaryArr;
        }

        @Override
        public final void onClick(DialogInterface dialogInterface, int i) {
            this.fragment.remoteConfig.setDictionary(this.dictionaries[i]);
            this.fragment.updateDictText();
        }
    }
}
