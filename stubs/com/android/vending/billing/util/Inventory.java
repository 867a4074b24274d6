// Stand-in for the app store's billing service, which is an outside service and not rebuilt here.
package com.android.vending.billing.util;

import java.util.HashSet;
import java.util.Set;

/** The items owned when the inventory was queried. */
public class Inventory {

	private final Set<String> ownedSkus;

	Inventory(Set<String> ownedSkus) {
		this.ownedSkus = new HashSet<String>(ownedSkus);
	}

	public boolean hasPurchase(String sku) {
		return ownedSkus.contains(sku);
	}
}
