package com.obsalio.bbclearningenglish.utils;

import android.view.View;

public final class FolderPicker$2 implements View.OnClickListener {
    final FolderPicker picker;

    public FolderPicker$2(FolderPicker picker) {
        this.picker = picker;
    }

    @Override
    public final void onClick(View v) {
        if (picker.listener != null) {
            picker.listener.onPathSelected(picker.currentPath);
        }
        picker.dialog.dismiss();
    }
}
