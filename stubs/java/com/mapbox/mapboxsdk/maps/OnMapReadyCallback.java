// Stand-in for the Mapbox Maps SDK (a native map renderer that can't run on the JVM): OnMapReadyCallback.
package com.mapbox.mapboxsdk.maps;

public interface OnMapReadyCallback {
    void onMapReady(MapboxMap mapboxMap);
}
