package com.obsalio.bbclearningenglish.activity;

import android.content.DialogInterface;

public final class MainActivity$18
    implements DialogInterface.OnClickListener
{

    final MainActivity activity;

    public MainActivity$18(MainActivity mainactivity)
    {
        activity = mainactivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        activity.showRedeemDialog("remove_ads");
    }
}
