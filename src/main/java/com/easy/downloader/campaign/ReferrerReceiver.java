package com.easy.downloader.campaign;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the INSTALL_REFERRER broadcast that the store sends after an install and hands its
 * referrer extra to CampaignManager, which stores and uploads it.
 */
public class ReferrerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		CampaignManager.getInstance().receiveReferrer(context,
				intent.getStringExtra("referrer"));
	}
}
