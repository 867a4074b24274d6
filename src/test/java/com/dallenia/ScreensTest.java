/*
 * Robolectric tests for the three screens: the settings screen the launcher opens, the password
 * screen it starts, and the lock screen. The helpers launch each screen through its manifest
 * intent or an explicit one, enter digits by tapping keypad cells by position, and read results
 * back from views, toasts, dialogs, the package manager and the stored settings row. Whether the
 * app counts as home is set up by enabling the HomeLauncher component and by the home entries
 * added to the shadow package manager. Work the screens post to the main looper only runs when
 * idle() is called, so click and press idle after each action.
 */
package com.dallenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallenia.screen.activitys.LockScreenMain;
import com.dallenia.screen.activitys.LockScreenPreview;
import com.dallenia.screen.activitys.LockScreenSettings;
import com.dallenia.screen.base.LockScreenApplication;
import com.dallenia.screen.dto.LockSettings;
import com.dallenia.screen.lock_utility.CommonLockUtility;
import com.dallenia.screen.lock_utility.TableManager.SettingsTableManager;
import com.utility.orm_utility.Orm_SQLManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/** The settings screen, the password screen and the lock screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * This component's enabled state is what the tests enable beforehand and check afterwards to
	 * tell whether the app is set as home.
	 */
	private static final ComponentName ALIAS = new ComponentName("com.dallenia", "com.dallenia.screen.activitys.HomeLauncher");
	/**
	 * Key for the HOME resolve entries added to and removed from the shadow package manager.
	 */
	private static final Intent HOME = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
	private Application app;
	private PackageManager pm;

	@Before
	public void setUp() {
		LockScreenApplication.isInComming = false;
		LockScreenApplication.currentActivity = null;
		app = RuntimeEnvironment.getApplication();
		pm = app.getPackageManager();
	}

	private ActivityController<LockScreenSettings> launch() {
		// Uses the launch intent from the manifest and checks that it names the settings screen.
		Intent launch = pm.getLaunchIntentForPackage(app.getPackageName());
		assertEquals(LockScreenSettings.class.getName(), launch.getComponent().getClassName());
		// setup() runs create, start, postCreate, resume and visible; the idle() after it runs
		// work posted while those ran.
		ActivityController<LockScreenSettings> c = Robolectric.buildActivity(LockScreenSettings.class, launch).setup();
		idle();
		return c;
	}

	private LockScreenMain lockScreen() {
		// The intent has no start_from extra; the clock test shows that start_from "my_activity"
		// makes the screen finish at once.
		return Robolectric.buildActivity(LockScreenMain.class, new Intent(app, LockScreenMain.class)).setup().get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Takes grid positions 0 to 11, not digits: as keypadCellsMapToDigits shows, cells 0 to 8
	 * enter 1 to 9, cell 9 enters nothing, cell 10 enters 0 and cell 11 clears the whole entry, so
	 * tap(p, 11, 0, 1, 2, 3) replaces any entry with 1234. It does not idle.
	 */
	private static void tap(Activity a, int... cells) {
		GridView grid = a.findViewById(R.id.gv_NumberPanel);
		for (int p : cells) {
			// getChildAt(p) needs all twelve cells laid out as children; the position is passed as
			// the id as well.
			grid.performItemClick(grid.getChildAt(p), p, p);
		}
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/** A user's tap: the view is pressed while its listeners run. */
	private static void press(View v) {
		v.setPressed(true);
		v.performClick();
		// The pressed state ends before idle(), so anything the listeners posted runs after the
		// press is over.
		v.setPressed(false);
		idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private boolean keyguardEnabled() {
		KeyguardManager keyguardManager = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
		return shadowOf(keyguardManager.newKeyguardLock("test")).isEnabled();
	}

	private LockSettings stored() {
		// Reads the row again on every call, so each check sees what the screens last wrote.
		return SettingsTableManager.getSettings(app, ((LockScreenApplication) app).databaseManager);
	}

	/**
	 * Keeps the rest of the stored row and changes only the password before writing it back.
	 */
	private void storePassword(String password) {
		LockSettings s = stored();
		s.setPassword(password);
		Orm_SQLManager.insertIntoTable(LockSettings.class, s, app, ((LockScreenApplication) app).databaseManager);
	}

	/**
	 * A registered activity with a MAIN, HOME and DEFAULT filter makes the package manager list
	 * this package as a home app.
	 */
	private void addHomeApp(String pkg) throws Exception {
		ComponentName cn = new ComponentName(pkg, pkg + ".Home");
		shadowOf(pm).addActivityIfNotPresent(cn);
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_HOME);
		f.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(pm).addIntentFilterForActivity(cn, f);
	}

	/** What the system answers while no home app is chosen: its own chooser, package "android". */
	private void noHomeChosen() {
		// lockAsHomeScreen later removes this entry by its package "android" to act out the user
		// choosing a home app.
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.name = "com.android.internal.app.ResolverActivity";
		ri.activityInfo.packageName = "android";
		ri.activityInfo.applicationInfo = new ApplicationInfo();
		ri.activityInfo.applicationInfo.packageName = "android";
		shadowOf(pm).addResolveInfoForIntent(HOME, ri);
	}

	@Test
	public void launcherOpensSettings() {
		LockScreenSettings a = launch().get();
		assertEquals("Home", text(a, R.id.tv_title));
		GridView grid = a.findViewById(R.id.gv_NumberPanel);
		// Twelve cells: the nine digits, an empty cell, 0 and the clear key.
		assertEquals(12, grid.getAdapter().getCount());
		TextView first = grid.getChildAt(0).findViewById(R.id.tv_FontText);
		assertEquals("1", first.getText().toString());
		assertEquals(Color.BLACK, first.getCurrentTextColor());
		assertNotNull(((android.widget.ImageView) grid.getChildAt(0).findViewById(R.id.iv_Button)).getDrawable());
		assertEquals("←", ((TextView) grid.getChildAt(11).findViewById(R.id.tv_FontText)).getText().toString());
		assertFalse(((CheckBox) a.findViewById(R.id.default_lock_check)).isChecked());
		assertFalse(((CheckBox) a.findViewById(R.id.set_password_check)).isChecked());
		assertEquals("Set Password", text(a, R.id.btn_set_password));
		assertEquals(View.VISIBLE, a.findViewById(R.id.ad_view).getVisibility());
	}

	@Test
	public void setThenChangePassword() {
		ActivityController<LockScreenSettings> settings = launch();
		click(settings.get(), R.id.btn_set_password);
		Intent next = shadowOf(settings.get()).getNextStartedActivity();
		assertEquals(LockScreenPreview.class.getName(), next.getComponent().getClassName());
		// check=1 is what the settings screen sends; the same intent is sent again below to change
		// the password.
		assertEquals(1, next.getIntExtra("check", 0));
		LockScreenPreview p = Robolectric.buildActivity(LockScreenPreview.class, next).setup().get();
		assertEquals("Set Password", text(p, R.id.text_password));
		click(p, R.id.btn_confirm_done);
		assertEquals("Please enter a password", ShadowToast.getTextOfLatestToast());
		tap(p, 0, 1, 2, 3);
		click(p, R.id.btn_confirm_done);
		assertEquals("Confirm Password", text(p, R.id.text_password));
		click(p, R.id.btn_confirm_done);
		assertEquals("Please enter confirm password", ShadowToast.getTextOfLatestToast());
		// Cell 4 is the digit 5, so 1235 is entered as confirmation for 1234 and the mismatch
		// keeps anything from being stored.
		tap(p, 0, 1, 2, 4);
		click(p, R.id.btn_confirm_done);
		assertEquals("Confirm password mismatch", ShadowToast.getTextOfLatestToast());
		assertEquals("", stored().getPassword());
		tap(p, 11, 0, 1, 2, 3);
		click(p, R.id.btn_confirm_done);
		assertTrue(p.isFinishing());
		assertEquals("1234", stored().getPassword());
		// The button label is read again only when the screen resumes.
		settings.pause().resume();
		assertEquals("Reset Password", text(settings.get(), R.id.btn_set_password));

		// With a password stored, the same intent now starts at the old-password step.
		ActivityController<LockScreenPreview> change = Robolectric.buildActivity(LockScreenPreview.class, next).setup();
		p = change.get();
		assertEquals("Old Password", text(p, R.id.text_password));
		// Cell 8 enters 9, a wrong old password.
		tap(p, 8);
		click(p, R.id.btn_confirm_done);
		assertEquals("Old password mismatch", ShadowToast.getTextOfLatestToast());
		tap(p, 11, 0, 1, 2, 3);
		click(p, R.id.btn_confirm_done);
		assertEquals("New Password", text(p, R.id.text_password));
		tap(p, 4, 5, 6, 7);
		click(p, R.id.btn_confirm_done);
		// The screen goes off and on between the steps: the confirmation step stays.
		change.pause().resume();
		assertEquals("Confirm Password", text(p, R.id.text_password));
		tap(p, 4, 5, 6, 7);
		click(p, R.id.btn_confirm_done);
		assertTrue(p.isFinishing());
		assertEquals("5678", stored().getPassword());
	}

	@Test
	public void keypadCellsMapToDigits() {
		LockScreenMain a = lockScreen();
		tap(a, 0, 1, 2, 3, 4, 5, 6, 7, 8);
		assertEquals("123456789", text(a, R.id.edt_Pass));
		tap(a, 9);
		assertEquals("123456789", text(a, R.id.edt_Pass));
		tap(a, 10);
		assertEquals("1234567890", text(a, R.id.edt_Pass));
		tap(a, 11);
		assertEquals("", text(a, R.id.edt_Pass));
	}

	@Test
	public void requirePasswordNeedsStoredPassword() {
		// The app is home, so the box is enabled even without a password.
		pm.setComponentEnabledSetting(ALIAS, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
		ActivityController<LockScreenSettings> settings = launch();
		CheckBox box = settings.get().findViewById(R.id.set_password_check);
		assertTrue(box.isEnabled());
		assertTrue("ticked from code, the home box leaves the system lock on", keyguardEnabled());
		// With no stored password, a tap is refused with a toast and the requirement stays off.
		press(box);
		assertEquals("Please first set a password.", ShadowToast.getTextOfLatestToast());
		assertFalse(box.isChecked());
		assertFalse(CommonLockUtility.getPreference(app));

		storePassword("1234");
		// Resuming reads the new password, and the same tap now turns the requirement on.
		settings.pause().resume();
		press(box);
		assertTrue(box.isChecked());
		assertTrue(CommonLockUtility.getPreference(app));
	}

	@Test
	public void lockAsHomeScreen() {
		// With only the system chooser answering HOME, ticking the box leads to the dialog with
		// OK.
		noHomeChosen();
		ActivityController<LockScreenSettings> settings = launch();
		CheckBox box = settings.get().findViewById(R.id.default_lock_check);
		press(box);
		assertEquals("Please first set a password.", ShadowToast.getTextOfLatestToast());
		assertFalse(box.isChecked());
		// Without a password no dialog is shown at all, and the system lock stays on.
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(keyguardEnabled());

		storePassword("1234");
		settings.pause().resume();
		assertTrue(box.isEnabled());
		press(box);
		Dialog d = ShadowDialog.getLatestDialog();
		TextView ok = d.findViewById(R.id.set_default_btn);
		assertEquals("OK", ok.getText().toString());
		// OK enables the alias and asks the system for a home app with a MAIN and HOME intent.
		ok.performClick();
		idle();
		assertFalse(d.isShowing());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(ALIAS));
		Intent asked = shadowOf(settings.get()).getNextStartedActivity();
		assertTrue(asked.hasCategory(Intent.CATEGORY_HOME));
		assertEquals(Intent.ACTION_MAIN, asked.getAction());

		// The user picks this app as home and comes back.
		shadowOf(pm).removeResolveInfosForIntent(HOME, "android");
		settings.pause().resume();
		assertTrue(CommonLockUtility.getHomeScreenSettings(app));
		assertTrue(box.isChecked());

		// Unticking clears the home setting and disables the alias again.
		press(box);
		assertFalse(CommonLockUtility.getHomeScreenSettings(app));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(ALIAS));
	}

	@Test
	public void otherHomeAppAsksToClearIt() throws Exception {
		// Another home app is installed, so the dialog asks to clear it first instead of offering
		// OK.
		addHomeApp("com.other.home");
		storePassword("1234");
		LockScreenSettings a = launch().get();
		press(a.findViewById(R.id.default_lock_check));
		TextView fix = ShadowDialog.getLatestDialog().findViewById(R.id.set_default_btn);
		assertEquals("Fix This Issue", fix.getText().toString());
		fix.performClick();
		idle();
		Intent details = shadowOf(a).getNextStartedActivity();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
		// The details screen opens for the other home app's package.
		assertEquals("package:com.other.home", details.getDataString());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(ALIAS));
	}

	@Test
	public void nextHomeAppIsStored() throws Exception {
		addHomeApp("com.other.home");
		LockScreenSettings a = launch().get();
		ArrayList<View> found = new ArrayList<>();
		// Found by its text, since the test looks the button up by no id.
		a.getWindow().getDecorView().findViewsWithText(found, "Next Home App", View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		ListView list = d.findViewById(R.id.list_launcher_1);
		// The list holds only the other home app, not this one.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("com.other.home", ((ResolveInfo) list.getItemAtPosition(0)).activityInfo.packageName);
		list.performItemClick(list.getChildAt(0), 0, 0);
		idle();
		assertFalse(d.isShowing());
		// Read by reflection, as the test uses no getter for this field.
		Field f = LockSettings.class.getDeclaredField("next_default_home_packege_name");
		f.setAccessible(true);
		assertEquals("com.other.home", f.get(stored()));
		assertTrue(CommonLockUtility.getHomeScreenSettings(app));
	}

	@Test
	public void lockScreenShowsTimeAndUnlocksWithoutRequirement() throws Exception {
		LockScreenMain a = lockScreen();
		// The clock text is filled off the main thread and then posted, so the loop polls for up
		// to about three seconds, idling each time.
		for (int i = 0; i < 300 && text(a, R.id.tv_date).isEmpty(); i++) {
			Thread.sleep(10);
			idle();
		}
		// A 12-hour time with AM or PM, for example 9:05 PM; the date must look like a
		// three-letter day, a month and a two-digit day, as in Mon, January 05.
		assertTrue(text(a, R.id.tv_time).matches("\\d{1,2}:\\d\\d [AP]M"));
		assertTrue(text(a, R.id.tv_date).matches("\\S{3}, \\S+ \\d\\d"));
		assertEquals(12, ((GridView) a.findViewById(R.id.gv_NumberPanel)).getAdapter().getCount());
		// Back is ignored: the lock screen keeps running.
		a.onBackPressed();
		assertFalse(a.isFinishing());
		a.onWindowFocusChanged(false);
		// Losing focus sends the lock intent, which LockEngineTest shows reopens the lock while
		// the app is home.
		assertEquals("com.lockscreen.LockIntent", shadowOf(app).getBroadcastIntents().get(0).getAction());
		// With no password required, Unlock finishes the screen and stores the unlocked state.
		click(a, R.id.btn_Unlock);
		assertTrue(a.isFinishing());
		assertTrue(stored().isUnlocked());
	}

	@Test
	public void lockScreenChecksRequiredPassword() {
		storePassword("1234");
		// Requires the password, with the app home and 1234 stored.
		CommonLockUtility.setPreferences(true, app);
		pm.setComponentEnabledSetting(ALIAS, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
		LockScreenMain a = lockScreen();
		// Cells 0 to 2 enter 123, which is refused, and the entry is cleared.
		tap(a, 0, 1, 2);
		click(a, R.id.btn_Unlock);
		assertEquals("Incorrect Password", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(a, R.id.edt_Pass));
		assertFalse(a.isFinishing());
		tap(a, 0, 1, 2, 3);
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Standard output is caught only while the right password is accepted; finally restores it
		// even if the click throws.
		System.setOut(new PrintStream(log, true));
		try {
			click(a, R.id.btn_Unlock);
		} finally {
			System.setOut(out);
		}
		assertFalse("the password is not logged", log.toString().contains("1234"));
		assertTrue(a.isFinishing());
		// A correct unlock disables the home alias and stores the unlocked state.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(ALIAS));
		assertTrue(stored().isUnlocked());
	}

	@Test
	public void lockScreenClockStopsWithTheScreen() throws Exception {
		// Threads that already exist are noted, so only threads this screen starts are counted.
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		ActivityController<LockScreenMain> c = Robolectric.buildActivity(LockScreenMain.class,
				new Intent(app, LockScreenMain.class).putExtra("start_from", "my_activity")).create();
		assertTrue(c.get().isFinishing());
		ArrayList<Thread> clocks = new ArrayList<>();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t) && t.getName().startsWith("Timer"))
				clocks.add(t);
		assertEquals(1, clocks.size());
		// Destroying the screen has to stop that thread; join waits up to two seconds for it.
		c.destroy();
		clocks.get(0).join(2000);
		assertFalse(clocks.get(0).isAlive());
	}
}
