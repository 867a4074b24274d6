/*
 * Runs the main settings screen for the lock. It shows the key grid, a checkbox that makes the app
 * the default home, a password checkbox, and buttons wired from the layout for password,
 * background, the next default launcher and ad removal. onCreate starts LockScreenService. Each
 * onResume reloads preferences and the grid and background, and onScreenUpdated matches the
 * checkboxes to whether this app is currently the home activity. As an IPackagePosition it
 * receives the launcher picked in the chooser dialog and saves it. Ad removal goes through
 * PurchaseUtility, with activity results passed on to it.
 */
package com.dallenia.screen.activitys;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dallenia.R;
import com.dallenia.screen.base.LockScreenBaseActivity;
import com.dallenia.screen.dto.KeyConfig;
import com.dallenia.screen.lock_utility.CommonLockUtility;
import com.dallenia.screen.lock_utility.IPackagePosition;
import com.dallenia.screen.lock_utility.TableManager.KeyConfigTableManager;
import com.dallenia.screen.lock_utility.TableManager.SettingsTableManager;
import com.dallenia.screen.lock_utility.lock_adapter.LockKeyAdapter;
import com.dallenia.screen.service.LockScreenService;
import com.utility.CommonUtility;
import com.utility.DialogUtility;

import java.util.ArrayList;
import java.util.List;

