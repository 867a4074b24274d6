/*
 * When this broadcast arrives, starts CheckLockScreenService unless the activity manager already
 * lists it as running. In either case it then calls CommonLockUtility.enableOrDisableHomeLuncher
 * with false.
 */
package com.dallenia.screen.receivers;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dallenia.screen.lock_utility.CommonLockUtility;
import com.dallenia.screen.service.CheckLockScreenService;

public class BootCompletedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("--------------BootCompletedReceiver--------------");
		if (!isMyServiceRunning(context))
			startService(context);
		CommonLockUtility.enableOrDisableHomeLuncher(context, false);
	
	}

	/**
	 * Passing Integer.MAX_VALUE asks for the whole running-service list. A match is found by
	 * comparing class names, not by instance.
	 */
	public static boolean isMyServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (CheckLockScreenService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	private void startService(Context context) {
		Intent intent = new Intent(context, CheckLockScreenService.class);
		context.startService(intent);
	}
}
