package com.obsalio.bbclearningenglish.activity.fragment.other;

import android.content.DialogInterface;

import com.obsalio.bbclearningenglish.model.Dictionary;

final class SettingFragment$4 implements DialogInterface.OnClickListener {
    final SettingFragment fragment;
    final Dictionary[] dictionaries;

    SettingFragment$4(SettingFragment settingFragment, Dictionary[] dictionaryArr) {
        this.fragment = settingFragment;
        this.dictionaries = dictionaryArr;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.fragment.remoteConfig.setDictionary(this.dictionaries[i]);
        this.fragment.updateDictText();
    }
}
