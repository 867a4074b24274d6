/*
 * Frame layout that stacks an ImageView and a CropOverlayView inflated from
 * R.layout.crop_image_view. Whenever the image's displayed bounds change, through a new bitmap or
 * a layout, they are worked out from the ImageView's matrix. They are then handed to the overlay,
 * which places its window. The window edges live in the shared Edge values, which
 * getCroppedCircleImage reads and maps back to bitmap pixels.
 */
package com.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dallenia.R;
import com.edmodo.cropper.cropwindow.CropOverlayView;
import com.edmodo.cropper.cropwindow.edge.Edge;

/**
 * Shows a bitmap with a crop window over it and cuts a circular image from the window.
 */
public class CropImageView extends FrameLayout {
	private ImageView mImageView;
	private CropOverlayView mCropOverlayView;
	/**
	 * The full-size bitmap that crops are cut from; the ImageView only draws it scaled.
	 */
	private Bitmap mBitmap;
	/** Displayed bounds of the bitmap last handed to the overlay. */
	private Rect mBitmapRect;

	public CropImageView(Context context) {
		super(context);
		init(context);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.crop_image_view, this, true);
		mImageView = (ImageView) findViewById(R.id.ImageView_image);
		// FIT_CENTER scales uniformly and centers, so the image matrix is a scale plus a
		// translation, which is all getBitmapRect reads.
		mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mCropOverlayView = (CropOverlayView) findViewById(R.id.CropOverlayView);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// False re-places the crop window only if the displayed bounds moved, so a relayout with
		// the same bounds keeps the user's window.
		updateBitmapRect(false);
	}

	/**
	 * Shows the bitmap and places a fresh crop window over it once it is laid out.
	 */
	public void setImageBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		mImageView.setImageBitmap(bitmap);
		// Cleared so that, if the bounds cannot be measured yet, the first layout that can measure
		// them finds a difference and places a fresh window.
		mBitmapRect = null;
		updateBitmapRect(true);
		requestLayout();
	}

	public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
		mCropOverlayView.setAspectRatio(aspectRatioX, aspectRatioY);
	}

	public void setFixedAspectRatio(boolean fixAspectRatio) {
		mCropOverlayView.setFixedAspectRatio(fixAspectRatio);
	}

	public CropOverlayView getCropOverlayView() {
		return mCropOverlayView;
	}

	/**
	 * Cuts the part of the bitmap under the crop window into a circle.
	 * @return a new ARGB_8888 bitmap, transparent outside the inscribed circle; null when there
	 * is no bitmap or the window does not lie within the displayed image (1px tolerance)
	 */
	public Bitmap getCroppedCircleImage() {
		Rect rect = getBitmapRect();
		if (mBitmap == null || rect == null || rect.width() <= 0 || rect.height() <= 0)
			return null;
		float left = Edge.LEFT.getCoordinate();
		float top = Edge.TOP.getCoordinate();
		float right = Edge.RIGHT.getCoordinate();
		float bottom = Edge.BOTTOM.getCoordinate();
		if (left < rect.left - 1 || top < rect.top - 1 || right > rect.right + 1
				|| bottom > rect.bottom + 1 || right <= left || bottom <= top)
			return null;

		// View pixels to bitmap pixels.
		float scaleX = mBitmap.getWidth() / (float) rect.width();
		float scaleY = mBitmap.getHeight() / (float) rect.height();
		// Example: an image 1000px wide shown 500px wide from rect.left 50 gives scale 2. A window
		// edge at 150 then maps to x = round(100 × 2) = 200.
		int x = clamp(Math.round((left - rect.left) * scaleX), 0, mBitmap.getWidth() - 1);
		int y = clamp(Math.round((top - rect.top) * scaleY), 0, mBitmap.getHeight() - 1);
		// Width is clamped to what remains right of x, and height to what remains below y, so the
		// source rect never leaves the bitmap; the floor of 1 keeps createBitmap's size positive.
		int width = clamp(Math.round((right - left) * scaleX), 1, mBitmap.getWidth() - x);
		int height = clamp(Math.round((bottom - top) * scaleY), 1, mBitmap.getHeight() - y);

		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setFilterBitmap(true);
		// The circle is painted first; SRC_IN then keeps bitmap pixels only where the circle is
		// opaque. With a 300×200 crop the radius is 100, so 50px strips at each side stay
		// transparent.
		canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(mBitmap, new Rect(x, y, x + width, y + height),
				new Rect(0, 0, width, height), paint);
		return output;
	}

	/**
	 * Lets go of the image: clears the shown drawable and the bitmap reference.
	 */
	public void releseCropperView() {
		mImageView.setImageDrawable(null);
		mBitmap = null;
		mBitmapRect = null;
	}

	/**
	 * Hands the overlay the image's displayed bounds, which resets its window, when asked to or
	 * when the bounds changed.
	 */
	private void updateBitmapRect(boolean reset) {
		Rect rect = getBitmapRect();
		if (rect == null)
			return;
		// Rect.equals compares values, so identical bounds from a repeated layout change nothing.
		if (reset || !rect.equals(mBitmapRect)) {
			mBitmapRect = rect;
			mCropOverlayView.setBitmapRect(rect);
		}
	}

	/**
	 * Bounds of the bitmap as the ImageView shows it, from its image matrix; null before layout
	 * or without a bitmap.
	 */
	private Rect getBitmapRect() {
		Drawable drawable = mImageView.getDrawable();
		if (mBitmap == null || drawable == null || mImageView.getWidth() == 0
				|| mImageView.getHeight() == 0)
			return null;
		float[] values = new float[9];
		mImageView.getImageMatrix().getValues(values);
		// Falls back to the bitmap's size when the drawable reports no intrinsic size, such as -1.
		int drawableWidth = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : mBitmap.getWidth();
		int drawableHeight = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : mBitmap.getHeight();
		float left = mImageView.getPaddingLeft() + values[Matrix.MTRANS_X];
		float top = mImageView.getPaddingTop() + values[Matrix.MTRANS_Y];
		// Example: a 1000px-wide drawable at scale 0.5, translation 20 and left padding 10 spans
		// 30 to 530.
		float right = left + drawableWidth * values[Matrix.MSCALE_X];
		float bottom = top + drawableHeight * values[Matrix.MSCALE_Y];
		return new Rect(Math.round(left), Math.round(top), Math.round(right), Math.round(bottom));
	}

	private static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(value, max));
	}
}
