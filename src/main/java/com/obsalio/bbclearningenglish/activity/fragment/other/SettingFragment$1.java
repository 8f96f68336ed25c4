package com.obsalio.bbclearningenglish.activity.fragment.other;

import com.obsalio.bbclearningenglish.utils.FolderPicker;

/**
 * Receives the folder chosen in FolderPicker, shows it, and saves it as the download path. The
 * saved URI is not changed.
 */
final class SettingFragment$1 implements FolderPicker.PathSelectedListener {
    final SettingFragment fragment;

    SettingFragment$1(SettingFragment settingFragment) {
        this.fragment = settingFragment;
    }

    @Override
    public final void onPathSelected(String path) {
        this.fragment.txtDownload.setText(path);
        this.fragment.remoteConfig.setDownloadLocation(path);
    }
}
