/*
 * Binds the flash-card fragment's fields and click handlers to views in its inflated layout, and
 * undoes that binding. The constructor looks up each required view by id, assigns it into the
 * fragment's package-visible fields, then gives four buttons debouncing listeners that forward to
 * the fragment's single onClick. unbind clears those fields, detaches the listeners and drops the
 * fragment reference, which also marks the binding as used up.
 */
package com.obsalio.bbclearningenglish.activity.fragment.quiz;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obsalio.bbclearningenglish.R;
import com.obsalio.bbclearningenglish.view.NumberProgressBar;

public class FlashCardFragment_ViewBinding implements Unbinder {
    /**
     * Kept so that unbind can clear the fragment's fields. A null value means unbind has already
     * run.
     */
    private FlashCardFragment target;

    /**
     * The four clickable views are kept only so that unbind can detach their listeners.
     */
    private View viewPlayAudio;

    private View viewSeeDefine;

    private View viewSubmitNotKnow;

    private View viewSubmitKnow;

    @UiThread
    public FlashCardFragment_ViewBinding(final FlashCardFragment target, View source) {
        this.target = target;

        View view;
        // Butter Knife's findRequiredView fails with an exception naming the field when the id is
        // not in the layout, and the AsType form also casts to the given class. A layout missing
        // any of these ids therefore stops binding.
        target.numberMaster = Utils.findRequiredViewAsType(source, R.id.npb_master_result, "field 'numberMaster'", NumberProgressBar.class);
        target.numberReview = Utils.findRequiredViewAsType(source, R.id.npb_review_result, "field 'numberReview'", NumberProgressBar.class);
        target.numberLearning = Utils.findRequiredViewAsType(source, R.id.npb_learning_result, "field 'numberLearning'", NumberProgressBar.class);
        target.txtMasterStatus = Utils.findRequiredViewAsType(source, R.id.txt_master_status, "field 'txtMasterStatus'", TextView.class);
        target.txtReviewStatus = Utils.findRequiredViewAsType(source, R.id.txt_review_status, "field 'txtReviewStatus'", TextView.class);
        target.txtLearningStatus = Utils.findRequiredViewAsType(source, R.id.txt_learning_status, "field 'txtLearningStatus'", TextView.class);
        target.rootLayoutAnimation = Utils.findRequiredView(source, R.id.layout_root_animation, "field 'rootLayoutAnimation'");
        target.questionLayout = Utils.findRequiredView(source, R.id.layout_question, "field 'questionLayout'");
        target.answerLayout = Utils.findRequiredView(source, R.id.layout_answer, "field 'answerLayout'");
        target.txtWordGame = Utils.findRequiredViewAsType(source, R.id.txt_word_game, "field 'txtWordGame'", TextView.class);
        target.txtWordGame2 = Utils.findRequiredViewAsType(source, R.id.txt_word_game2, "field 'txtWordGame2'", TextView.class);
        target.txtDefineGame = Utils.findRequiredViewAsType(source, R.id.txt_word_answer, "field 'txtDefineGame'", TextView.class);
        target.txtStatusLevel = Utils.findRequiredViewAsType(source, R.id.txt_status_level, "field 'txtStatusLevel'", TextView.class);
        target.txtStatusLevel2 = Utils.findRequiredViewAsType(source, R.id.txt_status_level2, "field 'txtStatusLevel2'", TextView.class);

        view = Utils.findRequiredView(source, R.id.img_play_audio, "method 'onClick'");
        viewPlayAudio = view;
        // Butter Knife's debouncing listener drops further clicks that arrive before the current
        // one has been dispatched. This keeps a double tap from running onClick twice, for example
        // starting two flips.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View view) {
                // All four buttons forward to the same onClick, which switches on the view id.
                target.onClick(view);
            }
        });

        view = Utils.findRequiredView(source, R.id.txt_submit_know, "method 'onClick'");
        viewSubmitKnow = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View view) {
                target.onClick(view);
            }
        });

        view = Utils.findRequiredView(source, R.id.txt_submit_not_know, "method 'onClick'");
        viewSubmitNotKnow = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View view) {
                target.onClick(view);
            }
        });

        view = Utils.findRequiredView(source, R.id.txt_see_define_game, "method 'onClick'");
        viewSeeDefine = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View view) {
                target.onClick(view);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        FlashCardFragment target = this.target;
        // A second unbind call throws here, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is nulled before the fields are cleared, so any re-entry sees the binding as
        // already cleared.
        this.target = null;

        target.numberMaster = null;
        target.numberReview = null;
        target.numberLearning = null;
        target.txtMasterStatus = null;
        target.txtReviewStatus = null;
        target.txtLearningStatus = null;
        target.rootLayoutAnimation = null;
        target.questionLayout = null;
        target.answerLayout = null;
        target.txtWordGame = null;
        target.txtWordGame2 = null;
        target.txtDefineGame = null;
        target.txtStatusLevel = null;
        target.txtStatusLevel2 = null;

        // Listeners are removed so the views no longer hold wrappers that reference the fragment.
        this.viewPlayAudio.setOnClickListener(null);
        this.viewPlayAudio = null;
        this.viewSubmitKnow.setOnClickListener(null);
        this.viewSubmitKnow = null;
        this.viewSubmitNotKnow.setOnClickListener(null);
        this.viewSubmitNotKnow = null;
        this.viewSeeDefine.setOnClickListener(null);
        this.viewSeeDefine = null;
    }
}
