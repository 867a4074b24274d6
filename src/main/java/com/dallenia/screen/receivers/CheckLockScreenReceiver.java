/*
 * On each broadcast it receives, starts LockScreenService unless the service is already running or
 * LockScreenApplication.isInComming is set. isMyServiceRunning scans every running service for
 * that service's class name.
 */
package com.dallenia.screen.receivers;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dallenia.screen.base.LockScreenApplication;
import com.dallenia.screen.service.LockScreenService;

public class CheckLockScreenReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("-----------CheckLockScreenReceiver----------------");
		if (!isMyServiceRunning(context)) {
			// TelePhoneReceiver sets this flag when a call starts and clears it when the call
			// ends, so the service is not started here during a call.
			if(LockScreenApplication.isInComming == false){
				System.out.println("start LockScreen service");
				startService(context);
			}
		}
	}
	public static boolean isMyServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (LockScreenService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
	private void startService(Context context) {
		Intent intent = new Intent(context, LockScreenService.class);
		context.startService(intent);
	}
}
