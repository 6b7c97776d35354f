/*
 * Runnable that looks up a place for a query through the shared Google geo service and leaves the
 * result in the public address field.
 */
package lime.taxi.key.lib.service.background;

import lime.taxi.key.lib.ngui.address.GoogleAddress;

public class GoogleGeocodeTask implements Runnable {
    String query;
    public GoogleAddress address;

    public GoogleGeocodeTask(String query) {
        this.query = query;
    }

    @Override
    public void run() {
        address = lime.taxi.key.lib.service.GoogleGeoService.Companion.getInstance().lookupPlace(query);
    }
}
