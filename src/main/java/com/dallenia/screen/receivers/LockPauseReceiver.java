/*
 * Runs only while the lock setting is on. During a call it turns the lock off. Otherwise, if this
 * app is currently the home activity, it starts LockScreenMain. Any exception is printed and
 * swallowed.
 */
package com.dallenia.screen.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dallenia.screen.activitys.LockScreenMain;
import com.dallenia.screen.base.LockScreenApplication;
import com.dallenia.screen.lock_utility.CommonLockUtility;

public class LockPauseReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			System.out.println("-----------LockPauseReceiver--");
			if (CommonLockUtility.getHomeScreenSettings(context)) {
				if (LockScreenApplication.isInComming == true) {
					CommonLockUtility.enableOrDisableLock(context, false);
				} else {
					if (context != null && CommonLockUtility.isMyActivitSetAsHome(context)) {
						Context contexApplication = context.getApplicationContext();
						Intent lock_intent = new Intent(contexApplication, LockScreenMain.class);
						// NEW_TASK is needed because a receiver's Context is not an Activity. The
						// start_from extra marks this start as coming from a receiver.
						lock_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						lock_intent.putExtra("start_from", "receiver");
						context.startActivity(lock_intent);
					}
				}
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
