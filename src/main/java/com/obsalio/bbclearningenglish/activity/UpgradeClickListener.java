/*
 * Dialog button handler that ignores which button was pressed and asks the MainActivity it was
 * built with to open the redeem dialog for "remove_ads".
 */
package com.obsalio.bbclearningenglish.activity;

import android.content.DialogInterface;

public final class UpgradeClickListener
    implements DialogInterface.OnClickListener
{

    final MainActivity activity;

    public UpgradeClickListener(MainActivity mainactivity)
    {
        activity = mainactivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        activity.showRedeemDialog("remove_ads");
    }
}
