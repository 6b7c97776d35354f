@file:JvmName("MapWithMarkersHelperKt")

package lime.taxi.key.lib.ngui.utils

import com.mapbox.mapboxsdk.geometry.LatLng
import lime.taxi.taxiclient.webAPIv2.Point

fun Point.toLatLng(): LatLng {
    return LatLng(lat, lon)
}

/**
 * GeoJSON takes longitude first, the reverse of LatLng's (lat, lon) order.
 */
fun LatLng.toGeoJsonPoint(): com.mapbox.geojson.Point {
    return com.mapbox.geojson.Point.fromLngLat(longitude, latitude)
}

fun Point.toGeoJsonPoint(): com.mapbox.geojson.Point {
    return com.mapbox.geojson.Point.fromLngLat(lon, lat)
}
