/*
 * Coordinate pair with value equality, a matching hash and a compact text form, used across many
 * payloads.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Point {
    private double lat;
    private double lon;

    public Point() {
    }

    public Point(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    /**
     * Uses Double.compare, so NaN equals NaN and 0.0 differs from -0.0. Point(0.0, 1.0) is not
     * equal to Point(-0.0, 1.0). Because of instanceof, subclasses can be equal to a Point.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Point)) {
            return false;
        }
        Point p = (Point) o;
        return Double.compare(p.lat, lat) == 0 && Double.compare(p.lon, lon) == 0;
    }

    @Override
    public int hashCode() {
        // Built from the same bit-level double values as equals, so equal points hash alike. The
        // hash is hash(lat) * 31 + hash(lon).
        return Double.hashCode(lat) * 31 + Double.hashCode(lon);
    }

    @Override
    public String toString() {
        // new Point(55.5, 37.25) prints as Point{55.5, 37.25}.
        return "Point{" + lat + ", " + lon + "}";
    }
}
