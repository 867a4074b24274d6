/*
 * Lets the user crop a gallery image into the lock screen background and keeps its location on the
 * key config row. On start the row is loaded and, if one exists, ShowImageTask decodes the saved
 * file off the UI thread and shows it. The change button asks cropImageFromGallery for a crop
 * Intent, which comes back through getCroppedInage and is started for REQUEST_CODE.
 * onActivityResult then runs SaveImage, which re-saves the file and chains ShowImageTask to
 * refresh the view. The done button writes the path to the database and closes; until then the
 * path is only held in memory.
 */
package com.dallenia.screen.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.dallenia.R;
import com.dallenia.screen.base.LockScreenBaseActivity;
import com.dallenia.screen.dto.KeyConfig;
import com.dallenia.screen.lock_utility.TableManager.KeyConfigTableManager;
import com.utility.CommonUtility;
import com.utility.image_utility.DirectoryConstants;
import com.utility.image_utility.EditAndSaveImageUtility;
import com.utility.image_utility.ICropImageInterface;
import com.utility.view.ViewUtility;

import java.io.File;

/**
 * Lets the user crop a gallery image into the lock screen background. It is always stored as
 * DalleNia/_background_image.JPEG on the config row with key number "13".
 */
public class BackgroundCustomization extends LockScreenBaseActivity implements
		ICropImageInterface {
	/**
	 * Ties the crop Intent started in getCroppedInage to its handling in onActivityResult.
	 */
	private static final int REQUEST_CODE = 1228;
	private ImageView iv_background = null;
	private KeyConfig keyConfig;
	/**
	 * Stays empty until initBackgroundImage finds a row or a pick starts; onApplyChage skips the
	 * database write while it is empty, so pressing done with nothing chosen only finishes.
	 */
	private String key_original_bg_imageName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.background_change_layout);
		initView();
		setHeaderText("Settings");
		initBackgroundImage();
	}

	private void initView() {
		iv_background = (ImageView) findViewById(R.id.iv_background);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (iv_background != null) {
			// Clearing both the resource and the drawable lets the view drop its bitmap when the
			// activity is destroyed.
			iv_background.setImageResource(0);
			iv_background.setImageDrawable(null);
		}
	}

	private void initBackgroundImage() {
		// When the lookup yields null, a fresh KeyConfig is made so the setters in onApplyChage
		// and onActivityResult always have an object to write to.
		keyConfig = KeyConfigTableManager.getObjectConfigKeys(databaseManager, this, "13");
		if (keyConfig != null) {
			key_original_bg_imageName = "_background_image.JPEG";
			new ShowImageTask(iv_background,
					key_original_bg_imageName).execute();
		} else {
			keyConfig = new KeyConfig();
		}
	}

	public void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.btn_done:
			onApplyChage();
			break;

		case R.id.btn_change:
			onImagePicker();
			break;
		}
	}

	public void onImagePicker() {
		// The crop box keeps a 720:1280 ratio, while the output size comes from the laid-out
		// iv_background, so the saved image fits the view as shown.
		int aspectX = 720, aspectY = 1280, outputX, outputY;
		int[] view_width_and_height = ViewUtility
				.getViewWidthAndHeight(iv_background);
		outputX = view_width_and_height[0];
		outputY = view_width_and_height[1];
		key_original_bg_imageName = "_background_image.JPEG";
		System.out.println("--> onImagePicker");
		EditAndSaveImageUtility.cropImageFromGallery(this, this, aspectX,
				aspectY, outputX, outputY, "DalleNia",
				key_original_bg_imageName);
	}

	@Override
	public void getCroppedInage(final Intent intent) {
		System.out.println("Hi..." + intent);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				startActivityForResult(intent, REQUEST_CODE);
			}
		});
	}

	public void onApplyChage() {
		if (!key_original_bg_imageName.equals("")) {
			keyConfig.setKey_background_path("DalleNia"
					+ File.separator + key_original_bg_imageName);
			keyConfig.setKey_number("13");
			System.out.println("BackImagePath" + key_original_bg_imageName);
			KeyConfigTableManager.insertKeyConfig(this, keyConfig,
					databaseManager);
		}
		// Finishes whether or not anything was written, so done with no image just leaves the
		// screen.
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("Hi...onActivityResult " + requestCode
				+ " resultCode " + resultCode);
		// resultCode is not checked; whether the cropped file exists on disk decides if the new
		// image is taken.
		if (REQUEST_CODE == requestCode) {
			key_original_bg_imageName = "_background_image.JPEG";
			File file = DirectoryConstants
					.getfilePath(key_original_bg_imageName);
			System.out.println("image--->" + file.getAbsolutePath()
					+ "file.exists() " + file.exists());
			if (file.exists()) {
				System.out.println("image---> 1 " + file.getAbsolutePath()
						+ "file.exists() " + file.exists());
				// Only sets the path in memory; the row is written when the user presses done.
				keyConfig.setKey_background_path("DalleNia"
						+ File.separator + key_original_bg_imageName);
				new SaveImage(iv_background, key_original_bg_imageName)
						.execute();
			}
		}
	}

	/**
	 * Static nested task, so it holds only the view and the file name, not the activity; it
	 * decodes the cropped file with 800, 800 passed to decodeFile and saves the result.
	 */
	private static class SaveImage extends AsyncTask<Void, Void, Void> {
		private String key_original_bg_imageName = "";
		private ImageView imageView;

		public SaveImage(ImageView iv_background,
				String key_original_bg_imageName) {
			this.key_original_bg_imageName = key_original_bg_imageName;
			imageView = iv_background;
		}

		@Override
		protected Void doInBackground(Void... params) {
			String filepath = Environment.getExternalStorageDirectory()
					+ File.separator + "DalleNia";
			String full_path = filepath + File.separator
					+ key_original_bg_imageName;
			Bitmap bitmap = CommonUtility.decodeFile(800, 800, full_path);
			// Writes back over the same path, so the stored DalleNia path keeps pointing at the
			// re-saved image.
			EditAndSaveImageUtility.saveZipImage(bitmap, full_path);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Chained after the save so the view shows the re-saved file rather than the raw crop.
			new ShowImageTask(imageView, key_original_bg_imageName).execute();
		}
	}

	/**
	 * Loads DalleNia/<name> in the background and sets it on the view on the UI thread.
	 */
	private static class ShowImageTask extends AsyncTask<Void, Void, Void> {
		private ImageView imageView = null;
		private String key_original_bg_imageName = "";
		private Bitmap bitmap = null;

		public ShowImageTask(ImageView iv_background,
				String key_original_bg_imageName) {
			imageView = iv_background;
			this.key_original_bg_imageName = key_original_bg_imageName;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				bitmap = EditAndSaveImageUtility.getImageBitmapFromSDCard(
						"DalleNia", key_original_bg_imageName);
			} catch (Throwable e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
					// Drops the task's own reference once the view holds the bitmap.
					bitmap = null;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
}
