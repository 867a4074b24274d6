/*
 * Saves the lock settings row and reads back the first row of the LockSettings table as the
 * current settings. Both getSettings overloads read the whole table and return a new default
 * LockSettings when the result is null or empty, so neither returns null.
 */
package com.dallenia.screen.lock_utility.TableManager;

import android.app.Activity;
import android.content.Context;

import com.dallenia.screen.dto.LockSettings;
import com.utility.orm_utility.DatabaseManager;
import com.utility.orm_utility.Orm_SQLManager;

import java.util.ArrayList;

public class SettingsTableManager {

	public static void insertLockSettings(Activity activity, LockSettings lockSettings, DatabaseManager databaseManager) {
		Orm_SQLManager.insertIntoTable(LockSettings.class, lockSettings, activity, databaseManager);
	}
	
	public static LockSettings getSettings(Activity activity, DatabaseManager databaseManager){
		ArrayList<LockSettings> settingsList = Orm_SQLManager.getAllTableObjects(LockSettings.class,
				activity, databaseManager);
		return (settingsList != null && settingsList.size() > 0) ? settingsList.get(0) :new LockSettings() ;
	}
	/**
	 * This is the same lookup for callers that only hold a Context, such as the broadcast
	 * receivers. The default object returned on an empty table is not saved.
	 */
	public static LockSettings getSettings(Context activity, DatabaseManager databaseManager){
		ArrayList<LockSettings> settingsList = Orm_SQLManager.getAllTableObjects(LockSettings.class,
				activity, databaseManager);
		return (settingsList != null && settingsList.size() > 0) ? settingsList.get(0) :new LockSettings() ;
	}
	
}
