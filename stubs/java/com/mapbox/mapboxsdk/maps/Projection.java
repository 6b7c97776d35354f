// Stand-in for the Mapbox Maps SDK (a native map renderer that can't run on the JVM): Projection,
// a linear mapping of the camera's view: 512 * 2^zoom pixels per 360 degrees, the target at the centre.
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

public class Projection {
    private final MapboxMap map;

    Projection(MapboxMap map) {
        this.map = map;
    }

    private double pixelsPerDegree() {
        return 512 * Math.pow(2, map.getCameraPosition().zoom) / 360;
    }

    public PointF toScreenLocation(LatLng location) {
        CameraPosition camera = map.getCameraPosition();
        double ppd = pixelsPerDegree();
        return new PointF((float) (map.getWidth() / 2 + (location.getLongitude() - camera.target.getLongitude()) * ppd),
                (float) (map.getHeight() / 2 - (location.getLatitude() - camera.target.getLatitude()) * ppd));
    }

    public LatLng fromScreenLocation(PointF point) {
        CameraPosition camera = map.getCameraPosition();
        double ppd = pixelsPerDegree();
        return new LatLng(camera.target.getLatitude() - (point.y - map.getHeight() / 2) / ppd,
                camera.target.getLongitude() + (point.x - map.getWidth() / 2) / ppd);
    }

    public double calculateZoom(float minScale) {
        return map.getCameraPosition().zoom + Math.log(minScale) / Math.log(2);
    }

    public double getMetersPerPixelAtLatitude(double latitude) {
        return 111320 * Math.cos(Math.toRadians(latitude)) / pixelsPerDegree();
    }
}
