/*
 * Dialog button handler that reopens the fragment's category picker, so another word source can be
 * chosen, and then dismisses the dialog it came from.
 */
package com.obsalio.bbclearningenglish.activity.fragment.quiz;

import android.content.DialogInterface;

final class CategoryDialogListener implements DialogInterface.OnClickListener {
    final VocabularyFragment fragment;

    CategoryDialogListener(VocabularyFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.fragment.showCategoryDialog();
        dialog.dismiss();
    }
}
