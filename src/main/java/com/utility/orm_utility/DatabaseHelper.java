/*
 * Creates the lock-screen database with a settings table and a key table. It then seeds the key
 * table with one row per keypad key, in grid order. Table config comes from a raw resource passed
 * to the OrmLite helper. onUpgrade does nothing, so raising DATABASE_VERSION alone leaves existing
 * tables as they are.
 */
package com.utility.orm_utility;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dallenia.R;
import com.dallenia.screen.dto.KeyConfig;
import com.dallenia.screen.dto.LockSettings;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The app's database, described by res/raw/ormlite_config.txt (written by DatabaseConfigUtil).
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "lockscreen.db";
	private static final int DATABASE_VERSION = 1;
	/**
	 * The keypad in grid order: digits 1-9, then "[" (no change), "0" and the clear key.
	 */
	private static final String[] KEYPAD = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "[", "0", "←" };

	public DatabaseHelper(Context context) {
		// The null argument is the cursor factory; the raw resource id makes OrmLite read the
		// table config from that file rather than from annotations at runtime.
		super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			// Settings is created before the key table; the seeding below needs only the key table
			// to exist.
			TableUtils.createTable(connectionSource, LockSettings.class);
			TableUtils.createTable(connectionSource, KeyConfig.class);
		} catch (SQLException e) {
			// Rethrowing aborts onCreate, so seeding never runs on a partly created schema.
			throw new RuntimeException(e);
		}
		// The runtime-exception DAO wraps SQLExceptions unchecked, so the inserts below need no
		// try block.
		RuntimeExceptionDao<KeyConfig, Integer> keyDao = getRuntimeExceptionDao(KeyConfig.class);
		// Seeding happens only in onCreate, that is once per new database; changing KEYPAD does
		// not reach databases that already exist.
		for (String key_number : KEYPAD) {
			keyDao.create(new KeyConfig(key_number));
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// Only version 1 exists.
	}
}
