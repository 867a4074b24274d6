/*
 * Callback that receives the chooser intent built for picking or cropping an image.
 */
package com.utility.image_utility;

import android.content.Intent;

public  interface ICropImageInterface {
	
	public abstract void getCroppedInage(Intent iGallery);

}
