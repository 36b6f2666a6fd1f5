/*
 * Holds one share cell's icon and label views, its ShareType value, and whether a web icon was
 * set.
 */
package com.selvetix.htkjtrip.share;

import android.widget.TextView;

import com.selvetix.htkjtrip.corpfoundation.ui.TravelCircleImageView;

public class CellHolder {
	public int tag;
	public TextView label;
	public TravelCircleImageView icon;
	public boolean setted = false;
}
