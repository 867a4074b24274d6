/*
 * Robolectric tests that drive the lock app's receivers and services with real broadcasts on the
 * test application, then check what followed: activities and services started or stopped, the
 * keyguard state, the home-launcher component and the stored flags. Each test builds what it needs
 * (a running service, the settings screen, stored settings) before it sends the broadcasts. Every
 * broadcast goes through send, which idles the main looper so it is delivered before the
 * assertions. setUp clears static fields shared with the app, so no test depends on the ones run
 * before it.
 */
package com.dallenia;

import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.dallenia.screen.activitys.LockScreenMain;
import com.dallenia.screen.activitys.LockScreenSettings;
import com.dallenia.screen.base.LockScreenApplication;
import com.dallenia.screen.dto.LockSettings;
import com.dallenia.screen.lock_utility.CommonLockUtility;
import com.dallenia.screen.receivers.InstallReferrerReceiver;
import com.dallenia.screen.receivers.TelePhoneReceiver;
import com.dallenia.screen.service.CheckLockScreenService;
import com.dallenia.screen.service.LockScreenService;
import com.utility.orm_utility.Orm_SQLManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The receivers and services as the manifest and the services join them: the lock intent, screen
 * off and on, calls, boot, the watchdog and the install referrer.
 */
@RunWith(RobolectricTestRunner.class)
public class LockEngineTest {

