package com.obsalio.bbclearningenglish.utils;

import android.view.View;

import java.io.File;

public final class FolderPicker$3 implements View.OnClickListener {
    final FolderPicker picker;

    public FolderPicker$3(FolderPicker picker) {
        this.picker = picker;
    }

    @Override
    public final void onClick(View v) {
        if (picker.currentPath.equals("/") || picker.currentPath.equals("")) {
            return;
        }
        picker.currentPath = new File(picker.currentPath).getParent();
        picker.folderNames.clear();
        picker.folderNames.addAll(picker.listFolders(picker.currentPath));
        picker.pathView.setText(picker.currentPath);
        picker.adapter.notifyDataSetChanged();
    }
}
