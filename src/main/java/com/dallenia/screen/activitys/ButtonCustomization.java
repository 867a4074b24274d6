/*
 * Edits the look of one lock-screen key, received as the "KeyConfigObj" extra. On start, it shows
 * the saved circular image, or a default round drawable if none is saved. It also reloads the
 * saved original into the cropper and restores the saved crop window. The user can pick and crop a
 * gallery image, tap a color view to set the font color, or open a preview. setCropBitmap saves
 * both images under DalleNia and records the crop edges from Edge's static coordinates. It writes
 * either this key or, with apply-for-all checked, every key in lockScreenKeyList on a worker
 * thread. original_bitmap and crop_bitmap are static, so the load task, the compress callback and
 * the save path share them across instances.
 */
package com.dallenia.screen.activitys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.edmodo.cropper.CropImageView;
import com.edmodo.cropper.cropwindow.edge.Edge;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dallenia.R;
import com.dallenia.screen.base.LockScreenBaseActivity;
import com.dallenia.screen.dto.KeyConfig;
import com.dallenia.screen.lock_utility.TableManager.KeyConfigTableManager;
import com.utility.CommonUtility;
import com.utility.image_utility.EditAndSaveImageUtility;
import com.utility.image_utility.ICropImageInterface;
import com.utility.orm_utility.Orm_SQLManager;

import java.io.File;

