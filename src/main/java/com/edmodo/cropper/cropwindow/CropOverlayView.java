/*
 * Touch-driven crop window drawn over an image. setBitmapRect supplies the image's displayed
 * bounds, and any change of bounds or ratio settings re-centres the window; drawPreviousPosition
 * can then restore saved edges. A touch picks a handle, the window is first fitted inside the
 * image, and each move either shifts it or resizes it freely or at the fixed ratio, always within
 * the image. The edges are read and written only through Edge's constants, so CropImageView sees
 * the same window when it crops.
 */
package com.edmodo.cropper.cropwindow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.edmodo.cropper.cropwindow.edge.Edge;

/**
 * Draws the crop window over the image and lets the user move it and resize it by touch. The
 * window lives in the Edge values, in this view's pixel space.
 */
public class CropOverlayView extends View {
	/** Share of the image's smaller side (or of each side when free) the first window takes. */
	private static final float INITIAL_FRACTION = 0.8f;

	private final Paint mSurroundPaint = new Paint();
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mCornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Pixel sizes set from dp in init: the reach of a handle, the smallest window side while
	 * resizing, and the length of the corner marks.
	 */
	private float mTouchRadius;
	private float mMinSize;
	private float mCornerLength;

	/** Displayed bounds of the image, in this view's pixels; null until the image is laid out. */
	private Rect mBitmapRect;
	private boolean mFixAspectRatio = false;
	private int mAspectRatioX = 1;
	private int mAspectRatioY = 1;

	/** Side the current drag moves: -1 left/top, 1 right/bottom, 0 neither. */
	private int mPressedX;
	/**
	 * Same as mPressedX for the vertical axis; both 0 means the whole window moves.
	 */
	private int mPressedY;
	private boolean mMovingWindow;
	/**
	 * True from an ACTION_DOWN that hit the window until the matching up or cancel; move events
	 * are ignored otherwise.
	 */
	private boolean mPressed;
	private float mLastX;
	private float mLastY;

	public CropOverlayView(Context context) {
		super(context);
		init(context);
	}

