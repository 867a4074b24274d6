// Stand-in for the app store's billing service, which is an outside service and not rebuilt here.
package com.android.vending.billing.util;

/** Whether the items were owned when the inventory was queried. */
public class Inventory {

	private final boolean owned;

	Inventory(boolean owned) {
		this.owned = owned;
	}

	public boolean hasPurchase(String sku) {
		// Ignores the sku: one flag answers for every item, where a real inventory looks each sku
		// up.
		return owned;
	}
}
