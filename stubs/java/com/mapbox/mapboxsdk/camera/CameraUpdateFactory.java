// Stand-in for the Mapbox Maps SDK (a native map renderer that can't run on the JVM): CameraUpdateFactory.
// Works with the stand-in Projection's linear mapping: 512 * 2^zoom pixels per 360 degrees.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return map -> new CameraPosition.Builder(map.getCameraPosition()).target(latLng).build();
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, double zoom) {
        return map -> new CameraPosition.Builder(map.getCameraPosition()).target(latLng).zoom(zoom).build();
    }

    /** Two callers pass their zoom as a float. */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return newLatLngZoom(latLng, (double) zoom);
    }

    /** The target is placed at the centre of the view minus the padding. */
    public static CameraUpdate newLatLngPadding(LatLng latLng, double left, double top, double right, double bottom) {
        return map -> shifted(map, latLng, map.getCameraPosition().zoom, left, top, right, bottom);
    }

    /** The bounds fill the view minus the padding. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int left, int top, int right, int bottom) {
        return map -> {
            LatLng[] corners = bounds.toLatLngs();
            double dLat = Math.max(1e-9, corners[0].getLatitude() - corners[1].getLatitude());
            double dLon = Math.max(1e-9, corners[0].getLongitude() - corners[1].getLongitude());
            double width = Math.max(1, map.getWidth() - left - right);
            double height = Math.max(1, map.getHeight() - top - bottom);
            double zoom = Math.log(Math.min(width / dLon, height / dLat) * 360 / 512) / Math.log(2);
            zoom = Math.max(map.getMinZoomLevel(), Math.min(map.getMaxZoomLevel(), zoom));
            return shifted(map, bounds.getCenter(), zoom, left, top, right, bottom);
        };
    }

    public static CameraUpdate zoomTo(double zoom) {
        return map -> new CameraPosition.Builder(map.getCameraPosition()).zoom(zoom).build();
    }

    private static CameraPosition shifted(MapboxMap map, LatLng target, double zoom,
                                          double left, double top, double right, double bottom) {
        double pixelsPerDegree = 512 * Math.pow(2, zoom) / 360;
        LatLng centre = new LatLng(target.getLatitude() - (bottom - top) / 2 / pixelsPerDegree,
                target.getLongitude() + (right - left) / 2 / pixelsPerDegree);
        return new CameraPosition.Builder(map.getCameraPosition()).target(centre).zoom(zoom).build();
    }
}
