// Stand-in for the Mapbox Maps SDK (a native map renderer that can't run on the JVM): CameraUpdate.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.maps.MapboxMap;

public interface CameraUpdate {
    CameraPosition getCameraPosition(MapboxMap mapboxMap);
}