	public CropOverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		mTouchRadius = 24 * density;
		mMinSize = 40 * density;
		mCornerLength = 20 * density;
		mSurroundPaint.setColor(Color.argb(176, 0, 0, 0));
		mBorderPaint.setColor(Color.argb(220, 255, 255, 255));
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(2 * density);
		mCornerPaint.setColor(Color.WHITE);
		mCornerPaint.setStyle(Paint.Style.STROKE);
		mCornerPaint.setStrokeWidth(5 * density);
	}

	/**
	 * Sets the image's displayed bounds and places a fresh crop window over them.
	 * @param bitmapRect displayed bounds of the image in this view's pixels
	 */
	public void setBitmapRect(Rect bitmapRect) {
		// Copied, so later changes to the caller's Rect do not move this view's bounds.
		mBitmapRect = new Rect(bitmapRect);
		resetCropWindow();
	}

	/**
	 * Turns the fixed aspect ratio on or off; the window is placed afresh.
	 */
	public void setFixedAspectRatio(boolean fixAspectRatio) {
		mFixAspectRatio = fixAspectRatio;
		resetCropWindow();
	}

	/**
	 * Sets the width:height ratio used while the fixed aspect ratio is on; the window is placed
	 * afresh.
	 */
	public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
		mAspectRatioX = aspectRatioX;
		mAspectRatioY = aspectRatioY;
		resetCropWindow();
	}

	/**
	 * Puts the crop window back where it was saved, as given, and redraws.
	 */
	public void drawPreviousPosition(float left, float right, float top, float bottom) {
		Edge.LEFT.setCoordinate(left);
		Edge.RIGHT.setCoordinate(right);
		Edge.TOP.setCoordinate(top);
		Edge.BOTTOM.setCoordinate(bottom);
		invalidate();
	}

	/**
	 * Centers a window on the image: 80% of each side, or when the ratio is fixed the largest
	 * window of that ratio inside 80% of the image.
	 */
	private void resetCropWindow() {
		// Before the first bounds arrive, the ratio setters only store their values.
		if (mBitmapRect == null)
			return;
		float width = mBitmapRect.width() * INITIAL_FRACTION;
		float height = mBitmapRect.height() * INITIAL_FRACTION;
		if (mFixAspectRatio) {
			float ratio = getRatio();
			// Example: bounds of 1000×500 give 800×400; at ratio 1 that is too wide, so the width
			// drops to 400 and the window is 400×400.
			if (width / height > ratio)
				width = height * ratio;
			else
				height = width / ratio;
		}
		float centerX = mBitmapRect.exactCenterX();
		float centerY = mBitmapRect.exactCenterY();
		Edge.LEFT.setCoordinate(centerX - width / 2);
		Edge.RIGHT.setCoordinate(centerX + width / 2);
		Edge.TOP.setCoordinate(centerY - height / 2);
		Edge.BOTTOM.setCoordinate(centerY + height / 2);
		invalidate();
	}

	private float getRatio() {
		return (float) mAspectRatioX / mAspectRatioY;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmapRect == null)
			return;
		float left = Edge.LEFT.getCoordinate();
		float top = Edge.TOP.getCoordinate();
		float right = Edge.RIGHT.getCoordinate();
		float bottom = Edge.BOTTOM.getCoordinate();
		int width = getWidth();
		int height = getHeight();

		// Dim everything outside the window.
		canvas.drawRect(0, 0, width, top, mSurroundPaint);
		// The top and bottom bands span the full width, while the side pieces cover only top to
		// bottom, so no area is dimmed twice.
		canvas.drawRect(0, bottom, width, height, mSurroundPaint);
		canvas.drawRect(0, top, left, bottom, mSurroundPaint);
		canvas.drawRect(right, top, width, bottom, mSurroundPaint);

		canvas.drawRect(left, top, right, bottom, mBorderPaint);
		// Each direction points into the window, so the L-shaped marks sit inside their corners.
		drawCorner(canvas, left, top, 1, 1);
		drawCorner(canvas, right, top, -1, 1);
		drawCorner(canvas, left, bottom, 1, -1);
		drawCorner(canvas, right, bottom, -1, -1);
	}

	private void drawCorner(Canvas canvas, float x, float y, int dirX, int dirY) {
		canvas.drawLine(x, y, x + dirX * mCornerLength, y, mCornerPaint);
		canvas.drawLine(x, y, x, y + dirY * mCornerLength, mCornerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || mBitmapRect == null)
			return false;
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPressed = findPressedHandle(x, y);
			if (!mPressed)
				return false;
			// Fitting first keeps the clamp ranges used while dragging valid; a restored window
			// wider than the image would otherwise give moveWindow a maximum below its minimum.
			fitWindowInBitmapRect();
			mLastX = x;
			mLastY = y;
			// Stops a scrolling parent from taking over the gesture while the window is dragged.
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mPressed)
				return false;
			if (mMovingWindow)
				moveWindow(x - mLastX, y - mLastY);
			else if (mFixAspectRatio)
				resizeFixed(x, y);
			else
				resizeFree(x, y);
			mLastX = x;
			mLastY = y;
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mPressed)
				return false;
			mPressed = false;
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(false);
			invalidate();
			return true;
		default:
			return mPressed;
		}
	}

	/**
	 * Works out what the touch grabbed: a corner, an edge, or the inside of the window.
	 * @return false when the touch is outside the window and its handles
	 */
	private boolean findPressedHandle(float x, float y) {
		float left = Edge.LEFT.getCoordinate();
		float top = Edge.TOP.getCoordinate();
		float right = Edge.RIGHT.getCoordinate();
		float bottom = Edge.BOTTOM.getCoordinate();
		boolean inX = x > left - mTouchRadius && x < right + mTouchRadius;
		boolean inY = y > top - mTouchRadius && y < bottom + mTouchRadius;
		if (!inX || !inY)
			return false;
		// Left and top are tested before right and bottom, so on a window narrower than two radii
		// a touch near both edges grabs the left one.
		mPressedX = Math.abs(x - left) <= mTouchRadius ? -1
				: Math.abs(x - right) <= mTouchRadius ? 1 : 0;
		mPressedY = Math.abs(y - top) <= mTouchRadius ? -1
				: Math.abs(y - bottom) <= mTouchRadius ? 1 : 0;
		mMovingWindow = mPressedX == 0 && mPressedY == 0;
		return true;
	}

	/**
	 * Shrinks (keeping the ratio when fixed) and shifts the window so it lies inside the image.
	 */
	private void fitWindowInBitmapRect() {
		// The window is first limited to the image size. With a fixed ratio, the width is then cut
		// to fit the height and the height is recomputed from it.
		float width = Math.min(Edge.getWidth(), mBitmapRect.width());
		float height = Math.min(Edge.getHeight(), mBitmapRect.height());
		if (mFixAspectRatio) {
			width = Math.min(width, height * getRatio());
			height = width / getRatio();
		}
		// After the size limit above, the maximum here is never below the minimum.
		float left = clamp(Edge.LEFT.getCoordinate(), mBitmapRect.left, mBitmapRect.right - width);
		float top = clamp(Edge.TOP.getCoordinate(), mBitmapRect.top, mBitmapRect.bottom - height);
		Edge.LEFT.setCoordinate(left);
		Edge.TOP.setCoordinate(top);
		Edge.RIGHT.setCoordinate(left + width);
		Edge.BOTTOM.setCoordinate(top + height);
	}

	/**
	 * Moves the whole window, stopping at the image's bounds.
	 */
	private void moveWindow(float dx, float dy) {
		float left = Edge.LEFT.getCoordinate();
		float top = Edge.TOP.getCoordinate();
		// The new left is clamped and the delta recomputed from it, so the window stops flush with
		// the image edge instead of overshooting.
		dx = clamp(left + dx, mBitmapRect.left, mBitmapRect.right - Edge.getWidth()) - left;
		dy = clamp(top + dy, mBitmapRect.top, mBitmapRect.bottom - Edge.getHeight()) - top;
		Edge.LEFT.offset(dx);
		Edge.RIGHT.offset(dx);
		Edge.TOP.offset(dy);
		Edge.BOTTOM.offset(dy);
	}

	/**
	 * Moves the grabbed edges to the touch, within the image and above the minimum size.
	 */
	private void resizeFree(float x, float y) {
		// Each dragged edge stays inside the image and at least mMinSize from the opposite edge's
		// current position.
		if (mPressedX < 0)
			Edge.LEFT.setCoordinate(clamp(x, mBitmapRect.left, Edge.RIGHT.getCoordinate() - mMinSize));
		else if (mPressedX > 0)
			Edge.RIGHT.setCoordinate(clamp(x, Edge.LEFT.getCoordinate() + mMinSize, mBitmapRect.right));
		if (mPressedY < 0)
			Edge.TOP.setCoordinate(clamp(y, mBitmapRect.top, Edge.BOTTOM.getCoordinate() - mMinSize));
		else if (mPressedY > 0)
			Edge.BOTTOM.setCoordinate(clamp(y, Edge.TOP.getCoordinate() + mMinSize, mBitmapRect.bottom));
	}

	/**
	 * Resizes keeping the ratio. The sides opposite the grabbed ones stay put; an axis with no
	 * grabbed side keeps its center.
	 */
	private void resizeFixed(float x, float y) {
		float ratio = getRatio();
		float left = Edge.LEFT.getCoordinate();
		float top = Edge.TOP.getCoordinate();
		float right = Edge.RIGHT.getCoordinate();
		float bottom = Edge.BOTTOM.getCoordinate();
		float centerX = (left + right) / 2;
		float centerY = (top + bottom) / 2;

		// The width comes from the grabbed side's distance to the opposite side, or from the
		// vertical axis as the height times the ratio.
		float widthFromX = mPressedX < 0 ? right - x : x - left;
		float widthFromY = (mPressedY < 0 ? bottom - y : y - top) * ratio;
		float width;
		// On a corner the larger candidate wins, so the window follows whichever axis the finger
		// pulled further.
		if (mPressedX != 0 && mPressedY != 0)
			width = Math.max(widthFromX, widthFromY);
		else
			width = mPressedX != 0 ? widthFromX : widthFromY;

		// An axis with no grabbed side grows around its center, so its limit is twice the distance
		// from the center to the nearer image edge.
		float maxWidth = mPressedX < 0 ? right - mBitmapRect.left
				: mPressedX > 0 ? mBitmapRect.right - left
				: 2 * Math.min(centerX - mBitmapRect.left, mBitmapRect.right - centerX);
		float maxHeight = mPressedY < 0 ? bottom - mBitmapRect.top
				: mPressedY > 0 ? mBitmapRect.bottom - top
				: 2 * Math.min(centerY - mBitmapRect.top, mBitmapRect.bottom - centerY);
		// The minimum is applied before the image limits, so the limits win on a small image. With
		// ratio at least 1 the floor is mMinSize times the ratio, making the height at least
		// mMinSize; below 1 the width is the shorter side and its floor is mMinSize.
		width = Math.max(width, mMinSize * Math.max(1, ratio));
		width = Math.min(width, Math.min(maxWidth, maxHeight * ratio));
		// Example: ratio 1, bottom-right corner grabbed on a window at left 100 and top 100, touch
		// at (300, 250). The candidates are 200 and 150, so width and height become 200 if the
		// image allows it.
		float height = width / ratio;

		if (mPressedX < 0)
			Edge.LEFT.setCoordinate(right - width);
		else if (mPressedX > 0)
			Edge.RIGHT.setCoordinate(left + width);
		else {
			Edge.LEFT.setCoordinate(centerX - width / 2);
			Edge.RIGHT.setCoordinate(centerX + width / 2);
		}
		if (mPressedY < 0)
			Edge.TOP.setCoordinate(bottom - height);
		else if (mPressedY > 0)
			Edge.BOTTOM.setCoordinate(top + height);
		else {
			Edge.TOP.setCoordinate(centerY - height / 2);
			Edge.BOTTOM.setCoordinate(centerY + height / 2);
		}
	}

	private static float clamp(float value, float min, float max) {
		return Math.max(min, Math.min(value, max));
	}
}
