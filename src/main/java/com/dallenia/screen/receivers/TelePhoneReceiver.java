/*
 * The listener is an inner class, so it reads and writes the fields of the receiver instance that
 * created it. Each call-state change reloads the settings row, then maps the new state against the
 * previous one to a started, ended or missed call event. Start events set
 * LockScreenApplication.isInComming, which the other receivers check before raising the lock. End
 * events clear it, reopen LockScreenMain if the settings say locked, and start LockScreenService.
 */
package com.dallenia.screen.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dallenia.screen.activitys.LockScreenMain;
import com.dallenia.screen.base.LockScreenApplication;
import com.dallenia.screen.dto.LockSettings;
import com.dallenia.screen.lock_utility.CommonLockUtility;
import com.dallenia.screen.lock_utility.TableManager.SettingsTableManager;
import com.dallenia.screen.service.LockScreenService;
import com.utility.orm_utility.DatabaseManager;

import java.util.Date;

/**
 * The first broadcast that finds the lock setting on registers the call-state listener. The
 * listener removes the lock when a call starts and brings it back when the call ends.
 */
public class TelePhoneReceiver extends BroadcastReceiver {
	public DatabaseManager databaseManager;
	/**
	 * Reloaded by initializeSettingDataBase before every call-state event, so toggling unlock in
	 * the database takes effect on the next event.
	 */
	public LockSettings lockSettings;
	/**
	 * Comes from the broadcast that created the listener. The listener keeps using it to start and
	 * stop activities and services, even when later broadcasts reach other receiver instances.
	 */
	public Context context;
	/**
	 * The one registered listener; it follows every call's states, so later broadcasts add none.
	 */
	public static PhoneStateListener phoneListener;

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			System.out.println("----------TelePhoneReceiver --------");
			if (!CommonLockUtility.getHomeScreenSettings(context)) {
				System.out.println("TelePhoneReceiver return");
				return;
			}
			TelephonyManager tmgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			this.context = context;
			// The listener is static and never reset. Once it is set, no later broadcast or
			// receiver instance registers another one.
			if (phoneListener == null) {
				phoneListener = new MyPhoneStateListener();
				tmgr.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
			}

		} catch (Exception e) {
			Log.e("Phone Receive Error", " " + e);
		}

	}

	private class MyPhoneStateListener extends PhoneStateListener {
		String savedNumber;
		/**
		 * Previous call state, compared with the new one to decide which transition happened.
		 */
		int lastState = TelephonyManager.CALL_STATE_IDLE;
		Date callStartTime;
		/**
		 * Set on RINGING and cleared only when an outgoing call starts.
		 */
		boolean isIncoming;

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			try {
				System.out.println(lastState + "  lastState  onCallStateChanged  " + state);

				initializeSettingDataBase();
				switch (state) {

				case TelephonyManager.CALL_STATE_IDLE:

					// Example: RINGING then IDLE is a missed call. RINGING, OFFHOOK, IDLE is an
					// answered incoming call, because OFFHOOK right after RINGING changes nothing
					// and isIncoming stays true.
					if (lastState == TelephonyManager.CALL_STATE_RINGING) {

						onMissedCall(savedNumber, callStartTime);
					} else if (isIncoming) {
						onIncomingCallEnded(savedNumber, callStartTime, new Date());
					} else if (lastState == TelephonyManager.CALL_STATE_OFFHOOK) {
						// Only OFFHOOK ends an outgoing call; the idle state that a new listener is
						// first given ends none.
						onOutgoingCallEnded(savedNumber, callStartTime, new Date());
					}
					break;

				case TelephonyManager.CALL_STATE_OFFHOOK:

					// OFFHOOK straight after RINGING means the incoming call was answered. Only
					// OFFHOOK from any other state counts as an outgoing call start.
					if (lastState != TelephonyManager.CALL_STATE_RINGING) {
						isIncoming = false;
						callStartTime = new Date();
						onOutgoingCallStarted(savedNumber, callStartTime);
					}

					break;

				case TelephonyManager.CALL_STATE_RINGING:

					isIncoming = true;
					callStartTime = new Date();
					// savedNumber is only set here, so outgoing-call events receive the last
					// incoming number or null.
					savedNumber = incomingNumber;
					onIncomingCallStarted(incomingNumber, callStartTime);
					break;
				}
				// Updated after the switch, so each case compares against the state before this
				// event.
				lastState = state;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		protected void onIncomingCallStarted(String number, Date start) {
			System.out.println("telecal onIncomingCallStarted");
			unLockScreen();
		}

		protected void onOutgoingCallStarted(String number, Date start) {
			System.out.println("telecal onOutgoingCallStarted ");
			LockScreenApplication.isInComming = true;
			unLockScreen();
		}

		/**
		 * LockScreenMain is opened and the lock enabled only when the stored settings say locked.
		 * LockScreenService is started in both cases.
		 */
		private void loadLockScreen() {
			System.out.println("lockSettings.isUnlocked() " + lockSettings.isUnlocked());
			if (!lockSettings.isUnlocked()) {
				Intent lock_intent = new Intent(context, LockScreenMain.class);
				lock_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				lock_intent.putExtra("start_from", "receiver");
				CommonLockUtility.enableOrDisableLock(context, true);
				context.startActivity(lock_intent);
				System.out.println("fire lock broadcast");
			}
			context.startService(new Intent(context, LockScreenService.class));
		}

		/**
		 * The flag is set first, so the other receivers stop raising the lock. The lock is removed
		 * only when an activity is current and the settings say locked; otherwise only the flag
		 * changes.
		 */
		private void unLockScreen() {
			try {
				LockScreenApplication.isInComming = true;
				if (LockScreenApplication.currentActivity != null) {

					if (!lockSettings.isUnlocked()) {
						CommonLockUtility.enableOrDisableLock(context, false);
						context.stopService(new Intent(context, LockScreenService.class));
						LockScreenApplication.currentActivity.finish();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
		}

		protected void onIncomingCallEnded(String number, Date start, Date end) {
			System.out.println("telecal onIncomingCallEnded " + lockSettings.isUnlocked());
			// The flag is cleared before loadLockScreen, so the restarted service and receivers
			// may raise the lock again.
			LockScreenApplication.isInComming = false;
			loadLockScreen();
		}

		protected void onOutgoingCallEnded(String number, Date start, Date end) {
			LockScreenApplication.isInComming = false;
			System.out.println("telecal onOutgoingCallEnded  " + lockSettings.isUnlocked());
			loadLockScreen();
		}

		protected void onMissedCall(String number, Date start) {
			LockScreenApplication.isInComming = false;
			System.out.println("telecal onMissedCall  " + lockSettings.isUnlocked());
			loadLockScreen();

		}
	}

	/**
	 * Needs context, which onReceive sets before it creates the listener. The manager is fetched
	 * from LockScreenApplication once. getSettings never returns null, so lockSettings is always
	 * set here, and setId(1) gives even a new default object the id 1.
	 */
	private void initializeSettingDataBase() {
		if (databaseManager == null) {
			databaseManager = ((LockScreenApplication) context.getApplicationContext()).databaseManager;
		}
		lockSettings = SettingsTableManager.getSettings(context, databaseManager);
		lockSettings.setId(1);
	}

}
