// Stand-in for the Mapbox Maps SDK (a native map renderer that can't run on the JVM): MapboxMap.
// Keeps the camera, style, padding and polylines the code reads back. A camera update takes effect at
// once; the MapView's camera listeners and the update's callback follow on the main looper after
// the animation's duration, and a newer update cancels a pending one.
package com.mapbox.mapboxsdk.maps;

import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import java.util.ArrayList;
import java.util.List;

public final class MapboxMap {
    private final MapView mapView;
    private final UiSettings uiSettings;
    private final Projection projection;
    private final List<Polyline> polylines = new ArrayList<>();
    private final int[] padding = new int[4];
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    private double minZoom = 0;
    private double maxZoom = 25.5;
    private Style style;
    private Runnable pendingCamera;
    private CancelableCallback pendingCallback;

    MapboxMap(MapView mapView) {
        this.mapView = mapView;
        this.uiSettings = new UiSettings(mapView);
        this.projection = new Projection(this);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return projection;
    }

    public float getWidth() {
        return mapView.getWidth();
    }

    public float getHeight() {
        return mapView.getHeight();
    }

    /** The style once it has loaded, else null. */
    public Style getStyle() {
        return style != null && style.isFullyLoaded() ? style : null;
    }

    public void setStyle(String uri, Style.OnStyleLoaded callback) {
        Style loading = new Style(uri);
        style = loading;
        // The style counts as loaded on the next main-looper message without fetching the uri,
        // whereas the SDK downloads and parses it before calling back.
        mapView.handler.post(() -> {
            if (style != loading) return;
            loading.fullyLoaded = true;
            if (callback != null) callback.onStyleLoaded(loading);
        });
    }

    public void setMinZoomPreference(double zoom) {
        minZoom = zoom;
    }

    public double getMinZoomLevel() {
        return minZoom;
    }

    public void setMaxZoomPreference(double zoom) {
        maxZoom = zoom;
    }

    public double getMaxZoomLevel() {
        return maxZoom;
    }

    /**
     * The values are only stored for getPadding: neither the camera nor the Projection here uses
     * them, whereas in the SDK padding moves the map's centre.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    public int[] getPadding() {
        return padding.clone();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        moveCamera(update, null);
    }

    public void moveCamera(CameraUpdate update, CancelableCallback callback) {
        changeCamera(update, 0, false, callback);
    }

    public void easeCamera(CameraUpdate update, int durationMs) {
        easeCamera(update, durationMs, null);
    }

    public void easeCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        changeCamera(update, durationMs, true, callback);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 300, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        animateCamera(update, 300, callback);
    }

    public void animateCamera(CameraUpdate update, int durationMs) {
        animateCamera(update, durationMs, null);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        changeCamera(update, durationMs, true, callback);
    }

    private void changeCamera(CameraUpdate update, int durationMs, boolean animated, CancelableCallback callback) {
        if (pendingCamera != null) {
            mapView.handler.removeCallbacks(pendingCamera);
            CancelableCallback cancelled = pendingCallback;
            pendingCamera = null;
            pendingCallback = null;
            if (cancelled != null) cancelled.onCancel();
        }
        CameraPosition next = update.getCameraPosition(this);
        if (next == null) return;
        double zoom = next.zoom < 0 ? cameraPosition.zoom : Math.max(minZoom, Math.min(maxZoom, next.zoom));
        mapView.cameraWillChange(animated);
        cameraPosition = new CameraPosition(next.target != null ? next.target : cameraPosition.target, zoom,
                next.tilt < 0 ? cameraPosition.tilt : next.tilt, next.bearing < 0 ? cameraPosition.bearing : next.bearing);
        Runnable finish = new Runnable() {
            @Override
            public void run() {
                if (pendingCamera != this) return;
                pendingCamera = null;
                pendingCallback = null;
                mapView.cameraDidChange(animated);
                if (callback != null) callback.onFinish();
            }
        };
        pendingCamera = finish;
        pendingCallback = callback;
        mapView.handler.postDelayed(finish, Math.max(0, durationMs));
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = options.getPolyline();
        polylines.add(polyline);
        return polyline;
    }

    public void removePolyline(Polyline polyline) {
        polylines.remove(polyline);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    /** Removes the annotations (the polylines). */
    public void clear() {
        polylines.clear();
    }

    public interface CancelableCallback {
        void onCancel();

        void onFinish();
    }
}
