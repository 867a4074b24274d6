/*
 * Shows lock-screen keys in one of two modes, picked by the "check" extra: 0 previews an edited
 * key before saving, and any other value runs password entry. In preview mode the edited KeyConfig
 * is merged into the inherited lockScreenKeyList and drawn with the cropped bitmap, and Save
 * returns RESULT_OK. In password mode the grid acts as a number pad that types into a disabled
 * EditText. onConfirmDone then steps through button_status 0 (old or first password), 1 (new
 * password) and 2 (confirm), and saves through SettingsTableManager at the end. onCreate must read
 * the bundle before building the key view, since that view depends on check and updatedKeyConfig.
 */
package com.dallenia.screen.activitys;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallenia.R;
import com.dallenia.screen.base.LockScreenBaseActivity;
import com.dallenia.screen.dto.KeyConfig;
import com.dallenia.screen.lock_utility.TableManager.KeyConfigTableManager;
import com.dallenia.screen.lock_utility.TableManager.SettingsTableManager;
import com.dallenia.screen.lock_utility.lock_adapter.LockKeyAdapter;
import com.utility.CommonUtility;

import java.util.List;

public class LockScreenPreview extends LockScreenBaseActivity {

	private boolean isUnlocking = false;
	/**
	 * check_password holds the stored password read in password mode; confirm_pass keeps the first
	 * entry so step 2 can compare the repeat against it.
	 */
	private String check_password, confirm_pass;
	/**
	 * check is the mode (0 preview, else password); button_status is the current password step, 0,
	 * 1 or 2.
	 */
	private int check = 0, button_status;
	private EditText edt_Pass;
	private TextView text_password;
	private GridView gv_NumberPanel;
	private Button btn_confirm_done;
	private RelativeLayout rl_background;
	private LockKeyAdapter lockKeyAdapter;
	/**
	 * The edited key received under the "keyConfig" extra; in apply-all mode only its font color
	 * is used.
	 */
	private KeyConfig updatedKeyConfig;
	private boolean isApplyAll = false;
	private Bitmap crop_bitmap;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lock_screen_preview_layout);
		// Defaults the result to cancelled so back or any other exit reports cancel; only Save in
		// preview mode replaces it with RESULT_OK.
		setResult(RESULT_CANCELED);
		// The password steps start at the first prompt; a pause and resume keeps the current step.
		button_status = 0;
		initView();
		// Must run before setLockKeyView, which branches on check and reads updatedKeyConfig,
		// isApplyAll and crop_bitmap.
		readFromBundle();
		initBackgroundImage();
		setLockKeyView();
		clickListner();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// In preview mode the prompt label is hidden, because there is no password to type.
		if (check == 0) {
			text_password.setVisibility(View.INVISIBLE);
		}
		if (check == 0) {
			setHeaderText("Preview");
		} else {
			setHeaderText("Password Settings");
		}

	}

	private void clickListner() {
		gv_NumberPanel.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parrent, View view,
					int position, long id) {
				// In preview mode taps on the grid are ignored.
				if (check != 0) {

					// Maps the grid position to a key: positions 0 to 8 append digits 1 to 9
					// (position 4 gives i = 5 and appends "5"), position 10 (i = 11) appends "0",
					// position 9 (i = 10) leaves the text unchanged and position 11 (i = 12) does
					// nothing.
					int i = position + 1;
					String previous_text = edt_Pass.getText().toString();
					edt_Pass.setText("");
					if (i == 11) {
						edt_Pass.setText(previous_text + "0");
					} else if (i == 10) {
						edt_Pass.setText(previous_text);
					} else if (i == 12) {

					} else {
						edt_Pass.setText(previous_text + i);
					}
				}

			}
		});
	}

	/**
	 * Initialise the UI view
	 */
	private void initView() {
		edt_Pass = (EditText) findViewById(R.id.edt_Pass);
		gv_NumberPanel = (GridView) findViewById(R.id.gv_NumberPanel);
		rl_background = (RelativeLayout) findViewById(R.id.rl_background);
		btn_confirm_done = (Button) findViewById(R.id.btn_confirm_done);
		text_password = (TextView) findViewById(R.id.text_password);
		// Disabled so the password can only be entered through the grid.
		edt_Pass.setEnabled(false);
	}

	private void readFromBundle() {
		try {
			Bundle bundle = getIntent().getExtras();
			System.out.println("bundle " + bundle);
			// With no extras, check stays 0 and the preview branch runs.
			if (bundle != null)
				check = bundle.getInt("check");

			if (check == 0) {
				updatedKeyConfig = (KeyConfig) bundle.getSerializable("keyConfig");
				// The cropped bitmap comes from a static field of ButtonCustomization, not from
				// the intent.
				crop_bitmap = ButtonCustomization.crop_bitmap;
				isApplyAll = bundle.getBoolean("isApplyAll");
				btn_confirm_done.setText("Save");
			} else {
				// Password Settings
				btn_confirm_done.setText("Submit");
				check_password = lockSettings.getPassword();
				// An empty stored password means none has been set yet, so the label asks for a
				// new one instead of the old one.
				if (check_password.equals("")) {
					text_password.setText("Set Password");
				} else {
					text_password.setText("Old Password");
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void setLockKeyView() {
		// This is the same list object as the inherited lockScreenKeyList, so the changes below
		// alter the shared list in place.
		List<KeyConfig> updatedlockScreenKeyList = lockScreenKeyList;
		if (check == 0) {
			for (int i = 0; i < updatedlockScreenKeyList.size(); i++) {
				// Apply-all copies only the font color onto every key; otherwise the entry with a
				// matching key number is swapped for the edited one.
				if (isApplyAll) {
					KeyConfig keyConfig = updatedlockScreenKeyList.get(i);
					keyConfig.setKey_font_color(updatedKeyConfig.getKey_font_color());
					continue;
				} else {
					if (updatedlockScreenKeyList.get(i).getKey_number()
							.equals(updatedKeyConfig.getKey_number())) {
						// Removing and then inserting at the same index keeps every key at its
						// grid position.
						updatedlockScreenKeyList.remove(i);
						updatedlockScreenKeyList.add(i, updatedKeyConfig);
					}
				}
			}
			// The adapter is built only once; on later calls the existing one is reattached.
			if (lockKeyAdapter == null) {

				try {
					if (isApplyAll) {
						lockKeyAdapter = new LockKeyAdapter(this,
								updatedlockScreenKeyList, crop_bitmap, null,
								isApplyAll);
					} else {
						lockKeyAdapter = new LockKeyAdapter(this,
								updatedlockScreenKeyList, crop_bitmap,
								updatedKeyConfig.getKey_number(), isApplyAll);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

		} else {
			if (lockKeyAdapter == null) {
				// Password mode draws the keys with no cropped bitmap and no single key number.
				lockKeyAdapter = new LockKeyAdapter(this,
						updatedlockScreenKeyList, null, null, false);
			}
		}
		if (lockKeyAdapter != null) {
			gv_NumberPanel.setAdapter(lockKeyAdapter);
		}
	}

	/**
	 * Init Background view
	 */
	private void initBackgroundImage() {

		// Loads the key config stored under id "13"; a non-empty background path is decoded from
		// BASE_FILE plus that path within 650 by 650. Otherwise the default bg drawable is used,
		// and if decoding returns null the layout's background stays as it is.
		KeyConfig keyConfig = KeyConfigTableManager.getObjectConfigKeys(
				databaseManager, this, "13");

		if (keyConfig != null
				&& !keyConfig.getKey_background_image_path().equals("")) {
			Bitmap bitmap = CommonUtility.decodeFile(650,
					650, BASE_FILE
							+ keyConfig.getKey_background_image_path());

			if (bitmap != null) {
				BitmapDrawable bd = new BitmapDrawable(this.getApplicationContext().getResources(), bitmap);
				rl_background.setBackground(bd);
			}
		} else {
			rl_background.setBackgroundResource(R.drawable.bg);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the adapter's cache and detaches it from the grid so neither outlives the
		// activity.
		if (lockKeyAdapter != null) {
			lockKeyAdapter.cleareCache();
			lockKeyAdapter = null;
		}
		if (gv_NumberPanel != null) {
			gv_NumberPanel.setAdapter(null);
			gv_NumberPanel = null;
		}
		updatedKeyConfig = null;
		if (crop_bitmap != null) {
			crop_bitmap = null;
		}

	}

	public void onConfirmDone(View v) {
		if (check == 0) {
			setResult(RESULT_OK);
			finish();
		} else {
			CommonUtility.appendLog("button_status  " + button_status);
			// Step 0 either checks the old password or, if none is stored, takes the first entry
			// of a new one.
			if (button_status == 0) {
				CommonUtility.appendLog("lockSettings  " + lockSettings);
				if (lockSettings != null) {
					String password = lockSettings.getPassword();
					if (password.equals("")) { // When creating
												// new
												// password
						if (!edt_Pass.getText().toString().trim().equals("")) {
							confirm_pass = edt_Pass.getText().toString();
							// With no stored password, step 1 is skipped and the entry goes
							// straight to confirmation.
							button_status = 2;
							edt_Pass.setText("");
							btn_confirm_done.setText("Done");
							text_password.setText("Confirm Password");
							if (!edt_Pass.getText().toString().equals("")) {
								onConfirmDone(v);
							}
						} else {
							Toast.makeText(getApplicationContext(),
									"Please enter a password",
									Toast.LENGTH_LONG).show();
						}

					} else if (password.equals(edt_Pass.getText().toString())) {

						button_status = 1;
						edt_Pass.setText("");
						text_password.setText("New Password");
						btn_confirm_done.setText("Next");
						if (!edt_Pass.getText().toString().equals("")) {
							onConfirmDone(v);
						}
					} else {
						Toast.makeText(getApplicationContext(),
								"Old password mismatch", Toast.LENGTH_LONG)
								.show();
					}
				}
			} else if (button_status == 1) {
				// Step 1 keeps the new password and moves to confirmation.
				if (!edt_Pass.getText().toString().trim().equals("")) {
					confirm_pass = edt_Pass.getText().toString();
					button_status = 2;
					edt_Pass.setText("");
					btn_confirm_done.setText("Done");
					text_password.setText("Confirm Password");
					if (!edt_Pass.getText().toString().equals("")) {
						onConfirmDone(v);
					}
				} else {
					Toast.makeText(getApplicationContext(),
							"Please enter a password", Toast.LENGTH_LONG)
							.show();
				}

			} else {

				if (!edt_Pass.getText().toString().trim().equals("")) {
					// Step 2 compares the repeat with confirm_pass ignoring case; on a match it
					// saves and finishes, leaving the result as set in onCreate.
					if (confirm_pass.equalsIgnoreCase(edt_Pass.getText()
							.toString())) { // When confirming
											// password
						lockSettings.setPassword(confirm_pass);
						SettingsTableManager.insertLockSettings(this,
								lockSettings, databaseManager);
						finish();
					} else {
						Toast.makeText(getApplicationContext(),
								"Confirm password mismatch", Toast.LENGTH_LONG)
								.show();
					}
				} else {
					Toast.makeText(getApplicationContext(),
							"Please enter confirm password", Toast.LENGTH_LONG)
							.show();
				}

			}
		}
	}
}
