/*
 * Shows a dialog that browses folders, starting from external storage, and passes the folder the
 * user confirms to a ChosenDirectoryListener. chooseDirectory builds the dialog and wires its
 * buttons. m_dir holds the current path and m_subdirs is the one list behind the list adapter.
 * Going up, opening an entry or creating a folder changes m_dir and calls updateDirectory, which
 * refills that list in place. setNewFolderEnabled only has effect if called before
 * chooseDirectory, and isShow needs the dialog that chooseDirectory creates.
 */
package com.obsalio.bbclearningenglish.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obsalio.bbclearningenglish.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DirectoryChooserDialog {

  private boolean m_isNewFolderEnabled = true;
  private String m_sdcardDirectory = "";
  private Context m_context;
  private TextView txtDirectory;
  private View viewCancel;
  private View viewSelect;
  private View imgUp;
  private List<String> m_subdirs = null;
  private ChosenDirectoryListener m_chosenDirectoryListener = null;
  private ArrayAdapter<String> m_listAdapter = null;
  private AlertDialog dirsDialog;

  //////////////////////////////////////////////////////
  // Callback interface for selected directory
  //////////////////////////////////////////////////////
  public interface ChosenDirectoryListener {
    void onChosenDir(String chosenDir);
  }

  /**
   * Uses the canonical form of the external storage path as the default start; if canonicalizing
   * fails the absolute path is kept.
   */
  public DirectoryChooserDialog(Context context, ChosenDirectoryListener chosenDirectoryListener) {
    m_context = context;
    m_sdcardDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
    m_chosenDirectoryListener = chosenDirectoryListener;

    try {
      m_sdcardDirectory = new File(m_sdcardDirectory).getCanonicalPath();
    } catch (IOException ioe) {
    }
  }

  public boolean isShow() {
    return dirsDialog.isShowing();
  }

  ///////////////////////////////////////////////////////////////////////
  // chooseDirectory() - load directory chooser dialog for initial
  // default sdcard directory
  ///////////////////////////////////////////////////////////////////////
  public void chooseDirectory() {
    chooseDirectory(m_sdcardDirectory);
  }

  ///////////////////////////////////////////////////////////////////////
  // chooseDirectory(String) - load directory chooser dialog for the
  // given directory, falling back to the sdcard directory
  ///////////////////////////////////////////////////////////////////////
  public void chooseDirectory(String dir) {
    File dirFile = new File(dir);
    // A path that is missing or is not a folder falls back to the external storage folder; if
    // canonicalizing then fails, nothing is shown.
    if (!dirFile.exists() || !dirFile.isDirectory()) {
      dir = m_sdcardDirectory;
    }

    try {
      dir = new File(dir).getCanonicalPath();
    } catch (IOException ioe) {
      return;
    }

    m_dir = dir;
    // This list object is handed to the adapter and later refilled by updateDirectory, so it must
    // stay the same instance.
    m_subdirs = getDirectories(dir);

    AlertDialog.Builder dialogBuilder = createDirectoryChooserDialog(dir, m_subdirs);

    dirsDialog = dialogBuilder.create();

    viewCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dirsDialog.dismiss();
      }
    });
    viewSelect.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Current directory chosen
        // Call registered listener supplied with the chosen directory
        if (m_chosenDirectoryListener != null) {
          m_chosenDirectoryListener.onChosenDir(m_dir);
        }

        dirsDialog.dismiss();
      }
    });

    imgUp.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Stops at the root; for example "/storage" goes up to "/", and a press at "/" does
        // nothing.
        if (m_dir.equals("/") || m_dir.equals("")) {
          return;
        }
        m_dir = new File(m_dir).getParent();

        updateDirectory();
      }
    });
    dirsDialog.show();
  }

  private boolean createSubDir(String newDir) {
    File newDirFile = new File(newDir);
    if (!newDirFile.exists()) {
      // Creates only one level; returns false if the path already exists or mkdir fails, which
      // makes the caller show a failure message.
      return newDirFile.mkdir();
    }

    return false;
  }

  /**
   * Returns only the names of subfolders, sorted; a missing path, a plain file or a failed listing
   * all give an empty list.
   */
  private List<String> getDirectories(String dir) {
    List<String> dirs = new ArrayList<String>();
    try {
      File dirFile = new File(dir);

      if (!dirFile.exists() || !dirFile.isDirectory()) {
        return dirs;
      }

      // listFiles can return null when the folder cannot be read; the resulting exception is
      // swallowed and the empty list is returned.
      for (File file : dirFile.listFiles()) {
        if (file.isDirectory()) {
          dirs.add(file.getName());
        }
      }
    } catch (Exception e) {
    }

    Collections.sort(dirs, new Comparator<String>() {
      @Override
      public int compare(String o1, String o2) {
        // Plain String order is case-sensitive, so "Zeta" sorts before "alpha".
        return o1.compareTo(o2);
      }
    });
    return dirs;
  }

  private AlertDialog.Builder createDirectoryChooserDialog(String title,
      final List<String> listItems) {
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(m_context);

    View view = LayoutInflater.from(m_context).inflate(R.layout.dialog_choose_file, null);
    dialogBuilder.setView(view);

    imgUp = view.findViewById(R.id.img_nav_up);
    txtDirectory = (TextView) view.findViewById(R.id.txt_directory_current);
    ImageView imgCreateFolder = (ImageView) view.findViewById(R.id.img_create_folder);
    ListView dirList = (ListView) view.findViewById(R.id.list_directory);

    viewCancel = view.findViewById(R.id.txt_cancel);
    viewSelect = view.findViewById(R.id.txt_confirm);

    txtDirectory.setText(title);

    // Create new directory button
    imgCreateFolder.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        final EditText input = new EditText(m_context);

        // Show new folder name input dialog
        new AlertDialog.Builder(m_context).setTitle("New folder name")
            .setView(input)
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int whichButton) {
                Editable newDir = input.getText();
                String newDirName = newDir.toString();
                // Create new directory
                if (createSubDir(m_dir + "/" + newDirName)) {
                  // Navigate into the new directory
                  m_dir += "/" + newDirName;
                  updateDirectory();
                } else {
                  T.shorts(m_context, "Failed to create '" + newDirName + "' folder");
                }
              }
            })
            .setNegativeButton("Cancel", null)
            .show();
      }
    });

    if (!m_isNewFolderEnabled) {
      imgCreateFolder.setVisibility(View.GONE);
    }

    m_listAdapter = createListAdapter(listItems);
    dirList.setAdapter(m_listAdapter);
    dirList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        // Navigate into the sub-directory
        if (m_dir.endsWith("/")) {
          // listItems is the same list that updateDirectory refills, so the position always
          // indexes the entries currently shown.
          m_dir += listItems.get(position);
        } else {
          m_dir += "/" + listItems.get(position);
        }

        updateDirectory();
      }
    });

    dialogBuilder.setCancelable(true);

    return dialogBuilder;
  }

  /**
   * Current path shown in the dialog and passed to the listener on Select.
   */
  private String m_dir = "";

  public void setNewFolderEnabled(boolean isNewFolderEnabled) {
    m_isNewFolderEnabled = isNewFolderEnabled;
  }

  /**
   * Sets the path without checking it; a path that is not a folder simply shows an empty list.
   */
  public void updateCreateDirectory(String dir) {
    m_dir = dir;
    updateDirectory();
  }

  private void updateDirectory() {
    m_subdirs.clear();
    m_subdirs.addAll(getDirectories(m_dir));
    txtDirectory.setText(m_dir);
    m_listAdapter.notifyDataSetChanged();   // Notify listview for directory changes
  }

  private ArrayAdapter<String> createListAdapter(List<String> items) {
    return new ArrayAdapter<String>(m_context, android.R.layout.select_dialog_item,
        android.R.id.text1, items) {
      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (view instanceof TextView) {
          TextView textView = (TextView) view;
          // Lets long folder names wrap over several lines instead of being cut off.
          textView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
          textView.setEllipsize(null);      // Remove ellipsize
        }
        return view;
      }
    };
  }
}
