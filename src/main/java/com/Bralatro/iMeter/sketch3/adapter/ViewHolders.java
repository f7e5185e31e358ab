/*
 * Holds a grid cell's title text, rounded image and check icon fields.
 */
package com.Bralatro.iMeter.sketch3.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.Bralatro.iMeter.sketch3.RoundAngleImageView;

class ViewHolders {
	public TextView title;
	public RoundAngleImageView image;
	public ImageView checkImage;
}
