// Stand-in for the Mapbox Maps SDK (a native map renderer that can't run on the JVM): MathUtils.
package com.mapbox.mapboxsdk.utils;

public class MathUtils {
    public static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