public class LockScreenSettings extends LockScreenBaseActivity implements
		IPackagePosition {

	private GridView gv_NumberPanel;
	private CheckBox default_lock_check;
	private CheckBox set_password_check;
	/**
	 * Set when the user checks the default box; onScreenUpdated uses it once the app has become
	 * home, then clears it.
	 */
	public boolean isHomeRequested = false;
	private Button btn_set_password;
	private LauncherChooserDialog launcherChooserDialog;
	private boolean ischeked;
	private LockKeyAdapter lockKeyAdapter;
	private AdView adView;
	private DefaultDialogChooser defaultDialogChooser;

	private RelativeLayout rl_background;
	private PurchaseUtility purchaseUtility;
	public boolean broadcast_flag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lock_screen_settings_layout);

		initView();
		setHeaderText("Home");
		setListener();

		// Starts LockScreenService, then calls the inherited no-argument startService.
		startService(new Intent(this, LockScreenService.class));
		startService();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The password checkbox shows the saved preference each time the screen returns.
		set_password_check.setChecked(CommonLockUtility
				.getPreference(LockScreenSettings.this));
		updateLockConfig();
		// The checkboxes are only enabled here when a password exists; onScreenUpdated below may
		// disable the password box again.
		if (lockSettings.getPassword().equals("")) {
			btn_set_password
					.setText("Set Password");
		} else {
			btn_set_password
					.setText("Reset Password");
			default_lock_check.setEnabled(true);
			set_password_check.setEnabled(true);
		}
		onScreenUpdated();
		initBackgroundImage();
	}

	public void showSetPassMessage() {
		Toast.makeText(LockScreenSettings.this,
				"Please first set a password.", Toast.LENGTH_LONG)
				.show();

	}

	/**
	 * Init Background view
	 */
	private void initBackgroundImage() {

		KeyConfig keyConfig = KeyConfigTableManager.getObjectConfigKeys(
				databaseManager, this, "13");

		if (keyConfig != null
				&& !keyConfig.getKey_background_image_path().equals("")) {
			try {
				Bitmap bitmap = CommonUtility.decodeFile(650,
						650, BASE_FILE
								+ keyConfig.getKey_background_image_path());

				if (bitmap != null) {
					BitmapDrawable bd = new BitmapDrawable(this.getApplicationContext().getResources(), bitmap);
					if (bd != null) {
						rl_background.setBackground(bd);
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	private void setListener() {
		gv_NumberPanel.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parrent, View view,
					int position, long id) {
				// Tapping a key opens ButtonCustomization with that key's KeyConfig under
				// "KeyConfigObj".
				Intent intent = new Intent(LockScreenSettings.this,
						ButtonCustomization.class);
				intent.putExtra("KeyConfigObj",
						lockScreenKeyList.get(position));
				startActivity(intent);

			}
		});

		default_lock_check
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						try {
							if (!lockSettings.getPassword().equals("")) {
								// isPressed separates real taps from setChecked calls made in code
								// (as in onScreenUpdated), so only a user tap changes the lock
								// settings.
								if (isChecked && buttonView.isPressed()) {
									CommonLockUtility.enableOrDisableLock(
											LockScreenSettings.this, true);

									isHomeRequested = true;

									// The chooser cannot be cancelled; the outcome is read in
									// onScreenUpdated when the screen resumes, through
									// isHomeRequested.
									defaultDialogChooser = new DefaultDialogChooser(
											LockScreenSettings.this,
											R.style.full_screen_dialog);
									defaultDialogChooser.setCancelable(false);
									defaultDialogChooser.show();

								} else {
									// Unchecking by hand turns off the password preference and the
									// home setting, unchecks the password box and disables the
									// lock and the home launcher.
									if (buttonView.isPressed()) {
										if (CommonLockUtility
												.getHomeScreenSettings(LockScreenSettings.this)) {
											CommonLockUtility.enableOrDisableLock(
													LockScreenSettings.this, true);
												
										}
										CommonLockUtility
										.setPreferences(false, LockScreenSettings.this);
										
										CommonLockUtility.setHomeScreenSettings(
												false, LockScreenSettings.this);
										
										set_password_check.setChecked(false);
										
										CommonLockUtility.enableOrDisableLock(
												LockScreenSettings.this, false);
										CommonLockUtility
												.enableOrDisableHomeLuncher(
														LockScreenSettings.this,
														false);
									}

								}
							} else {
								if (buttonView.isPressed()) {

									// Without a stored password the tap is undone and the user is
									// told to set one first.
									showSetPassMessage();
									default_lock_check.setChecked(false);

								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

		set_password_check
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						// Acts only on user taps and only when a password exists; the chosen state
						// goes to the preference and lockSettings, and unlocked is reset to false.
						if (!lockSettings.getPassword().equals("") && buttonView.isPressed()) {
							if (isChecked && buttonView.isPressed()) {
								lockSettings.setIspasswordSet(true);
								ischeked = true;
								CommonLockUtility.setPreferences(ischeked,
										LockScreenSettings.this);
							} else if (!isChecked && buttonView.isPressed()) {
								lockSettings.setIspasswordSet(false);
								ischeked = false;
								CommonLockUtility.setPreferences(ischeked,
										LockScreenSettings.this);
							}
							lockSettings.setUnlocked(false);
						} else {
							if (buttonView.isPressed()) {
								showSetPassMessage();
								set_password_check.setChecked(false);
							}
						}
					}
				});

	}

	/**
	 * Initialise the UI view
	 */
	private void initView() {
		rl_background = (RelativeLayout) findViewById(R.id.rl_background);
		gv_NumberPanel = (GridView) findViewById(R.id.gv_NumberPanel);
		default_lock_check = (CheckBox) findViewById(R.id.default_lock_check);
		set_password_check = (CheckBox) findViewById(R.id.set_password_check);
		btn_set_password = (Button) findViewById(R.id.btn_set_password);
		adView = (AdView) this.findViewById(R.id.ad_view);

	}

	private void setLockKeyView() {
		// The first call builds the adapter; later calls clear its items and cache and refill them
		// from lockScreenKeyList. onStop drops the adapter, so after a stop a new one is built.
		if (lockKeyAdapter == null) {
			lockKeyAdapter = new LockKeyAdapter(this, lockScreenKeyList, null,
					null, false);
		} else {
			lockKeyAdapter.clear();
			lockKeyAdapter.cleareCache();
			lockKeyAdapter.addAll(lockScreenKeyList);
		}
		gv_NumberPanel.setAdapter(lockKeyAdapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Turns the home-launcher component off when this screen is destroyed.
		CommonLockUtility.enableOrDisableHomeLuncher(this, false);
	}

	/**
	 * On press of set as next default button
	 * 
	 * @param v
	 */
	public void onSetAsNextDefault(View v) {
		List<ResolveInfo> listresolve = new ArrayList<ResolveInfo>();
		List<ResolveInfo> listresolveInfos = CommonLockUtility
				.showNextDefaultPackageName(this);
		for (ResolveInfo resolveInfo : listresolveInfos) {
			// Leaves out every chooser entry whose package name equals "com.lockscreen"; the rest
			// are offered in the dialog.
			if (!resolveInfo.activityInfo.packageName.toString().equals(
					"com.lockscreen")) {
				listresolve.add(resolveInfo);
			}
		}
		launcherChooserDialog = new LauncherChooserDialog(this, listresolve);
		launcherChooserDialog.setCancelable(false);
		launcherChooserDialog.setTitle("Choose Package");
		launcherChooserDialog.show();

	}

	/**
	 * On set background click
	 * 
	 * @param v
	 */
	public void onSetBackgroundClick(View v) {
		startActivity(new Intent(this, BackgroundCustomization.class));
	}

	/**
	 * Called when the Screen updated .
	 */

	private void onScreenUpdated() {
		/* is Activity set as Home */
		updateLockConfig();
		setLockKeyView();
		// While the home setting is not yet saved, the checkboxes follow whether this activity is
		// currently the default home. If a request is pending, the lock is enabled and the home
		// setting is saved once. Once it is saved, the default box is simply kept checked.
		if (CommonLockUtility.getHomeScreenSettings(this) == false) {
			// Not Yet set as Home
			if (CommonLockUtility.isMyActivitSetAsHome(this)) {
				// check the Check box
				default_lock_check.setChecked(true);
				set_password_check.setEnabled(true);
				if (isHomeRequested) {
					CommonLockUtility.enableOrDisableLock(LockScreenSettings.this,
							true);
					CommonLockUtility.setHomeScreenSettings(true,
							LockScreenSettings.this);
					isHomeRequested = false;
				}
						
			} else {
				// Not set as Home, so un check the checkbox
				default_lock_check.setChecked(false);
				set_password_check.setEnabled(false);
				CommonLockUtility.enableOrDisableLock(this, false);
			}

		} else {
			default_lock_check.setChecked(true);
		}

		// Ad section
		if ("Y".equals(lockSettings.getIsPurchased())) {
			if (adView != null) {
				adView.setVisibility(View.GONE);
			}

		} else {
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}

	}

	@Override
	public void onPackageSelected(String package_name, String app_name) {
		lockSettings.setNext_default_home_packege_name(package_name);
		lockSettings.setNext_defaut_app_name(app_name);
		// Stores the chosen launcher package and app name, marks the lock as unlocked and saves
		// the settings.
		lockSettings.setUnlocked(true);
		SettingsTableManager.insertLockSettings(this, lockSettings,
				databaseManager);
	}

	/**
	 * On Password click
	 * 
	 * @param v
	 */
	public void onPasswordClick(View v) {
		Bundle bundle = new Bundle();
		// check = 1 opens LockScreenPreview in password mode rather than preview.
		bundle.putInt("check", 1);

		Intent i = new Intent(this, LockScreenPreview.class);
		i.putExtras(bundle);
		startActivity(i);

	}

	/**
	 * on No more Ad button click
	 * 
	 * @param v
	 */
	public void onNoMoreAdd(View v) {
		if ("Y".equals(lockSettings.getIsPurchased())) {
			DialogUtility
					.showMessageWithOk(
							"Ad already removed successfully.",
							this);
		} else {
			// Sets up billing for the ad-removal product. The inventory callback marks the product
			// bought if it is already owned, and otherwise, or when there is no inventory, starts
			// a purchase.
			purchaseUtility=PurchaseUtility.getPurchaseUtilityInstance(this,"com.angrybearstudios.piclock.adremoval",new PurchaseUtility.IUpgrade() {

				@Override
				public void onUpgradeFinished(boolean isSuccess,
						IabResult result, Purchase info) {
					// On success the purchase is saved as "Y" and the ad is hidden; the billing
					// service is released whatever the result.
					if(isSuccess){
						lockSettings
						.setIsPurchased("Y");
						SettingsTableManager.insertLockSettings(
								LockScreenSettings.this, lockSettings,
								databaseManager);
						adView.setVisibility(View.GONE);
					}
					purchaseUtility.removePurchaseService();
				}

				@Override
				public void onPurchaseDetails(Inventory inv) {
					if(inv!=null){
					if (inv.hasPurchase("com.angrybearstudios.piclock.adremoval")) {
						lockSettings
								.setIsPurchased("Y");
						SettingsTableManager.insertLockSettings(
								LockScreenSettings.this, lockSettings,
								databaseManager);
						adView.setVisibility(View.GONE);
						purchaseUtility.removePurchaseService();
					} else {
						purchaseUtility.purchaseItem("com.angrybearstudios.piclock.adremoval");
					}
				}else{
						purchaseUtility.purchaseItem("com.angrybearstudios.piclock.adremoval");
					}
				}

				@Override
				public void onConsumeFinished(boolean isConsumed) {
					
				}
			});
			purchaseUtility.initBillingHelper();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(purchaseUtility!=null){
			// Passes results on to the billing helper so a purchase flow started above can finish.
			purchaseUtility.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		System.out.println("OnStop called on LockScreenSettings");
		try {
			// Clears and drops the adapter when the screen stops; the next onResume builds a new
			// one through onScreenUpdated.
			if (lockKeyAdapter != null) {
				lockKeyAdapter.cleareAll();
				lockKeyAdapter = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStop();
	}
}