public class ButtonCustomization extends LockScreenBaseActivity implements
		ICropImageInterface {
	/**
	 * Marks gallery pick results, which are compressed and loaded into the cropper in
	 * onActivityResult.
	 */
	private static final int IMAGE_PICKER_REQUEST_CODE = 1227;
	/**
	 * A RESULT_OK from LockScreenPreview under this code saves the current crop through
	 * setCropBitmap.
	 */
	private static final int REQUEST_CODE_PREVIEW = 1337;
	private CropImageView iv_Croper;
	private ImageView iv_Button;
	private TextView tv_FontText;
	private CheckBox chk_isApplyForAll;
	private ShowImageTask showImageTask;
	private ShowOriginalCropBitmapTask showOriginalCropBitmapTask;

	/**
	 * Set by the compress callback or ShowOriginalCropBitmapTask, and saved as the original image
	 * by setCropBitmap.
	 */
	private static Bitmap original_bitmap;
	/**
	 * Public and static, so it outlives the activity until onDestroy or back clears it; onPreview
	 * fills it before opening the preview.
	 */
	public static Bitmap crop_bitmap;
	private RelativeLayout rl_Background;
	/**
	 * Equal 118:118 values keep the crop window square for the circular cut.
	 */
	private int mAspectRatioX = 118;
	private int mAspectRatioY = 118;
	private String key_original_bg_imageName = "";
	/**
	 * Set in setCropBitmap from the apply-for-all checkbox; onAllImageSave copies both names onto
	 * every key.
	 */
	private String key_circular_bg_imagename = "";
	private KeyConfig keyConfig;

	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.button_customization_layout);
		initView();
		setHeaderText("Settings");
		// getIntentData must run before setBtnConfig, which dereferences keyConfig. initCroper
		// puts a placeholder in the cropper that ShowOriginalCropBitmapTask may later replace.
		getIntentData();
		initCroper();
		setBtnConfig();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (iv_Croper != null)
			iv_Croper.removeAllViews();
		iv_Croper = null;
		// The static bitmaps would outlive this activity, so they are released here.
		if (crop_bitmap != null) {
			crop_bitmap = null;
		}
		if (original_bitmap != null) {
			original_bitmap = null;
		}

		if (iv_Button != null) {
			iv_Button.setImageResource(0);
			iv_Button.setImageDrawable(null);
		}
	}

	private void setBtnConfig() {
		if (keyConfig != null) {

			String default_circular_image_path = keyConfig
					.getKey_circular_image_path();
			String default_original_image_path = keyConfig
					.getKey_original_image_path();

			// An empty or missing circular path falls back to the bundled round drawable.
			if (default_circular_image_path != null
					&& !"".equals(default_circular_image_path)) {
				showImageTask = new ShowImageTask(iv_Button, keyConfig);
				showImageTask.execute();
			} else
				setDefaultBackground();

			System.out.println("Original Image Path: "
					+ keyConfig.getKey_original_image_path());

			if (default_original_image_path != null
					&& !"".equals(keyConfig.getKey_original_image_path())) {
				showOriginalCropBitmapTask = new ShowOriginalCropBitmapTask(
						iv_Croper, keyConfig);
				showOriginalCropBitmapTask.execute();
			}
			// A font color of -2 is treated as unset and shown as black.
			if (keyConfig.getKey_font_color() == -2)
				tv_FontText.setTextColor(Color.parseColor("#000000"));
			else
				tv_FontText.setTextColor(keyConfig.getKey_font_color());

			tv_FontText.setText(""+keyConfig.getKey_number());
		}
		// Fixing the ratio stops the user from dragging the crop window out of a square.
		iv_Croper.setFixedAspectRatio(true);
		iv_Croper.setAspectRatio(mAspectRatioX, mAspectRatioY);
		tv_FontText.setText(keyConfig.getKey_number());
		System.out.println("getNumber: " + keyConfig.getKey_number());
		// The "[" key label is turned a quarter turn counter-clockwise.
		if ("[".equals(keyConfig.getKey_number()))
			tv_FontText.setRotation(-90);

		// A purchase flag of "Y" hides the ad view; otherwise a new ad request is loaded into it.
		if ("Y".equals(lockSettings.getIsPurchased())) {
			if (adView != null)
				adView.setVisibility(View.GONE);
		} else {
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
	}

	private void setDefaultBackground() {
		Bitmap btn_default = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.round);
		iv_Button.setImageBitmap(btn_default);
	}

	private void getIntentData() {
		keyConfig = (KeyConfig) getIntent().getSerializableExtra("KeyConfigObj");
	}

	/**
	 * Re-crops the circle, then shows a non-cancelable dialog while a worker thread stamps shared
	 * values onto every key and inserts the whole list at once. The dialog is dismissed on the UI
	 * thread after the insert returns.
	 */
	private void onAllImageSave() {
		try {
			crop_bitmap = iv_Croper.getCroppedCircleImage();
		} catch (Throwable e1) {
			e1.printStackTrace();
		}

		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Saving...please wait...");
		progressDialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				for (int i = 0; i < lockScreenKeyList.size(); i++) {
					KeyConfig keyConfig = lockScreenKeyList.get(i);
					// The outer keyConfig is named explicitly because the loop variable shadows
					// it.
					keyConfig.setKey_font_color(ButtonCustomization.this.keyConfig.getKey_font_color());
					keyConfig.setKey_circular_image_path(key_circular_bg_imagename);
					keyConfig.setKey_original_image_path(key_original_bg_imageName);
					// Edge coordinates are static values for the crop window as it stands now, so
					// every key gets the same window.
					keyConfig.setRight_cordinate(Edge.RIGHT.getCoordinate());
					keyConfig.setLeft_cordinate(Edge.LEFT.getCoordinate());
					keyConfig.setTop_cordinate(Edge.TOP.getCoordinate());
					keyConfig.setBottom_cordinate(Edge.BOTTOM.getCoordinate());
				}
				Orm_SQLManager.insertCollectionIntoTable(KeyConfig.class,
						lockScreenKeyList, ButtonCustomization.this,
						databaseManager);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						progressDialog.dismiss();
					}
				});
			}
		}).start();
	}

	private void initView() {
		iv_Croper = (CropImageView) findViewById(R.id.iv_Croper);
		iv_Button = (ImageView) findViewById(R.id.iv_Button);
		tv_FontText = (TextView) findViewById(R.id.tv_FontText);
		chk_isApplyForAll = (CheckBox) findViewById(R.id.chk_isApplyForAll);
		rl_Background = (RelativeLayout) findViewById(R.id.rl_Background);

		adView = (AdView) findViewById(R.id.ad_view);
	}

	public void onSetBackgroundClick(View v) {
		startActivity(new Intent(this, BackgroundCustomization.class));
	}

	public void onImagePicker(View v) {
		// Example: key number "5" gives "5_original_bg.png"; setCropBitmap renames it before
		// anything is stored.
		key_original_bg_imageName = keyConfig.getKey_number() + "_original_bg"
				+ ".png";
		EditAndSaveImageUtility.cropImageFromGallery(this, this,
				"DalleNia", key_original_bg_imageName);
	}

	private void initCroper() {
		try {
			// The butterfly drawable is a placeholder until a pick or a saved original replaces
			// it.
			iv_Croper.setAspectRatio(mAspectRatioX, mAspectRatioY);
			Bitmap image_to_crop = BitmapFactory.decodeResource(
					this.getResources(), R.drawable.butterfly);
			iv_Croper.setImageBitmap(image_to_crop);
			iv_Croper.requestLayout();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void onChoseCropImage(View v) {
		try {
			System.out.println("rect ... onChoseCropImage");

			// A null crop leaves the previous crop_bitmap unchanged and only shows a toast.
			Bitmap tmpBitmap = iv_Croper.getCroppedCircleImage();
			if (tmpBitmap != null) {
				crop_bitmap = tmpBitmap;
				setCropBitmap();
			} else
				Toast.makeText(ButtonCustomization.this, "Cannot save changes. Please change crop position.", Toast.LENGTH_SHORT).show();

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void setCropBitmap() {
		try {
			if (crop_bitmap != null)
				iv_Button.setImageBitmap(crop_bitmap);

			// Checked gives shared file names that every key points to. Unchecked derives names
			// from the key number, for example "5" gives "5_circular_image.png" and
			// "5_original_image.JPEG".
			if (chk_isApplyForAll.isChecked()) {
				key_circular_bg_imagename = "circular_image_common.png";
				key_original_bg_imageName = "key_original_bg_imageName_common.JPEG";
			} else {
				key_circular_bg_imagename = keyConfig.getKey_number()	+ "_circular_image" + ".png";
				key_original_bg_imageName = keyConfig.getKey_number()	+ "_original_image" + ".JPEG";
			}
			if (crop_bitmap != null) {
				// Each path field changes only when its save reports success, so a failed write
				// keeps the previous path.
				if (EditAndSaveImageUtility.saveCirculareImagePath(this,
						"DalleNia", key_circular_bg_imagename,
						crop_bitmap)) {
					System.out.println("save image path "	+ key_circular_bg_imagename);
					keyConfig.setKey_circular_image_path(key_circular_bg_imagename);
				}
				System.out.println(" original_bitmap " + original_bitmap);
				if (EditAndSaveImageUtility.saveOriginalImagePath(this,
						"DalleNia", key_original_bg_imageName,	original_bitmap)){
					keyConfig.setKey_original_image_path(key_original_bg_imageName);
				}
			}

			// Apply-for-all saves the whole list in the background; otherwise only this key's crop
			// edges are recorded and its single row is inserted.
			if (chk_isApplyForAll.isChecked()) {
				onAllImageSave();
			} else {
				keyConfig.setRight_cordinate(Edge.RIGHT.getCoordinate());
				keyConfig.setLeft_cordinate(Edge.LEFT.getCoordinate());
				keyConfig.setTop_cordinate(Edge.TOP.getCoordinate());
				keyConfig.setBottom_cordinate(Edge.BOTTOM.getCoordinate());

				KeyConfigTableManager.insertKeyConfig(this, keyConfig,
						databaseManager);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * The tapped view's background must be a ColorDrawable. Its color becomes the label color and
	 * the stored font color, which reaches the database on the next save.
	 */
	public void changeTextColor(final View v) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ColorDrawable buttonColor = (ColorDrawable) v.getBackground();
				int color = buttonColor.getColor();
				System.out.println("Color " + color);
				tv_FontText.setTextColor(color);
				keyConfig.setKey_font_color(color);
			}
		});
	}

	/**
	 * Captures the crop into crop_bitmap before the preview opens. The extras carry the config, a
	 * check value of 0 and the apply-for-all state; a RESULT_OK from the preview then saves this
	 * crop.
	 */
	public void onPreview(View v) {
		try {
			crop_bitmap = iv_Croper.getCroppedCircleImage();
			if (crop_bitmap != null) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("keyConfig", keyConfig);
				bundle.putInt("check", 0);
				bundle.putBoolean("isApplyAll", chk_isApplyForAll.isChecked());
				Intent intent = new Intent(this, LockScreenPreview.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUEST_CODE_PREVIEW);
			} else
				Toast.makeText(ButtonCustomization.this, "Cannot save changes. Please change crop position.", Toast.LENGTH_SHORT).show();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getCroppedInage(final Intent intent) {
		System.out.println("Hi..." + intent);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Wrapping the Intent in a chooser lets the user pick which app supplies the
				// image.
				startActivityForResult(
						Intent.createChooser(intent, "Complete action using"),
						IMAGE_PICKER_REQUEST_CODE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (IMAGE_PICKER_REQUEST_CODE == requestCode
					&& resultCode == RESULT_OK) {
				// The compressed bitmap arrives by callback and goes into the cropper. The static
				// reference is kept for the crop, which saves it as the original image.
				EditAndSaveImageUtility.compressImage(
						new EditAndSaveImageUtility.ICompressor() {

							@Override
							public void getCompressedImage(Bitmap bitmap) {
								System.out.println("   bitmap " + bitmap);
								if (bitmap != null) {
									original_bitmap = bitmap;
									iv_Croper.setImageBitmap(original_bitmap);
								}
							}
						}, this, data);

			} else if (REQUEST_CODE_PREVIEW == requestCode
					&& resultCode == RESULT_OK) {
				setCropBitmap();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes the saved circular image for the round button preview, off the UI thread.
	 */
	private static class ShowImageTask extends AsyncTask<Void, Void, Void> {
		private ImageView iv_Button;
		private Bitmap bitmap = null;
		private KeyConfig keyConfig;

		public ShowImageTask(ImageView iv_Button, KeyConfig keyConfig) {
			this.iv_Button = iv_Button;
			this.keyConfig = keyConfig;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Reads DalleNia/<circular path> from external storage with 650, 650 passed to
			// decodeFile.
			bitmap = CommonUtility.decodeFile(650, 650, Environment.getExternalStorageDirectory()+ File.separator + "DalleNia" + File.separator+ keyConfig.getKey_circular_image_path());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (bitmap != null) {
				iv_Button.setImageBitmap(bitmap);
				bitmap = null;
			}
		}
	}

	/**
	 * Writes the static original_bitmap from the worker thread; setCropBitmap then saves that same
	 * bitmap as the original.
	 */
	static class ShowOriginalCropBitmapTask extends AsyncTask<Void, Void, Void> {
		CropImageView iv_Croper;
		KeyConfig keyConfig;

		public ShowOriginalCropBitmapTask(CropImageView iv_Croper,
				KeyConfig keyConfig) {
			this.iv_Croper = iv_Croper;
			this.keyConfig = keyConfig;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				original_bitmap = CommonUtility.decodeFile(650, 650,
						Environment.getExternalStorageDirectory().getAbsolutePath()
								+ File.separator + "DalleNia" + File.separator
								+ keyConfig.getKey_original_image_path());
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (original_bitmap != null) {
				try {
					iv_Croper.setImageBitmap(original_bitmap);
					if (iv_Croper.getCropOverlayView() != null) {
						System.out.println("do not fix aspect ratio... "	+ " custom ");
						ViewTreeObserver vto = iv_Croper.getCropOverlayView()
								.getViewTreeObserver();
						// The saved window can only be drawn once the overlay has been laid out
						// and has a size, so the restore waits for a global layout.
						vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
							@SuppressWarnings("deprecation")
							@Override
							public void onGlobalLayout() {
								// The listener removes itself first so the restore runs once per
								// load. A right coordinate above zero is taken to mean a window
								// was saved; the arguments go in left, right, top, bottom order.
								iv_Croper.getCropOverlayView()
										.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);
								// restore the saved crop window position once the overlay is laid out
								if (keyConfig.getRight_cordinate() > 0) {
									iv_Croper.getCropOverlayView().drawPreviousPosition(
											keyConfig.getLeft_cordinate(), keyConfig.getRight_cordinate(),
											keyConfig.getTop_cordinate(), keyConfig.getBottom_cordinate());
								}
							}
						});
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		onBackPressed(null);
	}

	@Override
	public void onBackPressed(View v) {
		// Releases the cropper, the static bitmaps and the view references before the base back
		// handling runs. clear() empties the list object itself, so any other holder of
		// lockScreenKeyList sees it empty.
		try{
			if (iv_Croper != null)
				iv_Croper.releseCropperView();
			if (original_bitmap != null)
				original_bitmap = null;

			crop_bitmap = null;
			iv_Croper = null;

			if (iv_Button != null)
				iv_Button.setImageResource(0);
			iv_Button = null;
			keyConfig = null;
			tv_FontText = null;
			showImageTask = null;
			showOriginalCropBitmapTask = null;
			lockScreenKeyList.clear();
			lockScreenKeyList = null;
			if (rl_Background != null)
				rl_Background.removeAllViews();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		super.onBackPressed(v);
	}
}
