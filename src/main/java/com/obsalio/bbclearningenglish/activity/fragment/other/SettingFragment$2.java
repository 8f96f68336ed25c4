package com.obsalio.bbclearningenglish.activity.fragment.other;

import android.content.DialogInterface;

final class SettingFragment$2 implements DialogInterface.OnClickListener {
    final SettingFragment fragment;

    SettingFragment$2(SettingFragment settingFragment) {
        this.fragment = settingFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        String.valueOf(i);
        this.fragment.remoteConfig.setFontSize(i);
        this.fragment.updateFontSizeText();
    }
}
