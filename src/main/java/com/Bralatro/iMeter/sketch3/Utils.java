package com.Bralatro.iMeter.sketch3;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/**
 * Picture helpers for a sketch's background.
 */
public class Utils {

	/**
	 * The largest power of two that keeps the decoded picture (options.outWidth by outHeight) at
	 * least width by height; 1 when the picture is no larger or its size is not known.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int width, int height) {
		int inSampleSize = 1;
		int halfWidth = options.outWidth / 2;
		int halfHeight = options.outHeight / 2;
		while (halfWidth / inSampleSize >= width && halfHeight / inSampleSize >= height) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/**
	 * Turns a landscape picture a quarter turn clockwise, so the sketch stays portrait; any other
	 * picture comes back unrotated.
	 */
	public static Bitmap rotateIfNeeded(Bitmap bm) {
		Matrix m = null;
		if (bm.getWidth() > bm.getHeight()) {
			m = new Matrix();
			m.postRotate(90);
		}
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
	}
}
