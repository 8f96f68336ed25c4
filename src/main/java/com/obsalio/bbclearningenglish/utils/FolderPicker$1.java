package com.obsalio.bbclearningenglish.utils;

import android.view.View;

public final class FolderPicker$1 implements View.OnClickListener {
    final FolderPicker picker;

    public FolderPicker$1(FolderPicker picker) {
        this.picker = picker;
    }

    @Override
    public final void onClick(View v) {
        picker.dialog.dismiss();
    }
}
