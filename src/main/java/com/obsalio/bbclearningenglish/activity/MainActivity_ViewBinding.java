/*
 * Connects MainActivity's six view fields to views found by id under a source view, and unbind
 * reverses this by nulling those fields; the target reference is held only until unbind, so a
 * second unbind call throws.
 */
package com.obsalio.bbclearningenglish.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obsalio.bbclearningenglish.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails, naming the field in its message, when the id is absent or the
    // view is not of the given type, so each of these ids must exist under the source view.
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.layout_root, "field 'rootLayout'", ViewGroup.class);
    target.imgDict = Utils.findRequiredViewAsType(source, R.id.img_cart, "field 'imgDict'", ImageView.class);
    target.containerLayout = Utils.findRequiredViewAsType(source, R.id.adsContainer, "field 'containerLayout'", FrameLayout.class);
    target.navigationView = Utils.findRequiredViewAsType(source, R.id.navigation_view, "field 'navigationView'", NavigationView.class);
    target.navigationViewBottom = Utils.findRequiredViewAsType(source, R.id.navigation_bottom, "field 'navigationViewBottom'", NavigationView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before nulling the fields is what makes a repeated call hit the check above.
    this.target = null;

    target.drawerLayout = null;
    target.rootLayout = null;
    target.imgDict = null;
    target.containerLayout = null;
    target.navigationView = null;
    target.navigationViewBottom = null;
  }
}
