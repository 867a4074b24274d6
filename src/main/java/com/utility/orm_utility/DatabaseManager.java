/*
 * Builds one DatabaseHelper per manager instance on first request, from the application context so
 * no activity is kept alive. The method is synchronized so two threads cannot both build one.
 * Later calls ignore their context.
 */
package com.utility.orm_utility;

import android.content.Context;

/**
 * Hands out the app's one database helper, made on first use.
 */
public class DatabaseManager {

	private DatabaseHelper databaseHelper;

	public synchronized DatabaseHelper getHelper(Context context) {
		if (databaseHelper == null) {
			databaseHelper = new DatabaseHelper(context.getApplicationContext());
		}
		return databaseHelper;
	}
}
