/*
 * Builds an alert on the given activity and shows it at once. The only button's listener just
 * dismisses, so no choice or result reaches the caller, and the caller never gets the dialog
 * object.
 */
package com.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Static helpers for simple alert dialogs.
 */
public class DialogUtility {

	/**
	 * Shows the message in an alert dialog whose single "OK" button dismisses it.
	 * @param message text to show
	 * @param activity activity that owns the dialog
	 */
	public static void showMessageWithOk(String message, Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
}
