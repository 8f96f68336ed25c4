/*
 * Copies the pager, tab strip and toolbar views of a SubCategoryFragment's layout into its fields,
 * and clears them on unbind. The constructor looks each view up by id in the given root view, and
 * ButterKnife's required lookup throws if a view is missing or has another type. Each binding can
 * be unbound just once.
 */
package com.obsalio.bbclearningenglish.activity.fragment.listsong;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obsalio.bbclearningenglish.R;

public class SubCategoryFragment_ViewBinding implements Unbinder {
  private SubCategoryFragment target;

  @UiThread
  public SubCategoryFragment_ViewBinding(SubCategoryFragment target, View source) {
    this.target = target;

    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
    target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", TabLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SubCategoryFragment target = this.target;
    // A second unbind finds target already cleared by the first, so it throws instead of nulling
    // the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pager = null;
    target.tabs = null;
    target.toolbar = null;
  }
}
