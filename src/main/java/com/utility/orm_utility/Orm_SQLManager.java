/*
 * Generic table helpers. Each call fetches a runtime-exception DAO from the manager's helper and
 * forwards to it. createOrUpdate inserts or updates depending on whether the object's id already
 * has a row. Storing one object twice therefore keeps a single row, as DataTest checks.
 */
package com.utility.orm_utility;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Table access shared by the table managers. Inserting an object that is already stored updates
 * its row.
 */
public class Orm_SQLManager {

	public static <T> void insertIntoTable(Class<T> clazz, T object, Context context, DatabaseManager databaseManager) {
		RuntimeExceptionDao<T, ?> dao = databaseManager.getHelper(context).getRuntimeExceptionDao(clazz);
		dao.createOrUpdate(object);
	}

	public static <T> void insertCollectionIntoTable(Class<T> clazz, List<T> objects, Context context, DatabaseManager databaseManager) {
		RuntimeExceptionDao<T, ?> dao = databaseManager.getHelper(context).getRuntimeExceptionDao(clazz);
		// Each object is written on its own; a failure part way through leaves the earlier rows
		// written.
		for (T object : objects) {
			dao.createOrUpdate(object);
		}
	}

	public static <T> ArrayList<T> getAllTableObjects(Class<T> clazz, Context context, DatabaseManager databaseManager) {
		RuntimeExceptionDao<T, ?> dao = databaseManager.getHelper(context).getRuntimeExceptionDao(clazz);
		// Copies the query result into a new list, so callers may change it; an empty table gives
		// an empty list.
		return new ArrayList<T>(dao.queryForAll());
	}
}
