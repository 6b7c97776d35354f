// Stand-in for the Mapbox Maps SDK (a native map renderer that can't run on the JVM): LatLngBounds.
package com.mapbox.mapboxsdk.geometry;

public class LatLngBounds {
    private final double latNorth;
    private final double lonEast;
    private final double latSouth;
    private final double lonWest;

    LatLngBounds(double latNorth, double lonEast, double latSouth, double lonWest) {
        this.latNorth = latNorth;
        this.lonEast = lonEast;
        this.latSouth = latSouth;
        this.lonWest = lonWest;
    }

    public LatLng getCenter() {
        return new LatLng((latNorth + latSouth) / 2, (lonEast + lonWest) / 2);
    }

    public LatLng[] toLatLngs() {
        return new LatLng[] {new LatLng(latNorth, lonEast), new LatLng(latSouth, lonWest)};
    }

    public static final class Builder {
        private double latNorth = -90, lonEast = -180, latSouth = 90, lonWest = 180;
        private int count;

        public Builder include(LatLng latLng) {
            latNorth = Math.max(latNorth, latLng.getLatitude());
            latSouth = Math.min(latSouth, latLng.getLatitude());
            lonEast = Math.max(lonEast, latLng.getLongitude());
            lonWest = Math.min(lonWest, latLng.getLongitude());
            count++;
            return this;
        }

        public LatLngBounds build() {
            // The SDK throws its own InvalidLatLngBoundsException here; this stub throws
            // IllegalStateException, so code that catches the SDK's type will not catch it.
            if (count < 2) throw new IllegalStateException("Cannot create a LatLngBounds from fewer than 2 points");
            return new LatLngBounds(latNorth, lonEast, latSouth, lonWest);
        }
    }
}
