/*
 * Base for location operations whose result is the Status itself: goto_ returns the given Status
 * unchanged instead of wrapping it.
 */
package location.fused;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;

abstract class LocationApiOperation extends LocationServices.a {

    public LocationApiOperation(com.google.android.gms.common.api.f_2 client) {
        super(client);
    }

    @Override
    public com.google.android.gms.common.api.m goto_(Status status) {
        return status;
    }
}
