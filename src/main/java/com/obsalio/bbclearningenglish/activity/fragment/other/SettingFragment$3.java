package com.obsalio.bbclearningenglish.activity.fragment.other;

import com.google.gson.reflect.TypeToken;
import com.obsalio.bbclearningenglish.model.Dictionary;

/**
 * Subclassed so that Gson can read the Dictionary[] type at runtime.
 */
final class SettingFragment$3 extends TypeToken<Dictionary[]> {
    final SettingFragment fragment;

    SettingFragment$3(SettingFragment settingFragment) {
        this.fragment = settingFragment;
    }
}
