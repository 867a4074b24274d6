/*
 * Two unrelated static helpers. decodeFile reads the image size in a bounds-only pass, picks a
 * power-of-two sample factor from it, and decodes a second time with that factor. appendLog opens
 * the log file in append mode on every call and closes it in finally. Both swallow every failure,
 * so callers see only a null bitmap or nothing at all.
 */
package com.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

/**
 * Static helpers shared by the screens: sampled bitmap decoding and a plain text log file.
 */
public class CommonUtility {

	/**
	 * Decodes an image file, sampled down by a power of two so it is not much larger than the
	 * requested size.
	 * @param width wanted width in pixels
	 * @param height wanted height in pixels
	 * @param path absolute path of the image file
	 * @return the bitmap, or null when the file is missing or cannot be decoded
	 */
	public static Bitmap decodeFile(int width, int height, String path) {
		try {
			File file = new File(path);
			if (!file.isFile())
				return null;
			// First pass reads only the image size.
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, bounds);
			// A bounds-only decode returns no bitmap but fills outWidth and outHeight;
			// non-positive sizes mean the file is not a decodable image.
			if (bounds.outWidth <= 0 || bounds.outHeight <= 0)
				return null;

			// Clamping to 1 keeps the halving loop finite when a requested side is zero or
			// negative. Such a side then only stops the loop once the image side would drop below
			// one pixel.
			int reqWidth = Math.max(1, width);
			int reqHeight = Math.max(1, height);
			// Example: a 1600x1600 image requested at 800x800 gives 1600/2=800>=800, so scale
			// becomes 2; then 1600/4=400<800 stops the loop, and the bitmap decodes at 800x800.
			int scale = 1;
			// Halve while both sides stay at least as large as requested.
			while (bounds.outWidth / (scale * 2) >= reqWidth
					&& bounds.outHeight / (scale * 2) >= reqHeight)
				scale *= 2;

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = scale;
			// The second decode can still return null if the file changed or cannot be read in
			// full.
			return BitmapFactory.decodeFile(path, options);
		} catch (Throwable e) {
			// Throwable also covers OutOfMemoryError from large decodes, so those end as null as
			// well.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Appends the text as one line to DalleNia/log.txt on external storage. Failures are only
	 * printed.
	 * @param text line to append
	 */
	public static void appendLog(String text) {
		BufferedWriter writer = null;
		try {
			File dir = new File(Environment.getExternalStorageDirectory(), "DalleNia");
			// If the folder cannot be made, opening the writer below throws and the catch prints
			// it.
			if (!dir.exists())
				dir.mkdirs();
			// The true flag appends instead of truncating, so every call adds one line to the
			// existing file.
			writer = new BufferedWriter(new FileWriter(new File(dir, "log.txt"), true));
			writer.append(text);
			writer.newLine();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The writer stays null when the FileWriter constructor throws. Closing flushes the
			// buffered line, so skipping close would lose the text.
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
