package com.selvobex.loAndroid.utils;

import android.graphics.PointF;

/**
 * Small geometry helpers. Angles follow screen coordinates, where y grows downwards, so a
 * positive angle turns clockwise, the same way as Canvas.rotate.
 */
public class LoMath {

    /**
     * Rounds to the nearest int, halves upwards. For example, 2.5f gives 3.
     */
    public static int float2int(float value) {
        return Math.round(value);
    }

    /**
     * Direction from start to end in radians, from -PI to PI.
     */
    public static double calculate2PointRadian(PointF start, PointF end) {
        return Math.atan2(end.y - start.y, end.x - start.x);
    }

    /**
     * A new point halfway between the two, so the caller may move it freely.
     */
    public static PointF calculate2PointCenter(PointF start, PointF end) {
        return new PointF((start.x + end.x) / 2, (start.y + end.y) / 2);
    }

    /**
     * Direction from start to end in degrees, from 0 up to but not including 360. For example,
     * straight right is 0 and straight down is 90.
     */
    public static double calculate2PointDegreePlus(PointF start, PointF end) {
        double degree = Math.toDegrees(calculate2PointRadian(start, end));
        return degree < 0 ? degree + 360 : degree;
    }
}
