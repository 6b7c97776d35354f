/*
 * Runnable that snaps a map location to the nearest address point known to ClientService and
 * stores it in the public address field once run() returns.
 */
package lime.taxi.key.lib.service.background;

import com.mapbox.mapboxsdk.geometry.LatLng;

import lime.taxi.key.lib.ngui.address.Address;
import lime.taxi.key.lib.ngui.address.MapAddress;
import lime.taxi.key.lib.service.ClientService;
import lime.taxi.key.lib.utils.AppLogger;
import lime.taxi.taxiclient.webAPIv2.Point;

public class PointAddressTask implements Runnable {
    private AppLogger logger = AppLogger.getInstance();
    public Address address;
    private final LatLng location;

    public PointAddressTask(LatLng location) {
        this.location = location;
    }

    public void run() {
        Point point = new Point();
        point.setLat(location.getLatitude());
        point.setLon(location.getLongitude());
        Point restPoint = ClientService.getInstance().getNearestMapAddress(point);
        // Falls back to Address.nullAddress when the service returns no point, so callers read a
        // sentinel rather than null after run().
        Address found = Address.nullAddress;
        if (restPoint != null)
            found = new MapAddress(restPoint.getLat(), restPoint.getLon(), null, 0, false);
        logger.logInfo("found adr=" + found);
        address = found;
    }
}
