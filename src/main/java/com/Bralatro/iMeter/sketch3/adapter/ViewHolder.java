/*
 * Holds a grid cell's title text, rounded image and check icon for reuse.
 */
package com.Bralatro.iMeter.sketch3.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.Bralatro.iMeter.sketch3.RoundAngleImageView;

class ViewHolder{
	
	public TextView title;
	public RoundAngleImageView image;
	public ImageView checkImage;
}
