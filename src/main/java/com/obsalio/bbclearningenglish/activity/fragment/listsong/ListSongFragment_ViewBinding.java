/*
 * Binds ListSongFragment to its layout: the constructor looks up the list, error box, refresh
 * layout and toolbar by id into the fragment's fields and routes refresh button clicks to onClick,
 * and unbind clears all of them again and may run only once per binding.
 */
package com.obsalio.bbclearningenglish.activity.fragment.listsong;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obsalio.bbclearningenglish.R;
import com.obsalio.bbclearningenglish.view.ListSwipeRefreshLayout;

public class ListSongFragment_ViewBinding implements Unbinder {
  private ListSongFragment target;

  private View viewBtnRefresh;

  @UiThread
  public ListSongFragment_ViewBinding(final ListSongFragment target, View source) {
    this.target = target;

    View view;
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", RecyclerView.class);
    target.viewBoxError = Utils.findRequiredView(source, R.id.box_error_load_data, "field 'viewBoxError'");
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe, "field 'swipeRefreshLayout'", ListSwipeRefreshLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.btn_refresh, "method 'onClick'");
    // The button is kept so unbind can remove its listener.
    viewBtnRefresh = view;
    // Forwards each click to the fragment's onClick; this ButterKnife listener drops rapid repeat
    // clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ListSongFragment target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.viewBoxError = null;
    target.swipeRefreshLayout = null;
    target.toolbar = null;

    viewBtnRefresh.setOnClickListener(null);
    viewBtnRefresh = null;
  }
}
