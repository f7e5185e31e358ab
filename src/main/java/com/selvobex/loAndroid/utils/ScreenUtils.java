package com.selvobex.loAndroid.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen metrics, filled once by getLoScreenInfo when the application starts.
 */
public class ScreenUtils {
    public static float density;
    public static float scaleDensity;
    /**
     * Screen width in pixels.
     */
    public static int width;

    public static void getLoScreenInfo(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
        scaleDensity = metrics.scaledDensity;
        width = metrics.widthPixels;
    }
}