	private Application app;
	private ShadowApplication shadowApp;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowApp = shadowOf(app);
		// Static fields keep their values from one test to the next inside the same class loader,
		// and the call tests assert on isInComming, so they start from false.
		LockScreenApplication.isInComming = false;
		LockScreenApplication.currentActivity = null;
		// Cleared so each test starts with no phone listener kept from an earlier one.
		TelePhoneReceiver.phoneListener = null;
	}

	/**
	 * Robolectric queues sendBroadcast on the main looper; without idle() no receiver would have
	 * run yet when the next assertion reads state.
	 */
	private void send(String action) {
		app.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads the enabled state through a new lock's shadow; the tests expect it to change with what
	 * the receivers do to the system lock.
	 */
	private boolean keyguardEnabled() {
		KeyguardManager keyguardManager = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
		return shadowOf(keyguardManager.newKeyguardLock("test")).isEnabled();
	}

	/**
	 * Only the explicit ENABLED state counts, so a component left in its default state reads as
	 * false.
	 */
	private boolean homeLauncherEnabled() {
		return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, CommonLockUtility.HOME_LAUNCHER))
				== PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
	}

	/**
	 * Takes the next started activity off the queue, so two calls in a row expect two starts; the
	 * lock must be opened with start_from set to "receiver".
	 */
	private void assertLockOpened() {
		Intent started = shadowApp.getNextStartedActivity();
		assertEquals(LockScreenMain.class.getName(), started.getComponent().getClassName());
		assertEquals("receiver", started.getStringExtra("start_from"));
	}

	@Test
	public void screenOffOpensTheLockOnlyWithTheHomeSetting() {
		// The service is only created, not started, and the first SCREEN_OFF shows that it opens
		// nothing while the home setting is off.
		ServiceController<LockScreenService> service = Robolectric.buildService(LockScreenService.class).create();
		send(Intent.ACTION_SCREEN_OFF);
		assertNull(shadowApp.getNextStartedActivity());

		CommonLockUtility.setHomeScreenSettings(true, app);
		// Set to true first, so the false read after the lock opens shows that screen off cleared
		// it, and the following SCREEN_ON sets it again.
		CommonLockUtility.saveWasScreenOn(true, app);
		send(Intent.ACTION_SCREEN_OFF);
		assertLockOpened();
		assertFalse(keyguardEnabled());
		assertTrue(homeLauncherEnabled());
		assertFalse(CommonLockUtility.getWasScreenOn(app));

		send(Intent.ACTION_SCREEN_ON);
		assertTrue(CommonLockUtility.getWasScreenOn(app));

		// Stopped, the service no longer listens.
		service.destroy();
		// After destroy() the same broadcast must start nothing, so the service has to unregister
		// its receiver when it stops.
		send(Intent.ACTION_SCREEN_OFF);
		assertNull(shadowApp.getNextStartedActivity());
	}

	@Test
	public void lockIntentReopensTheLockWhileTheAppIsHome() {
		CommonLockUtility.setHomeScreenSettings(true, app);
		// The home setting alone is not enough: the lock opens only once the home-launcher
		// component is enabled as well.
		send("com.lockscreen.LockIntent");
		assertNull(shadowApp.getNextStartedActivity());

		CommonLockUtility.enableOrDisableHomeLuncher(app, true);
		send("com.lockscreen.LockIntent");
		assertLockOpened();
	}

	@Test
	public void ringingCallTakesTheLockDownAndItsEndBringsItBack() {
		CommonLockUtility.setHomeScreenSettings(true, app);
		// The settings screen is built before the call so the test can check that a ringing call
		// finishes it.
		LockScreenSettings screen = Robolectric.buildActivity(LockScreenSettings.class).setup().get();
		CommonLockUtility.enableOrDisableLock(app, true);
		// Drops the starts made while building the screen and enabling the lock, so later checks
		// see only what the call caused.
		shadowApp.clearNextStartedActivities();
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

		// The shadow's call state has to be set before the broadcast, because the broadcast itself
		// carries no state here.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
		send(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		assertTrue(LockScreenApplication.isInComming);
		assertTrue(keyguardEnabled());
		assertTrue(screen.isFinishing());
		// Ringing stops the lock service; the end of the call is expected to start it again below.
		assertEquals(LockScreenService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());

		// The call is answered, then ends; each change comes as a broadcast too.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, null);
		send(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		send(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		assertFalse(LockScreenApplication.isInComming);
		assertLockOpened();
		// The answered and ended states arrive as two broadcasts, yet exactly one lock start may
		// follow them.
		assertNull("the lock opens once", shadowApp.getNextStartedActivity());
		assertFalse(keyguardEnabled());
		assertEquals(LockScreenService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void outgoingCallWhileUnlockedLeavesTheScreenAndDoesNotRelock() {
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
		send(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		// The home setting is still off at this point, so a ringing call leaves isInComming false.
		assertFalse("the home setting is off", LockScreenApplication.isInComming);

		CommonLockUtility.setHomeScreenSettings(true, app);
		LockSettings settings = new LockSettings();
		settings.setUnlocked(true);
		// Stores a settings row marked unlocked, so the outgoing call below happens while the
		// phone is unlocked.
		Orm_SQLManager.insertIntoTable(LockSettings.class, settings, app, ((LockScreenApplication) app).databaseManager);
		LockScreenSettings screen = Robolectric.buildActivity(LockScreenSettings.class).setup().get();
		shadowApp.clearNextStartedActivities();

		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, null);
		send(Intent.ACTION_NEW_OUTGOING_CALL);
		assertTrue(LockScreenApplication.isInComming);
		// Unlike a ringing call, an outgoing call leaves the settings screen open.
		assertFalse(screen.isFinishing());

		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		// No broadcast this time: only the looper runs, so the return to IDLE must reach the app
		// through a call-state listener that the shadow notifies.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(LockScreenApplication.isInComming);
		// The call started while unlocked, so its end must not bring the lock back.
		assertNull(shadowApp.getNextStartedActivity());
	}

	@Test
	public void bootStartsTheWatchdogWhoseAlarmRestartsTheLockService() {
		CommonLockUtility.enableOrDisableHomeLuncher(app, true);
		send(Intent.ACTION_BOOT_COMPLETED);
		// Boot is expected to disable the home-launcher component that was enabled just before it.
		assertFalse(homeLauncherEnabled());
		Intent watchdog = shadowApp.getNextStartedService();
		assertEquals(CheckLockScreenService.class.getName(), watchdog.getComponent().getClassName());

		// Runs the watchdog with the intent boot started it with; flags 0, start id 1.
		Robolectric.buildService(CheckLockScreenService.class, watchdog).create().startCommand(0, 1);
		AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Fires the next scheduled alarm directly instead of moving the clock forward; it must
		// start the lock service again.
		shadowOf(alarmManager).fireAlarm(shadowOf(alarmManager).peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LockScreenService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void installReferrerReachesItsReceiver() {
		Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=test");
		boolean found = false;
		// Looks the referrer intent up among the receivers known to the shadow application, which
		// proves the receiver is registered for that action.
		for (android.content.BroadcastReceiver receiver : shadowApp.getReceiversForIntent(referrer)) {
			found |= receiver instanceof InstallReferrerReceiver;
		}
		assertTrue(found);
		// Nothing is asserted after this send: the test only needs the receiver to handle the
		// referrer extra without throwing.
		app.sendBroadcast(referrer);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
