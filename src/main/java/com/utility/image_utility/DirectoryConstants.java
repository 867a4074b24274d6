package com.utility.image_utility;

import android.os.Environment;

import java.io.File;

public class DirectoryConstants {
	
	public static final String LOCK_SCREEN_DIRECTORY_NAME ="DalleNia";
	/**
	 * Only builds the path under external storage's DalleNia folder. Neither the file nor the
	 * folder is created here.
	 */
	public static File getfilePath(String fileName){
		File file = new File(Environment.getExternalStorageDirectory()+File.separator+LOCK_SCREEN_DIRECTORY_NAME+File.separator+fileName);
		return file;
	}

}
