/*
 * Tries three sources in order and stops at the first that succeeds. With no last location it only
 * sets a failure status. Next it tries a history address within Settings.CLOSEST_RANGE_SEARCH_KM,
 * then the first address the configured provider finds in that same range. Failing both, it sets
 * FOUND_LOCATION and leaves resultAddress as nullAddress. The caller reads status and
 * resultAddress after run() ends.
 */
package lime.taxi.key.lib.service.background;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

import lime.taxi.key.lib.dao.Settings;
import lime.taxi.key.lib.ngui.ClientApplication;
import lime.taxi.key.lib.ngui.address.Address;
import lime.taxi.key.lib.service.ClientService;
import lime.taxi.key.lib.utils.AppLogger;

/**
 * Detects the start address from the last known location: a history address close by, else the
 * address the provider finds there, else only the location. status says which.
 */
public class DetectingTask implements Runnable {
    public enum DetectStatus {FAIL_NO_COORD, FAIL_NO_PROVIDER, FOUND_LOCATION, FOUND_ADDRESS_EXACT, FOUND_ADDRESS_NEAREST}

    private AppLogger logger = AppLogger.getInstance();
    /**
     * This default stands until run() sets a status.
     */
    public DetectStatus status = DetectStatus.FAIL_NO_COORD;
    public Address resultAddress = Address.nullAddress;

    /**
     * True when either the GPS or the network provider is on; false when no LocationManager is
     * returned.
     */
    public static boolean isLocationEnabled() {
        LocationManager lm = (LocationManager) ClientApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    @Override
    public void run() {
        ClientService service = ClientService.getInstance();
        Location location = service.getLastLocation();
        if (location == null) {
            // Tells location turned off (FAIL_NO_PROVIDER) apart from location on but no fix yet
            // (FAIL_NO_COORD).
            status = isLocationEnabled() ? DetectStatus.FAIL_NO_COORD : DetectStatus.FAIL_NO_PROVIDER;
            return;
        }
        // History is checked before the provider, so an address the user already knows wins over a
        // lookup.
        Address near = service.getClosestHistoryAddress(location.getLatitude(), location.getLongitude(), Settings.CLOSEST_RANGE_SEARCH_KM);
        if (near != null) {
            resultAddress = near;
            status = DetectStatus.FOUND_ADDRESS_NEAREST;
            return;
        }
        List<Address> found = service.getSettings().getAddressProvider().findAddresses(location.getLatitude(), location.getLongitude(), Settings.CLOSEST_RANGE_SEARCH_KM, 1);
        if (found != null && found.size() > 0) {
            // Only the first address found is used.
            resultAddress = found.get(0);
            status = DetectStatus.FOUND_ADDRESS_EXACT;
        } else {
            status = DetectStatus.FOUND_LOCATION;
        }
        // The early returns skip this, so only the provider-lookup outcomes are logged.
        logger.logInfo("detected status=" + status + " adr=" + resultAddress);
    }
}
