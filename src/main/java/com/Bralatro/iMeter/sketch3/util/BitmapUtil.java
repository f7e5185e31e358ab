package com.Bralatro.iMeter.sketch3.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes bitmaps to files on the SD card.
 */
public class BitmapUtil {

	/**
	 * Writes bitmap to path as a JPEG, creating the missing folders of path first.
	 */
	public static void saveBitmapToSDCard(Bitmap bitmap, String path) throws IOException {
		File file = new File(path);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.flush();
		out.close();
	}
}
