/*
 * Handles screen-off and screen-on broadcasts while the lock setting is on. During a call
 * (isInComming) any event only disables the lock. Screen off saves the screen as off, enables the
 * lock and the home launcher, and then starts LockScreenMain. Screen on saves the screen as on.
 */
package com.dallenia.screen.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dallenia.screen.activitys.LockScreenMain;
import com.dallenia.screen.base.LockScreenApplication;
import com.dallenia.screen.lock_utility.CommonLockUtility;
import com.utility.orm_utility.DatabaseManager;

public class LockScrennReceiver extends BroadcastReceiver {
	/**
	 * This flag is per receiver instance and reset on every broadcast. The lasting value is the
	 * one passed to CommonLockUtility.saveWasScreenOn.
	 */
	public boolean wasScreenOn = false;
	public static DatabaseManager databaseManager;

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("------LockScrennReceiver -----------");
		if (!CommonLockUtility.getHomeScreenSettings(context)) {
			System.out.println("LockScrennReceiver return");
			return;
		}
		// While a call is active, a screen event must not raise the lock activity over the call,
		// so it only disables the lock.
		if (LockScreenApplication.isInComming == true) {
			CommonLockUtility.enableOrDisableLock(context, false);
		} else {
			Context contexApplication = context.getApplicationContext();
			 wasScreenOn = false;
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF) && (LockScreenApplication.isInComming == false)) {
				if (CommonLockUtility.getHomeScreenSettings(context)) {
					Intent lock_intent = new Intent(contexApplication, LockScreenMain.class);
					wasScreenOn = false;
					// The off state is saved, and the lock and home launcher are enabled, before
					// LockScreenMain is started.
					saveScreenLockState(wasScreenOn, contexApplication);
					lock_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					lock_intent.putExtra("start_from", "receiver");
					lock_intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					CommonLockUtility.enableOrDisableLock(contexApplication, true);
					CommonLockUtility.enableOrDisableHomeLuncher(context,true);
					context.startActivity(lock_intent);
				}
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				// The on state is saved before the setting is checked again, so it is recorded
				// even if the setting has just been turned off.
				wasScreenOn = true;
				saveScreenLockState(wasScreenOn, contexApplication);
				if (CommonLockUtility.getHomeScreenSettings(context)) {
					wasScreenOn = true;
					Intent lock_intent = new Intent(contexApplication, LockScreenMain.class);
					lock_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					lock_intent.putExtra("start_from", "receiver");
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				}
			}
		}
	}

	/**
	 * Stores the flag through CommonLockUtility so other components can read the last screen
	 * state.
	 */
	private void saveScreenLockState(boolean wasScreenOn, Context context) {
		CommonLockUtility.saveWasScreenOn(wasScreenOn, context);
	}
}
