/*
 * Fills BaseFragment's hooks: getLayoutId picks the shared text layout, initViewComponents finds
 * the toolbar and text view, and setupViews uses those fields to title the toolbar, link it to the
 * drawer and show the FAQ.
 */
package com.obsalio.bbclearningenglish.activity.fragment.other;

import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.obsalio.bbclearningenglish.R;
import com.obsalio.bbclearningenglish.activity.fragment.BaseFragment;

/**
 * Frequently asked questions: a page of text under the toolbar.
 */
public class FaqFragment extends BaseFragment {
    /**
     * Protected so subclasses reusing this layout, such as FollowUsFragment, can set their own
     * title and text.
     */
    protected Toolbar toolbar;
    protected TextView txtContent;

    public static FaqFragment newInstance() {
        return new FaqFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_text;
    }

    @Override
    protected void initViewComponents(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        txtContent = (TextView) view.findViewById(R.id.txt_content);
    }

    @Override
    protected void setupViews() {
        toolbar.setTitle(R.string.menu_faq);
        activity.setupDrawerToggle(toolbar);
        // Html.fromHtml turns the resource's markup into styled text, so faq_html holds HTML
        // rather than plain text.
        txtContent.setText(Html.fromHtml(getString(R.string.faq_html)));
    }
}
