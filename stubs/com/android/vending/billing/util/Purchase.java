// Stand-in for the app store's billing service, which is an outside service and not rebuilt here.
// The stand-in never completes a purchase, so it never hands one out.
package com.android.vending.billing.util;

public class Purchase {

	private final String sku;

	Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
