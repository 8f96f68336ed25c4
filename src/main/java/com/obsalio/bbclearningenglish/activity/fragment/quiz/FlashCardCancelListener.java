package com.obsalio.bbclearningenglish.activity.fragment.quiz;

import android.content.DialogInterface;

/**
 * Dialog button listener that only closes the dialog.
 */
public final class FlashCardCancelListener implements DialogInterface.OnClickListener {
    final FlashCardFragment this$0;

    public FlashCardCancelListener(FlashCardFragment paramFlashCardFragment) {
        this.this$0 = paramFlashCardFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
