package com.obsalio.bbclearningenglish.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import java.io.File;

public final class FolderPicker$5 implements View.OnClickListener {
    final FolderPicker picker;

    public FolderPicker$5(FolderPicker picker) {
        this.picker = picker;
    }

    @Override
    public final void onClick(View v) {
        final EditText input = new EditText(picker.context);

        AlertDialog.Builder builder = new AlertDialog.Builder(picker.context);
        builder.setTitle("New folder name");
        builder.setView(input);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                String newFolder = input.getText().toString();
                String path = picker.currentPath + "/" + newFolder;
                File file = new File(path);
                boolean result = false;
                if (!file.exists()) {
                    result = file.mkdir();
                }
                if (result) {
                    picker.currentPath += "/" + newFolder;
                    picker.folderNames.clear();
                    picker.folderNames.addAll(picker.listFolders(picker.currentPath));
                    picker.pathView.setText(picker.currentPath);
                    picker.adapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showShortToast(picker.context, "Failed to create '" + newFolder + "' folder");
                }
            }
        });
        builder.setNegativeButton("Cancel", null);

        builder.show();
    }
}
