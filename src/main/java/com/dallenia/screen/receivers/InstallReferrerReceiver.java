/*
 * Prints each broadcast and, for the Play Store install-referrer action, reads the referrer string
 * extra into a local.
 */
package com.dallenia.screen.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReferrerReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("-----------InstallReferrerReceiver--");
		if(intent.getAction().equalsIgnoreCase("com.android.vending.INSTALL_REFERRER")){
			String text = intent.getStringExtra("referrer");
		}
	}
}
