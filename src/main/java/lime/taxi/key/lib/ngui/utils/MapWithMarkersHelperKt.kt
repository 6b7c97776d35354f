/*
 * Converts webAPIv2 points to Mapbox LatLng, and both to GeoJSON points. GeoJSON takes longitude
 * first, so lat 55, lon 37 becomes fromLngLat(37, 55).
 */
@file:JvmName("MapWithMarkersHelperKt")

package lime.taxi.key.lib.ngui.utils

import com.mapbox.mapboxsdk.geometry.LatLng
import lime.taxi.taxiclient.webAPIv2.Point

fun Point.toLatLng(): LatLng {
    return LatLng(lat, lon)
}

fun latLngToGeoJsonPoint(latLng: LatLng): com.mapbox.geojson.Point {
    return com.mapbox.geojson.Point.fromLngLat(latLng.longitude, latLng.latitude)
}

fun pointToGeoJsonPoint(point: Point): com.mapbox.geojson.Point {
    return com.mapbox.geojson.Point.fromLngLat(point.lon, point.lat)
}
