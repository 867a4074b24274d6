/*
 * Run as a standalone program, it has OrmLite write a table config file, ormlite_config.txt, for
 * the entity classes listed below.
 */
package com.utility.orm_utility;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;
import com.dallenia.screen.dto.KeyConfig;
import com.dallenia.screen.dto.LockSettings;

import java.io.IOException;
import java.sql.SQLException;

public class DatabaseConfigUtil extends OrmLiteConfigUtil {

	/**
	 * Only the classes in this array are written to the generated config.
	 */
	private static final Class<?>[] classes = new Class[] {
		LockSettings.class,
		KeyConfig.class
	};

	public static void main(String[] args) throws SQLException, IOException {
		writeConfigFile("ormlite_config.txt", classes);
	}
}
