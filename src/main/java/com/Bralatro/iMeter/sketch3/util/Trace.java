package com.Bralatro.iMeter.sketch3.util;

import android.util.Log;

/**
 * Log wrapper with one fixed tag.
 */
public class Trace {
	public static final String TAG = "Trace";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
