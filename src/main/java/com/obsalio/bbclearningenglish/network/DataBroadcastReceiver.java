/*
 * Sets the static DownloadService.cancelled flag on every broadcast it receives, whatever the
 * intent's action or extras.
 */
package com.obsalio.bbclearningenglish.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obsalio.bbclearningenglish.services.DownloadService;

public class DataBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		DownloadService.cancelled = true;
	}
}
