/*
 * Dialog button handler that closes the dialog, whichever button was pressed, and does nothing
 * else.
 */
package com.obsalio.bbclearningenglish.activity.fragment.quiz;

import android.content.DialogInterface;

public final class VocabularyCancelListener implements DialogInterface.OnClickListener {
    final VocabularyFragment fragment;

    public VocabularyCancelListener(VocabularyFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
