package com.selvobex.loAndroid.utils;

import android.content.Context;
import android.os.Vibrator;

/**
 * Shortcuts to system services.
 */
public class ServiceUtils {
    /**
     * Vibrates once for ms milliseconds. Needs the VIBRATE permission.
     */
    public static void vibrator(Context context, long ms) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(ms);
    }
}
