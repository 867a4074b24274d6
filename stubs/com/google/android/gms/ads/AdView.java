// Stand-in for the ad service, which is not rebuilt here. It loads and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		// The ad size and ad unit attributes are not read, unlike the real AdView.
		super(context, attrs);
	}

	/** Shows nothing and makes no network request. */
	public void loadAd(AdRequest request) {
	}
}
