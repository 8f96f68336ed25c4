/*
 * Holds the state of a folder-browsing dialog rooted at external storage, kept in public fields
 * that the nested listeners read and change. Each navigation listener updates currentPath, refills
 * folderNames from listFolders, sets the path label and notifies the adapter. Select passes
 * currentPath to the PathSelectedListener and dismisses the dialog. The dialog, pathView,
 * folderNames and adapter fields are not set in this code, so they must be assigned before any
 * listener fires.
 */
package com.obsalio.bbclearningenglish.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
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
    /**
     * Listeners change this list in place and then call notifyDataSetChanged. The change shows
     * only if the adapter was built on this same list.
     */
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
            // getCanonicalPath resolves symbolic links. On IOException the absolute path is kept.
            rootPath = new File(rootPath).getCanonicalPath();
        } catch (IOException e) {
            // keep the absolute path
        }
    }

    /**
     * Returns the names of the direct subdirectories sorted by String.compareTo, so "B" comes
     * before "a". A missing path, a plain file or an exception during listing gives an empty or
     * partial list.
     */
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

    public static final class CancelClickListener implements View.OnClickListener {
        final FolderPicker picker;

        public CancelClickListener(FolderPicker picker) {
            this.picker = picker;
        }

        @Override
        public final void onClick(View v) {
            picker.dialog.dismiss();
        }
    }

    public static final class SelectClickListener implements View.OnClickListener {
        final FolderPicker picker;

        public SelectClickListener(FolderPicker picker) {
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

    public static final class UpClickListener implements View.OnClickListener {
        final FolderPicker picker;

        public UpClickListener(FolderPicker picker) {
            this.picker = picker;
        }

        @Override
        public final void onClick(View v) {
            // Stops at the filesystem root or an empty path. From "/sdcard" the parent is "/".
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

    public static final class NewFolderClickListener implements View.OnClickListener {
        final FolderPicker picker;

        public NewFolderClickListener(FolderPicker picker) {
            this.picker = picker;
        }

        @Override
        public final void onClick(View v) {
            // Asks for a name and creates that folder inside currentPath. mkdir runs only when
            // nothing exists at that path, so an existing name shows the failure toast. An empty
            // name resolves to currentPath itself, which already exists, so it also fails. On
            // success the picker moves into the new folder.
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

    public static final class FolderClickListener implements AdapterView.OnItemClickListener {
        final FolderPicker picker;
        /**
         * The list that the clicked position indexes into. It is read before folderNames is
         * cleared, so the same list can serve as both.
         */
        final List<String> folders;

        public FolderClickListener(FolderPicker picker, List<String> folders) {
            this.picker = picker;
            this.folders = folders;
        }

        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Avoids a double slash: from "/", picking "sdcard" gives "/sdcard".
            if (picker.currentPath.endsWith("/")) {
                picker.currentPath += folders.get(position);
            } else {
                picker.currentPath += "/" + folders.get(position);
            }
            picker.folderNames.clear();
            picker.folderNames.addAll(picker.listFolders(picker.currentPath));
            picker.pathView.setText(picker.currentPath);
            picker.adapter.notifyDataSetChanged();
        }
    }

    public static final class FolderAdapter extends ArrayAdapter<String> {
        final FolderPicker picker;

        public FolderAdapter(FolderPicker picker, Context context, List<String> folders) {
            // Uses the platform select_dialog_item row, with the name shown in text1.
            super(context, android.R.layout.select_dialog_item, android.R.id.text1, folders);
            this.picker = picker;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // Rows wrap to their content height with no ellipsis, so long folder names are shown
            // in full instead of being cut off.
            View view = super.getView(position, convertView, parent);
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                tv.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                tv.setEllipsize(null);
            }
            return view;
        }
    }
}
