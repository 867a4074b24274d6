package com.edmodo.cropper;

import android.graphics.Bitmap;

/**
 * Callback interface; implementers receive each bitmap cut from the image.
 */
public interface ICropper {

	/**
	 * Receives the selected area cropped from the image
	 * @param bitmap bitmap cropped from original image
	 */
	public void onCropBitmap(Bitmap bitmap);
}
