package com.obsalio.bbclearningenglish.utils;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

public final class FolderPicker$6 implements AdapterView.OnItemClickListener {
    final FolderPicker picker;
    final List folders;

    public FolderPicker$6(FolderPicker picker, List folders) {
        this.picker = picker;
        this.folders = folders;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (picker.currentPath.endsWith("/")) {
            picker.currentPath += (String) folders.get(position);
        } else {
            picker.currentPath += "/" + folders.get(position);
        }
        picker.folderNames.clear();
        picker.folderNames.addAll(picker.listFolders(picker.currentPath));
        picker.pathView.setText(picker.currentPath);
        picker.adapter.notifyDataSetChanged();
    }
}
