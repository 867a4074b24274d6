/*
 * Drives the settings screen's Remove Ads button under Robolectric and reads the purchase flag
 * back from the settings table. setUp resets IabHelper's test state before building the activity.
 * A test that needs an owned purchase calls markOwnedForTest before clicking. Both tests also
 * check the ad view's visibility. The second test checks the dialog that answers a repeat click.
 */
package com.dallenia;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.util.IabHelper;
import com.dallenia.screen.activitys.LockScreenSettings;
import com.dallenia.screen.base.LockScreenApplication;
import com.dallenia.screen.lock_utility.TableManager.SettingsTableManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen's "Remove Ads" button through PurchaseUtility and the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

	private LockScreenSettings screen;

	@Before
	public void setUp() {
		IabHelper.resetForTest();
		// Built after the reset so the activity's setup runs against the reset IabHelper state.
		screen = Robolectric.buildActivity(LockScreenSettings.class).setup().get();
	}

	/**
	 * Depth-first search for the first TextView whose text matches exactly; buttons match too
	 * because Button extends TextView. Returns null when nothing matches, and removeAds would then
	 * throw.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		// The loop condition checks instanceof again, so a plain view skips the loop and falls
		// through to null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private String removeAds() {
		find(screen.getWindow().getDecorView(), "Remove Ads").performClick();
		// Running the posted main-looper work lets the click's effects finish before the flag is
		// read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Reads the database rather than the screen, so the assertions check what was stored.
		return SettingsTableManager.getSettings(screen,
				((LockScreenApplication) screen.getApplication()).databaseManager).getIsPurchased();
	}

	@Test
	public void notOwnedStoresNothingAndKeepsTheAd() {
		// Any value other than "Y", null included, passes.
		assertNotEquals("Y", removeAds());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ad_view).getVisibility());
	}

	@Test
	public void ownedIsStoredHidesTheAdAndIsNotBoughtAgain() {
		IabHelper.markOwnedForTest();
		assertEquals("Y", removeAds());
		assertEquals(View.GONE, screen.findViewById(R.id.ad_view).getVisibility());
		// The second click on an owned purchase is expected to end in the dialog checked below.
		removeAds();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog != null && dialog.isShowing());
		assertEquals("Ad already removed successfully.", shadowOf(dialog).getMessage().toString());
	}
}
