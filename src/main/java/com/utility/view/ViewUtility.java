package com.utility.view;

import android.view.View;

public class ViewUtility {
	/**
	 * Get the width and height of a view
	 * @param view
	 * @return as integer array, with width as the first element and height as
	 * the second element
	 */
	public static int[] getViewWidthAndHeight(View view)
	{
		// Both values read zero until the view has been laid out.
		int []widthAndHeight = new int[2];
		widthAndHeight[0] = view.getWidth();
		widthAndHeight[1] = view.getHeight();
		return widthAndHeight;
	}
}
