// Stand-in for the Mapbox Maps SDK (a native map renderer that can't run on the JVM): MapView, an
// empty FrameLayout that holds a stand-in MapboxMap. The map becomes ready on the main looper after
// the view is made; getMapAsync calls back then (or at once when it is ready). Lifecycle calls are no-ops
// apart from onDestroy. A one-finger drag pans the camera with the finger.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    final Handler handler = new Handler(Looper.getMainLooper());
    private final MapboxMap mapboxMap = new MapboxMap(this);
    private final List<OnMapReadyCallback> readyCallbacks = new ArrayList<>();
    private final List<OnCameraWillChangeListener> willChangeListeners = new ArrayList<>();
    private final List<OnCameraDidChangeListener> didChangeListeners = new ArrayList<>();
    private boolean ready;
    private boolean destroyed;
    private float lastX;
    private float lastY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        handler.post(() -> {
            ready = true;
            List<OnMapReadyCallback> callbacks = new ArrayList<>(readyCallbacks);
            readyCallbacks.clear();
            for (OnMapReadyCallback callback : callbacks) if (!destroyed) callback.onMapReady(mapboxMap);
        });
    }

    /**
     * Only a move changes the camera, so pinch zoom, rotation, tilt and double-tap zoom, which the
     * SDK's gesture handling provides, do nothing here, and every event is reported as consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            PointF centre = new PointF(getWidth() / 2f - (event.getX() - lastX), getHeight() / 2f - (event.getY() - lastY));
            mapboxMap.moveCamera(CameraUpdateFactory.newLatLng(mapboxMap.getProjection().fromScreenLocation(centre)));
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (destroyed) return;
        if (ready) callback.onMapReady(mapboxMap);
        else readyCallbacks.add(callback);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    /**
     * Stores nothing, so the camera is not kept across recreation, whereas the SDK's MapView saves
     * the map's state into the bundle.
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        destroyed = true;
        readyCallbacks.clear();
        handler.removeCallbacksAndMessages(null);
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void addOnCameraWillChangeListener(OnCameraWillChangeListener listener) {
        willChangeListeners.add(listener);
    }

    public void removeOnCameraWillChangeListener(OnCameraWillChangeListener listener) {
        willChangeListeners.remove(listener);
    }

    public void addOnCameraDidChangeListener(OnCameraDidChangeListener listener) {
        didChangeListeners.add(listener);
    }

    public void removeOnCameraDidChangeListener(OnCameraDidChangeListener listener) {
        didChangeListeners.remove(listener);
    }

    void cameraWillChange(boolean animated) {
        for (OnCameraWillChangeListener listener : new ArrayList<>(willChangeListeners)) listener.onCameraWillChange(animated);
    }

    void cameraDidChange(boolean animated) {
        for (OnCameraDidChangeListener listener : new ArrayList<>(didChangeListeners)) listener.onCameraDidChange(animated);
    }

    public interface OnCameraWillChangeListener {
        void onCameraWillChange(boolean animated);
    }

    public interface OnCameraDidChangeListener {
        void onCameraDidChange(boolean animated);
    }
}
