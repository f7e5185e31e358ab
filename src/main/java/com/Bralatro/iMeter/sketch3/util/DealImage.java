package com.Bralatro.iMeter.sketch3.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes images as RGB_565, which has no alpha and takes half the memory of ARGB_8888.
 */
public class DealImage {

	/**
	 * Decodes a drawable resource. Returns null when it cannot be decoded.
	 */
	public static Bitmap readBitMaps(Context context, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeResource(context.getResources(), resId, options);
	}

}
