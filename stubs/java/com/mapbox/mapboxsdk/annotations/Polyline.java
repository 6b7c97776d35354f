// Stand-in for the Mapbox Maps SDK (a native map renderer that can't run on the JVM): Polyline.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;
import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    final List<LatLng> points = new ArrayList<>();
    int color;
    float width;

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }
}
