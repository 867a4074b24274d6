/*
 * Callback interface for a dialog: plain submit, submit with entered text, or cancel.
 */
package com.utility;

public interface AlertDialogCallBack {
	public void onSubmit();
	public void onSubmitWithEditText(String value);
	public void onCancel();
}
