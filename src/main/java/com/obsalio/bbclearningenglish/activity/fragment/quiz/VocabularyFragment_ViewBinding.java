/*
 * Connects VocabularyFragment to its layout. The constructor looks up each required view by id,
 * stores it in the matching fragment field, and routes the next-question button to the fragment's
 * onClick through a debouncing listener. unbind reverses this by clearing the fields and the
 * listener so the fragment no longer holds views, and it may run only once per binding.
 */
package com.obsalio.bbclearningenglish.activity.fragment.quiz;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obsalio.bbclearningenglish.R;

public class VocabularyFragment_ViewBinding implements Unbinder {
    private VocabularyFragment target;
    private View nextButton;

    @UiThread
    public VocabularyFragment_ViewBinding(VocabularyFragment vocabularyFragment, View view) {
        this.target = vocabularyFragment;
        // Each lookup is required, so a layout that lacks one of these ids fails here, with the
        // field name in the message, rather than later with a null field.
        vocabularyFragment.tvScore = Utils.findRequiredViewAsType(view, R.id.tv_score, "field 'tvScore'", TextView.class);
        vocabularyFragment.tvLife = Utils.findRequiredViewAsType(view, R.id.tv_life, "field 'tvLife'", TextView.class);
        vocabularyFragment.tvResultTitle = Utils.findRequiredViewAsType(view, R.id.tv_result_title, "field 'tvResultTitle'", TextView.class);
        vocabularyFragment.tvResultDetail = Utils.findRequiredViewAsType(view, R.id.tv_result_detail, "field 'tvResultDetail'", TextView.class);
        vocabularyFragment.imgEmo = Utils.findRequiredViewAsType(view, R.id.img_emo, "field 'imgEmo'", ImageView.class);
        vocabularyFragment.switcher = Utils.findRequiredViewAsType(view, R.id.view_switcher, "field 'switcher'", ViewSwitcher.class);
        vocabularyFragment.imgEmoResult = Utils.findRequiredViewAsType(view, R.id.img_emo_result, "field 'imgEmoResult'", ImageView.class);
        vocabularyFragment.tvQuestion = Utils.findRequiredViewAsType(view, R.id.tv_question, "field 'tvQuestion'", TextView.class);
        this.nextButton = Utils.findRequiredView(view, R.id.btn_next_quiz, "method 'onClick'");
        // The debouncing listener drops rapid repeat clicks, so one tap gives one nextQuestion.
        this.nextButton.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View view) {
                vocabularyFragment.onClick(view);
            }
        });
    }

    @CallSuper
    public void unbind() {
        VocabularyFragment vocabularyFragment = this.target;
        // A second unbind finds target already null and throws.
        if (vocabularyFragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        vocabularyFragment.tvScore = null;
        vocabularyFragment.tvLife = null;
        vocabularyFragment.tvResultTitle = null;
        vocabularyFragment.tvResultDetail = null;
        vocabularyFragment.imgEmo = null;
        vocabularyFragment.switcher = null;
        vocabularyFragment.imgEmoResult = null;
        vocabularyFragment.tvQuestion = null;
        this.nextButton.setOnClickListener(null);
        this.nextButton = null;
    }
}
