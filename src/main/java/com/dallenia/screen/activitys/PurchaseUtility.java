/*
 * Wraps one billing helper around a single in-app item for an activity. initBillingHelper must run
 * first, because it creates the helper that purchaseItem uses; once setup succeeds, it queries the
 * inventory. The activity must pass its onActivityResult calls here so a running purchase flow can
 * finish. It must call removePurchaseService when done. Results reach the caller only through the
 * IUpgrade callbacks.
 */
package com.dallenia.screen.activitys;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;

/**
 * Drives the billing helper for one item: sets it up, reports the inventory and runs a purchase.
 * Every outcome is handed to the caller's IUpgrade.
 */
public class PurchaseUtility {

	/**
	 * Request code the purchase screen is launched with, so its result can be told apart when it
	 * comes back through onActivityResult.
	 */
	private static final int PURCHASE_REQUEST_CODE = 10001;

	private final Activity activity;
	private final String sku;
	private final IUpgrade iUpgrade;
	private IabHelper iabHelper;

	public interface IUpgrade {
		void onUpgradeFinished(boolean isSuccess, IabResult result, Purchase info);

		void onPurchaseDetails(Inventory inv);

		void onConsumeFinished(boolean isConsumed);
	}

	private PurchaseUtility(Activity activity, String sku, IUpgrade iUpgrade) {
		this.activity = activity;
		this.sku = sku;
		this.iUpgrade = iUpgrade;
	}

	/**
	 * The only way to build an instance; each call makes a new one whose helper stays null until
	 * initBillingHelper runs.
	 */
	public static PurchaseUtility getPurchaseUtilityInstance(Activity activity,
			String sku, IUpgrade iUpgrade) {
		return new PurchaseUtility(activity, sku, iUpgrade);
	}

	/**
	 * Sets up the billing helper. On success the inventory is queried and handed to
	 * onPurchaseDetails; a failed setup or query hands it null.
	 */
	public void initBillingHelper() {
		iabHelper = new IabHelper(activity);
		iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

			@Override
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					iUpgrade.onPurchaseDetails(null);
					return;
				}
				// Reached only after a successful setup; each path through this listener ends in
				// one onPurchaseDetails call.
				iabHelper.queryInventory(new IabHelper.QueryInventoryFinishedListener() {

					@Override
					public void onQueryInventoryFinished(IabResult result,
							Inventory inventory) {
						iUpgrade.onPurchaseDetails(result.isSuccess() ? inventory : null);
					}
				});
			}
		});
	}

	/**
	 * Starts the purchase of the given item. The upgrade succeeds only when the result succeeded
	 * and the purchase is for this utility's item.
	 */
	public void purchaseItem(String sku) {
		iabHelper.launchPurchaseFlow(activity, sku, PURCHASE_REQUEST_CODE,
				new IabHelper.OnIabPurchaseFinishedListener() {

					@Override
					public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
						// Compared against the sku given to the factory, not the parameter. Buying
						// "a" on a utility made for "b" therefore reports failure even when
						// billing succeeded.
						boolean isSuccess = result.isSuccess() && purchase != null
								&& PurchaseUtility.this.sku.equals(purchase.getSku());
						iUpgrade.onUpgradeFinished(isSuccess, result, purchase);
					}
				});
	}

	/** Releases the billing helper. */
	public void removePurchaseService() {
		// iabHelper stays null until initBillingHelper runs, so this check and the one in
		// onActivityResult do nothing before then.
		if (iabHelper != null) {
			iabHelper.dispose();
		}
	}

	/** Forwards an activity result to the billing helper, which may be waiting for it. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (iabHelper != null) {
			iabHelper.handleActivityResult(requestCode, resultCode, data);
		}
	}
}
