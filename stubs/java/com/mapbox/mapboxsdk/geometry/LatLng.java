// Stand-in for the Mapbox Maps SDK (a native map renderer that can't run on the JVM): LatLng.
package com.mapbox.mapboxsdk.geometry;

import java.util.Objects;

public class LatLng {
    private double latitude;
    private double longitude;

    public LatLng() {
    }

    /**
     * The SDK's LatLng rejects a NaN or out-of-range latitude with an IllegalArgumentException;
     * this stub stores any latitude and longitude unchecked.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LatLng)) return false;
        LatLng other = (LatLng) o;
        return Double.compare(latitude, other.latitude) == 0 && Double.compare(longitude, other.longitude) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(latitude, longitude);
    }

    @Override
    public String toString() {
        return "LatLng [latitude=" + latitude + ", longitude=" + longitude + "]";
    }
}
