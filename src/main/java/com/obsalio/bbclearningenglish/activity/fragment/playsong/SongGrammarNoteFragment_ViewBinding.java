/*
 * Connects SongGrammarNoteFragment's WebView, error box, error text and reload button to views
 * found by id in the inflated layout, and sends reload-button taps to its onClick. A lookup throws
 * with the field's name if the view is missing or of the wrong type. unbind clears those fields
 * and the click listener, and it may run only once per binding.
 */
package com.obsalio.bbclearningenglish.activity.fragment.playsong;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obsalio.bbclearningenglish.R;

public class SongGrammarNoteFragment_ViewBinding implements Unbinder {
  private SongGrammarNoteFragment target;

  private View btnReloadView;

  @UiThread
  public SongGrammarNoteFragment_ViewBinding(final SongGrammarNoteFragment target, View source) {
    this.target = target;

    View view;
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    target.errorView = Utils.findRequiredView(source, R.id.errorBox, "field 'errorView'");
    target.txtError = Utils.findRequiredViewAsType(source, R.id.txtError, "field 'txtError'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnReload, "field 'btnReload' and method 'onClick'");
    target.btnReload = Utils.castView(view, R.id.btnReload, "field 'btnReload'", Button.class);
    // The button is kept here so its listener can still be removed after the target's field is set
    // to null.
    btnReloadView = view;
    // The debouncing listener drops repeated taps that arrive in quick succession, so one burst of
    // taps starts one reload.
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
    SongGrammarNoteFragment target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.errorView = null;
    target.txtError = null;
    target.btnReload = null;

    // Removing the listener stops a late tap from reaching a fragment whose views are gone.
    btnReloadView.setOnClickListener(null);
    btnReloadView = null;
  }
}
