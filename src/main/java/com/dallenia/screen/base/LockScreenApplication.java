/*
 * Application object that builds one DatabaseManager when the process starts. It also holds two
 * static fields that the screens and the call receiver share.
 */
package com.dallenia.screen.base;

import android.app.Activity;
import android.app.Application;

import com.utility.orm_utility.DatabaseManager;

public class LockScreenApplication extends Application {

	/**
	 * True while a call is on; set by TelePhoneReceiver.
	 */
	public static boolean isInComming;
	/**
	 * The screen created last, finished by TelePhoneReceiver when a call comes in.
	 */
	public static Activity currentActivity;
	public DatabaseManager databaseManager;

	@Override
	public void onCreate() {
		super.onCreate();
		databaseManager = new DatabaseManager();
	}
}
