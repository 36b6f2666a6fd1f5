/*
 * Holds three ImageViews built from one context as the previous, current and next slots for
 * callers to fill.
 */
package com.selvetix.htkjtrip.ui.widget;

import android.content.Context;
import android.widget.ImageView;

class Exhibitor {
	public ImageView previousImage;
	public ImageView currentImage;
	public ImageView nextImage;
	
	public Exhibitor(Context context) {
		previousImage = new ImageView(context);
		currentImage = new ImageView(context);
		nextImage = new ImageView(context);
	}

}
