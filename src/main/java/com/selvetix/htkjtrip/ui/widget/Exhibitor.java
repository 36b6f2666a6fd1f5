package com.selvetix.htkjtrip.ui.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * Holds three separate image views built from one context. None is attached to a parent here.
 */
class Exhibitor {
	public ImageView imageOne;
	public ImageView imageTwo;
	public ImageView imageThree;
	
	public Exhibitor(Context context) {
		imageOne = new ImageView(context);
		imageTwo = new ImageView(context);
		imageThree = new ImageView(context);
	}

}
