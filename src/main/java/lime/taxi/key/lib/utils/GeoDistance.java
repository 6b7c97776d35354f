/*
 * Converts ClientService's kilometre distance between two points to meters, for example 1.5 km
 * becomes 1500, and never returns a negative value.
 */
package lime.taxi.key.lib.utils;

import lime.taxi.key.lib.service.ClientService;
import lime.taxi.taxiclient.webAPIv2.Point;

/**
 * Geographical distance between two points, in meters.
 */
public final class GeoDistance {

    static public final double distanceMeters(Point lhs, Point rhs) {
        return Math.abs(
                ClientService.distanceKm(lhs.getLat(), lhs.getLon(), rhs.getLat(), rhs.getLon())) * 1000;
    }
}
