/*
 * Static helpers over three pieces of system state. Boolean switches are kept in one private
 * SharedPreferences file. A single cached KeyguardLock switches the system keyguard off and on.
 * The package manager's list of HOME activities is read through helpers that all build the same
 * MAIN/HOME intent, so they agree on which activities count as home apps. The cached KeyguardLock
 * is the only state kept between calls.
 */
package com.dallenia.screen.lock_utility;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * The lock's stored switches, the system keyguard, and the home launcher settings.
 */
public class CommonLockUtility {

	/**
	 * Name of the preferences file, also used as the tag of the keyguard lock.
	 */
	private static final String PREFERENCES_NAME = "lock_preferences";
	private static final String HOME_SCREEN_SETTINGS = "home_screen_settings";
	private static final String PASSWORD_REQUIRED = "password_required";
	private static final String WAS_SCREEN_ON = "was_screen_on";
	/**
	 * The HOME activity-alias of LockScreenMain in the manifest, disabled at install.
	 */
	public static final String HOME_LAUNCHER = "com.dallenia.screen.activitys.HomeLauncher";

	/**
	 * Created once from the application context and reused, because reenableKeyguard only undoes a
	 * disable made through the same lock object.
	 */
	private static KeyguardManager.KeyguardLock keyguardLock;

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Whether the lock stands in as the home screen.
	 */
	public static boolean getHomeScreenSettings(Context context) {
		// All three switches read false when never stored.
		return getPreferences(context).getBoolean(HOME_SCREEN_SETTINGS, false);
	}

	public static void setHomeScreenSettings(boolean value, Context context) {
		// apply() writes to disk in the background; readers in this process see the new value at
		// once.
		getPreferences(context).edit().putBoolean(HOME_SCREEN_SETTINGS, value).apply();
	}

	/**
	 * Whether the password is required to unlock.
	 */
	public static boolean getPreference(Context context) {
		return getPreferences(context).getBoolean(PASSWORD_REQUIRED, false);
	}

	public static void setPreferences(boolean value, Context context) {
		getPreferences(context).edit().putBoolean(PASSWORD_REQUIRED, value).apply();
	}

	public static boolean getWasScreenOn(Context context) {
		return getPreferences(context).getBoolean(WAS_SCREEN_ON, false);
	}

	public static void saveWasScreenOn(boolean value, Context context) {
		getPreferences(context).edit().putBoolean(WAS_SCREEN_ON, value).apply();
	}

	/**
	 * true disables the system keyguard so this app's lock stands in for it; false re-enables it.
	 */
	public static void enableOrDisableLock(Context context, boolean enable) {
		if (keyguardLock == null) {
			KeyguardManager keyguardManager = (KeyguardManager) context.getApplicationContext()
					.getSystemService(Context.KEYGUARD_SERVICE);
			keyguardLock = keyguardManager.newKeyguardLock(PREFERENCES_NAME);
		}
		if (enable) {
			keyguardLock.disableKeyguard();
		} else {
			keyguardLock.reenableKeyguard();
		}
	}

	/**
	 * Enables or disables the HOME activity-alias, which makes this app a home app.
	 */
	public static void enableOrDisableHomeLuncher(Context context, boolean enable) {
		// DONT_KILL_APP keeps the app's process running while the component state changes.
		context.getPackageManager().setComponentEnabledSetting(
				new ComponentName(context.getPackageName(), HOME_LAUNCHER),
				enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
						: PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
	}

	private static Intent getHomeIntent() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		return intent;
	}

	public static boolean isMyActivitSetAsHome(Context context) {
		// With MATCH_DEFAULT_ONLY, resolveActivity returns the chosen default home app. When
		// several exist and none is chosen, it returns the system chooser, whose package is not
		// this app's, so the result is false.
		ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(getHomeIntent(),
				PackageManager.MATCH_DEFAULT_ONLY);
		return resolveInfo != null && context.getPackageName().equals(resolveInfo.activityInfo.packageName);
	}

	public static boolean isDefaultActivitSetAsHome(Activity activity) {
		return isMyActivitSetAsHome(activity);
	}

	/**
	 * The default HOME activity; the system's chooser (package "android") when none is chosen.
	 */
	public static ResolveInfo getDefaultActivitSetAsHome(Activity activity) {
		return activity.getPackageManager().resolveActivity(getHomeIntent(), PackageManager.MATCH_DEFAULT_ONLY);
	}

	/**
	 * Starts the HOME intent, so the system asks which home app to use.
	 */
	public static void setDefaultLauncher(Activity activity) {
		activity.startActivity(getHomeIntent());
	}

	/**
	 * Every installed HOME activity.
	 */
	public static List<ResolveInfo> showNextDefaultPackageName(Context context) {
		// Flags 0 lists every matching activity, this app's alias included while it is enabled.
		return context.getPackageManager().queryIntentActivities(getHomeIntent(), 0);
	}
}
