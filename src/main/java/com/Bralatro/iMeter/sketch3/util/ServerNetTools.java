package com.Bralatro.iMeter.sketch3.util;

import android.os.Environment;

/**
 * Storage checks used before touching files under Constant.SDCARD.
 */
public class ServerNetTools {

	/**
	 * True when external storage is mounted for reading and writing.
	 */
	public static boolean checkSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
