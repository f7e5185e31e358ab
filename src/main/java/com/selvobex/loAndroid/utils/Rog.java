package com.selvobex.loAndroid.utils;

import android.util.Log;

/**
 * Log wrapper for the library code.
 */
public class Rog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
