// Stand-in for the app store's billing service, which is an outside service and not rebuilt here.
package com.android.vending.billing.util;

/** Outcome of a billing step: success or failure, with a message. */
public class IabResult {

	private final boolean success;
	private final String message;

	/**
	 * Takes a success flag, where the real IabResult takes a billing response code.
	 */
	IabResult(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	public boolean isSuccess() {
		return success;
	}

	@Override
	public String toString() {
		return (success ? "success: " : "failure: ") + message;
	}
}
