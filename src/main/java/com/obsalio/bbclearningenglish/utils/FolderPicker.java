package com.obsalio.bbclearningenglish.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class FolderPicker {
    public AlertDialog dialog;
    public TextView pathView;
    public List<String> folderNames = null;
    public ArrayAdapter<String> adapter = null;
    public Context context;
    public View selectButton;
    public View cancelButton;
    public View newFolderButton;
    public boolean canBrowse = true;
    public String rootPath = "";
    public String currentPath = "";
    PathSelectedListener listener = null;

    public FolderPicker(Context context, PathSelectedListener listener) {
        this.context = context;
        rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        this.listener = listener;

        // try to resolve root path
        try {
            rootPath = new File(rootPath).getCanonicalPath();
        } catch (IOException e) {
            // keep the absolute path
        }
    }

    public final List<String> listFolders(String parentPath) {
        List<String> dirs = new ArrayList<>();
        try {
            File dir = new File(parentPath);
            if (dir.exists() && dir.isDirectory()) {
                for (File file : dir.listFiles()) {
                    if (file.isDirectory()) {
                        dirs.add(file.getName());
                    }
                }
            }
        } catch (Exception e) {
            // ignore
        }
        Collections.sort(dirs, new Comparator<String>() {
            @Override
            public final int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
        });
        return dirs;
    }

    public interface PathSelectedListener {
        void onPathSelected(String selectedPath);
    }
}
