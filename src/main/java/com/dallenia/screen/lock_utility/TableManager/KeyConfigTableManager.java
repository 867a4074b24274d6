/*
 * Static helpers that store and read KeyConfig rows. Inserts and the full-table read hand off to
 * Orm_SQLManager. The single-row lookup gets an OrmLite DAO from the DatabaseManager helper for
 * the given Activity and queries it directly.
 */
package com.dallenia.screen.lock_utility.TableManager;

import android.app.Activity;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.dallenia.screen.dto.KeyConfig;
import com.utility.orm_utility.DatabaseManager;
import com.utility.orm_utility.Orm_SQLManager;

import java.util.List;

/**
 * Provide helper Insert Method to insert values in tables.
 * 
 * 
 */
public class KeyConfigTableManager {
	public static void insertKeyConfigs(Activity activity, List<KeyConfig> keyConfigs, DatabaseManager databaseManager) {
		Orm_SQLManager.insertCollectionIntoTable(KeyConfig.class, keyConfigs, activity, databaseManager);
	}

	public static void insertKeyConfig(Activity activity, KeyConfig keyConfigs, DatabaseManager databaseManager) {
		Orm_SQLManager.insertIntoTable(KeyConfig.class, keyConfigs, activity, databaseManager);
	}

	public static List<KeyConfig> getConfigKeys(Activity activity, DatabaseManager databaseManager) {
		return Orm_SQLManager.getAllTableObjects(KeyConfig.class, activity, databaseManager);
	}

	public static KeyConfig getObjectConfigKeys(DatabaseManager databaseManager, Activity activity,String key_config_id) {
		List<KeyConfig> keyList = null;
		try {
			RuntimeExceptionDao<KeyConfig, Integer> objRuntimeExceptionDao = databaseManager.getHelper(activity).getRuntimeExceptionDao(KeyConfig.class);
			QueryBuilder<KeyConfig, Integer> queryBuilder = objRuntimeExceptionDao.queryBuilder();
			// The column compared is key_number, so the argument must be a key's number value. If
			// several rows share it, only the first row the query returns is used.
			queryBuilder.where().eq("key_number", key_config_id);
			
			keyList = queryBuilder.query();
			
			
			System.out.println("Query : " + queryBuilder.prepareStatementString().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any exception is only printed and leaves keyList null. A failed query and a query with
		// no match therefore both return null, and callers must check for it.
		return (keyList != null && keyList.size() > 0) ? keyList.get(0) : null;
	}

}
