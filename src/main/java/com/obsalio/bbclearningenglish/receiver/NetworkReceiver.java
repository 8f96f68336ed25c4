/*
 * Checks connectivity through AppUtils.isConnected on each broadcast and rebroadcasts the result
 * to the app; it keeps no state between calls.
 */
package com.obsalio.bbclearningenglish.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obsalio.bbclearningenglish.utils.AppUtils;

public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The received intent is never read, so any broadcast delivered here sends a fresh status
        // broadcast.
        boolean isNetworkConnected = AppUtils.isConnected(context);

        // Relays connectivity as the app broadcast INTERNET_STATUS, where STATUS 0 means online
        // and 1 means offline.
        Intent networkIntent = new Intent("INTERNET_STATUS");
        if (isNetworkConnected) {
            networkIntent.putExtra("STATUS", 0);
            context.sendBroadcast(networkIntent);
        } else {
            networkIntent.putExtra("STATUS", 1);
            context.sendBroadcast(networkIntent);
        }
    }
}
