/*
 * Base activity every screen extends. In onCreate it takes the application's DatabaseManager,
 * builds the storage root for stored image paths, registers itself as the current activity and
 * loads the settings and keypad rows. Subclasses read lockSettings and lockScreenKeyList, and call
 * updateLockConfig again after changing the tables.
 */
package com.dallenia.screen.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.dallenia.R;
import com.dallenia.screen.dto.KeyConfig;
import com.dallenia.screen.dto.LockSettings;
import com.dallenia.screen.lock_utility.TableManager.KeyConfigTableManager;
import com.dallenia.screen.lock_utility.TableManager.SettingsTableManager;
import com.dallenia.screen.service.CheckLockScreenService;
import com.utility.orm_utility.DatabaseManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Parent of every screen: loads the settings and the keypad, and holds the shared header.
 */
public class LockScreenBaseActivity extends Activity {

	protected LockSettings lockSettings;
	protected DatabaseManager databaseManager;
	/**
	 * The keypad keys in grid order; the background row "13" is left out.
	 */
	protected List<KeyConfig> lockScreenKeyList;
	/**
	 * Stored image paths such as "DalleNia/_background_image.JPEG" are relative to this.
	 */
	protected String BASE_FILE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before updateLockConfig, which queries through this manager.
		databaseManager = ((LockScreenApplication) getApplication()).databaseManager;
		// Ends with a separator, so a stored relative path is appended with no extra slash.
		BASE_FILE = Environment.getExternalStorageDirectory() + File.separator;
		LockScreenApplication.currentActivity = this;
		updateLockConfig();
	}

	/**
	 * Reloads the settings and the keypad from the database.
	 */
	public void updateLockConfig() {
		lockSettings = SettingsTableManager.getSettings(this, databaseManager);
		// A fresh list each time, so a reload never keeps keys from an earlier load.
		lockScreenKeyList = new ArrayList<KeyConfig>();
		for (KeyConfig keyConfig : KeyConfigTableManager.getConfigKeys(this, databaseManager)) {
			// Comparing from the literal side lets a row with a null key number pass as a key
			// instead of throwing.
			if (!"13".equals(keyConfig.getKey_number())) {
				lockScreenKeyList.add(keyConfig);
			}
		}
	}

	public void setHeaderText(String text) {
		((TextView) findViewById(R.id.tv_title)).setText(text);
	}

	/**
	 * Starts the watchdog that keeps LockScreenService running.
	 */
	public void startService() {
		startService(new Intent(this, CheckLockScreenService.class));
	}

	/**
	 * The header's back button.
	 */
	public void onBackPressed(View v) {
		// This overload takes a View and does not override Activity.onBackPressed(), so the
		// hardware back key never reaches it.
		finish();
	}
}
