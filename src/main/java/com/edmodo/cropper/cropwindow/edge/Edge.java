/*
 * Keeps the crop window's four edge coordinates as mutable state on the enum constants, so every
 * caller in the process shares one window; the tests reset all four to 0 between runs for that
 * reason.
 */
package com.edmodo.cropper.cropwindow.edge;

/**
 * The four edges of the crop window. Each holds its current coordinate in the overlay view's
 * pixel space.
 */
public enum Edge {
	LEFT, TOP, RIGHT, BOTTOM;

	private float mCoordinate;

	public float getCoordinate() {
		return mCoordinate;
	}

	public void setCoordinate(float coordinate) {
		mCoordinate = coordinate;
	}

	/**
	 * Moves the edge by the given distance.
	 */
	public void offset(float distance) {
		mCoordinate += distance;
	}

	/**
	 * Width of the crop window.
	 */
	public static float getWidth() {
		// Goes negative when RIGHT is left of LEFT; nothing here keeps the edges ordered.
		return RIGHT.getCoordinate() - LEFT.getCoordinate();
	}

	/**
	 * Height of the crop window.
	 */
	public static float getHeight() {
		return BOTTOM.getCoordinate() - TOP.getCoordinate();
	}
}
