/*
 * Connects the settings fragment to its layout: it looks up each view by id, fills the fragment's
 * view fields and routes clicks on six views to the fragment's single onClick handler. The
 * constructor needs the inflated layout, and unbind reverses every step by clearing the fields and
 * listeners; it may be called only once.
 */
package com.obsalio.bbclearningenglish.activity.fragment.other;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obsalio.bbclearningenglish.R;

/**
 * Keeps the target and each clickable view so that unbind can remove the listeners set here;
 * target becomes null once unbound.
 */
public class SettingFragment_ViewBinding implements Unbinder {
    private SettingFragment target;
    private View cbNotifyView;
    private View cbTouchTranslateView;
    private View cbHeadSetAutoView;
    private View layoutFontSizeView;
    private View layoutDictView;
    private View layoutDownloadView;

    /**
     * findRequiredView throws when an id is missing from the layout and names the field or method
     * in its message. A layout change that drops one of these ids therefore fails here rather than
     * later through a null field.
     */
    @UiThread
    public SettingFragment_ViewBinding(final SettingFragment settingFragment, View view) {
        this.target = settingFragment;
        View findRequiredView = Utils.findRequiredView(view, R.id.cb_notify_setting, "field 'cbNotify' and method 'onClick'");
        settingFragment.cbNotify = Utils.castView(findRequiredView, R.id.cb_notify_setting, "field 'cbNotify'", CheckBox.class);
        this.cbNotifyView = findRequiredView;
        // DebouncingOnClickListener ignores repeat clicks until its pending reset has run on the
        // main thread, so a quick double tap does not open two dialogs. The clicked view is passed
        // on so onClick can switch on its id.
        findRequiredView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View view) {
                settingFragment.onClick(view);
            }
        });
        View findRequiredView2 = Utils.findRequiredView(view, R.id.cb_touch_translate, "field 'cbTouchTranslate' and method 'onClick'");
        settingFragment.cbTouchTranslate = Utils.castView(findRequiredView2, R.id.cb_touch_translate, "field 'cbTouchTranslate'", CheckBox.class);
        this.cbTouchTranslateView = findRequiredView2;
        findRequiredView2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View view) {
                settingFragment.onClick(view);
            }
        });
        View findRequiredView3 = Utils.findRequiredView(view, R.id.cb_auto_head_phone, "field 'cbHeadSetAuto' and method 'onClick'");
        settingFragment.cbHeadSetAuto = Utils.castView(findRequiredView3, R.id.cb_auto_head_phone, "field 'cbHeadSetAuto'", CheckBox.class);
        this.cbHeadSetAutoView = findRequiredView3;
        findRequiredView3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View view) {
                settingFragment.onClick(view);
            }
        });
        // These four views are only read or written by the fragment, so they get fields but no
        // listeners.
        settingFragment.txtFontSize = Utils.findRequiredViewAsType(view, R.id.txt_font_size, "field 'txtFontSize'", TextView.class);
        settingFragment.txtDict = Utils.findRequiredViewAsType(view, R.id.txt_dict, "field 'txtDict'", TextView.class);
        settingFragment.toolbar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        settingFragment.txtDownload = Utils.findRequiredViewAsType(view, R.id.txt_download, "field 't" +
                "xtDownload'", TextView.class);
        // The three layouts need only a click listener, so they are kept here for unbind but not
        // copied into the fragment.
        View findRequiredView4 = Utils.findRequiredView(view, R.id.layout_font_size, "method 'onClick'");
        this.layoutFontSizeView = findRequiredView4;
        findRequiredView4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View view) {
                settingFragment.onClick(view);
            }
        });
        View findRequiredView5 = Utils.findRequiredView(view, R.id.layout_dict, "method 'onClick'");
        this.layoutDictView = findRequiredView5;
        findRequiredView5.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View view) {
                settingFragment.onClick(view);
            }
        });
        View findRequiredView6 = Utils.findRequiredView(view, R.id.layout_download, "method 'onClick'");
        this.layoutDownloadView = findRequiredView6;
        findRequiredView6.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View view) {
                settingFragment.onClick(view);
            }
        });
    }

    /**
     * A second call throws, because target is cleared on the first. Listeners are removed through
     * the stored views before those references are dropped, so the views no longer call back into
     * the fragment.
     */
    @Override
    @CallSuper
    public void unbind() {
        SettingFragment settingFragment = this.target;
        if (settingFragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        settingFragment.cbNotify = null;
        settingFragment.cbTouchTranslate = null;
        settingFragment.cbHeadSetAuto = null;
        settingFragment.txtFontSize = null;
        settingFragment.txtDict = null;
        settingFragment.toolbar = null;
        settingFragment.txtDownload = null;
        this.cbNotifyView.setOnClickListener(null);
        this.cbNotifyView = null;
        this.cbTouchTranslateView.setOnClickListener(null);
        this.cbTouchTranslateView = null;
        this.cbHeadSetAutoView.setOnClickListener(null);
        this.cbHeadSetAutoView = null;
        this.layoutFontSizeView.setOnClickListener(null);
        this.layoutFontSizeView = null;
        this.layoutDictView.setOnClickListener(null);
        this.layoutDictView = null;
        this.layoutDownloadView.setOnClickListener(null);
        this.layoutDownloadView = null;
    }
}
