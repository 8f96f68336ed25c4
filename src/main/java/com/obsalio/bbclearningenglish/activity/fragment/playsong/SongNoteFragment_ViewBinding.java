/*
 * Connects SongNoteFragment's fields and its click handler to the views in the fragment's layout,
 * and later releases them. The constructor looks up each view by id and fails if one is missing.
 * It also routes clicks on btn_all_vocs through a debouncing listener to target.onClick. unbind
 * clears the fields and the listener, and it may be called only once.
 */
package com.obsalio.bbclearningenglish.activity.fragment.playsong;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obsalio.bbclearningenglish.R;

public class SongNoteFragment_ViewBinding implements Unbinder {
  private SongNoteFragment target;

  /**
   * Kept so unbind can remove the click listener it set.
   */
  private View btnAllVocsView;

  @UiThread
  public SongNoteFragment_ViewBinding(final SongNoteFragment target, View source) {
    this.target = target;

    View view;
    target.recyclerViewNote = Utils.findRequiredViewAsType(source, R.id.recycle_note, "field 'recyclerViewNote'", RecyclerView.class);
    target.errorView = Utils.findRequiredView(source, R.id.errorBox, "field 'errorView'");
    target.btnAddRemove = Utils.findRequiredViewAsType(source, R.id.btn_add_remove_vocs, "field 'btnAddRemove'", Button.class);
    view = Utils.findRequiredView(source, R.id.btn_all_vocs, "method 'onClick'");
    btnAllVocsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SongNoteFragment target = this.target;
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerViewNote = null;
    target.errorView = null;
    target.btnAddRemove = null;

    btnAllVocsView.setOnClickListener(null);
    btnAllVocsView = null;
  }
}
