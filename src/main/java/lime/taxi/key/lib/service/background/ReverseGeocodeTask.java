/*
 * Runnable that reverse-geocodes a location within a radius through the settings' address provider
 * and keeps the first hit in the public address field.
 */
package lime.taxi.key.lib.service.background;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.List;

import lime.taxi.key.lib.ngui.address.Address;
import lime.taxi.key.lib.service.ClientService;
import lime.taxi.key.lib.utils.AppLogger;

public class ReverseGeocodeTask implements Runnable {
    private AppLogger logger = AppLogger.getInstance();
    public Address address;
    private final LatLng location;
    private final double radius;

    public ReverseGeocodeTask(LatLng location, double radius) {
        this.location = location;
        this.radius = radius;
    }

    public LatLng getLocation() {
        return location;
    }

    public void run() {
        List<Address> addrs = ClientService.getInstance().getSettings().getAddressProvider().findAddresses(location.getLatitude(), location.getLongitude(), radius, 1);
        Address found = Address.nullAddress;
        // A null or empty list leaves Address.nullAddress in place, so address is not null once
        // run() has completed.
        if (addrs != null && addrs.size() > 0)
            found = addrs.get(0);
        logger.logInfo("found adr=" + found);
        address = found;
    }
}
