// Stand-in for the app store's billing service, which is an outside service and not rebuilt here.
// It answers unpaid: setup succeeds, the inventory owns nothing and a purchase never goes
// through. Only a test's own call to markOwnedForTest makes items owned. Every listener is
// called synchronously, on the caller's thread, before the method returns.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	private static boolean ownedForTest;

	/** Test hook: from now on the inventory reports every item as owned. */
	public static void markOwnedForTest() {
		ownedForTest = true;
	}

	/** Test hook: nothing is owned again. */
	public static void resetForTest() {
		ownedForTest = false;
	}

	public IabHelper(Context context) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		// Reports success at once without binding to any billing service; the real helper binds
		// first and answers later.
		listener.onIabSetupFinished(new IabResult(true, "setup done"));
	}

	public void queryInventory(QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(new IabResult(true, "inventory queried"),
				new Inventory(ownedForTest));
	}

	/** The purchase never goes through: the listener gets a failed result and no purchase. */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener) {
		listener.onIabPurchaseFinished(new IabResult(false, "user cancelled, billing unavailable"),
				null);
	}

	/** No purchase is ever pending, so no activity result belongs to the helper. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * Empty here; the real helper unbinds from the billing service.
	 */
	public void dispose() {
	}
}
