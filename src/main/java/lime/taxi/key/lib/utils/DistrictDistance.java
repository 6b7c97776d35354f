package lime.taxi.key.lib.utils;

import lime.taxi.taxiclient.webAPIv2.DistrictInfo;
import lime.taxi.taxiclient.webAPIv2.Point;

/**
 * Singleton that computes the distance from a point to a rectangular district.
 */
public final class DistrictDistance {
    public static final DistrictDistance INSTANCE = new DistrictDistance();

    private DistrictDistance() {
        // private constructor to enforce singleton
    }

    // Checks if point is within latitude bounds
    private final boolean isWithinLatitude(Point point, DistrictInfo district) {
        // Both bounds are inclusive, so a point on the edge counts as inside and gets distance 0.
        // Expects the south-west bound not to exceed the north-east one.
        return point.getLat() >= district.getBound_latsw() &&
                point.getLat() <= district.getBound_latne();
    }

    // Checks if point is within longitude bounds
    private final boolean isWithinLongitude(Point point, DistrictInfo district) {
        return point.getLon() >= district.getBound_lonsw() &&
                point.getLon() <= district.getBound_lonne();
    }

    // Calculates shortest distance to the nearest latitude edge
    private final double distanceToNearestLatEdge(Point point, DistrictInfo district) {
        // Picks the nearer latitude bound; on a tie the south-west one wins. Longitude stays the
        // point's own, so the distance runs straight north or south.
        double nearestLat = Math.abs(district.getBound_latne() - point.getLat()) <
                Math.abs(district.getBound_latsw() - point.getLat()) ?
                district.getBound_latne() :
                district.getBound_latsw();
        Point intersection = new Point(nearestLat, point.getLon());
        return distanceBetween(point, intersection);
    }

    // Checks if the point lies inside the district
    private final boolean isInside(Point point, DistrictInfo district) {
        // Inside means within both ranges; a point inside only one range is measured by the edge
        // helpers instead.
        return isWithinLatitude(point, district) && isWithinLongitude(point, district);
    }

    // Finds the closest corner and computes distance to it
    private final double distanceToNearestCorner(Point point, DistrictInfo district) {
        // Used only when the point lies outside both ranges. In that case the nearest corner is
        // the nearest point of the rectangle.
        double nearestLat = Math.abs(district.getBound_latne() - point.getLat()) <
                Math.abs(district.getBound_latsw() - point.getLat()) ?
                district.getBound_latne() :
                district.getBound_latsw();

        double nearestLon = Math.abs(district.getBound_lonne() - point.getLon()) <
                Math.abs(district.getBound_lonsw() - point.getLon()) ?
                district.getBound_lonne() :
                district.getBound_lonsw();

        Point corner = new Point(nearestLat, nearestLon);
        return distanceBetween(point, corner);
    }

    // Calculates shortest distance to the nearest longitude edge
    private final double distanceToNearestLonEdge(Point point, DistrictInfo district) {
        // Picks the nearer longitude bound; on a tie the south-west one wins. Latitude stays the
        // point's own, so the distance runs straight east or west.
        double nearestLon = Math.abs(district.getBound_lonne() - point.getLon()) <
                Math.abs(district.getBound_lonsw() - point.getLon()) ?
                district.getBound_lonne() :
                district.getBound_lonsw();
        Point intersection = new Point(point.getLat(), nearestLon);
        return distanceBetween(point, intersection);
    }

    /**
     * Distance between two points, delegated to {@link GeoDistance}.
     *
     * @param present the starting point
     * @param target  the target destination
     * @return the distance between both points in meters
     */
    public final double distanceBetween(Point present, Point target) {
        return GeoDistance.distanceMeters(present, target);
    }

    /**
     * Distance from a point to the rectangle given by the district's latitude and
     * longitude bounds.
     *
     * @param point    The point whose distance from the district is to be calculated
     * @param district The district object holding the district's boundary information
     * @return The distance from the given point to the district. If the point
     * lies inside the district, returns 0.
     */
    public final double distanceToDistrict(Point point, DistrictInfo district) {
        // The order of the checks matters. Inside gives 0. Within the latitude band only the
        // longitude gap counts, and within the longitude band only the latitude gap. Otherwise the
        // corner is used. Example: bounds lat 10..20 and lon 30..40 with point (15, 45) measure to
        // (15, 40); point (25, 45) measures to the corner (20, 40).
        return isInside(point, district) ? 0 :
                isWithinLatitude(point, district) ?
                        distanceToNearestLonEdge(point, district) :
                        isWithinLongitude(point, district) ?
                                distanceToNearestLatEdge(point, district) :
                                distanceToNearestCorner(point, district);
    }
}
