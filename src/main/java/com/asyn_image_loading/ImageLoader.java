/*
 * Shows image files in ImageViews without blocking the UI thread. DisplayImage records which path
 * each view now wants and answers from the cache when it can. Otherwise it queues a decode on a
 * pool of three threads shared by all loaders, caches the result and posts it back to the main
 * thread. isReused is checked both before decoding and before showing, so only a view's latest
 * request is ever displayed.
 */
package com.asyn_image_loading;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.utility.CommonUtility;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads image files into ImageViews on a worker thread, keeping decoded bitmaps in memory.
 */
public class ImageLoader {
	/**
	 * Passed as both size arguments to CommonUtility.decodeFile.
	 */
	private static final int IMAGE_SIZE = 650;

	/** Decoded bitmaps by file path. */
	private final Map<String, Bitmap> cache = Collections
			.synchronizedMap(new HashMap<String, Bitmap>());
	/** Last path asked for each view, so a recycled view never gets an older result. */
	private final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	/** One pool for every loader: each adapter makes its own loader. */
	private static final ExecutorService executorService = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	/**
	 * Shows the image file in the view: at once from the cache, otherwise after a background
	 * decode. Nothing is shown when the file cannot be decoded.
	 * @param path absolute path of the image file
	 * @param imageView view to show it in
	 */
	public void DisplayImage(final String path, final ImageView imageView) {
		// Recorded before the cache lookup, so a decode still queued for this view's older path
		// sees the change and drops its result.
		imageViews.put(imageView, path);
		Bitmap bitmap = cache.get(path);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				if (isReused(path, imageView))
					return;
				final Bitmap loaded = CommonUtility.decodeFile(IMAGE_SIZE, IMAGE_SIZE, path);
				if (loaded == null)
					return;
				// Cached even when the view has moved on, so a later request for the same path is
				// answered at once.
				cache.put(path, loaded);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!isReused(path, imageView))
							imageView.setImageBitmap(loaded);
					}
				});
			}
		});
	}

	/**
	 * Empties the in-memory bitmap cache.
	 */
	public void clearCache() {
		cache.clear();
	}

	/**
	 * True when the view has since been asked to show another path.
	 */
	private boolean isReused(String path, ImageView imageView) {
		String current = imageViews.get(imageView);
		// Example: a view asked for "a" and then "b" maps to "b", so the task for "a" finds a
		// different path and counts the view as reused.
		return current == null ? path != null : !current.equals(path);
	}
}
