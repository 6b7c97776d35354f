/*
 * Carries one LocationAvailability value. When do__2 receives a listener, it casts the listener to
 * d_2 and passes the value to that listener's do__2. LocationCallbackHolder creates one of these
 * for each availability change.
 */
package location.fused;

import com.google.android.gms.common.api.internal.j;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.d_2;

final class LocationAvailabilityNotifier implements j.b_2 {

    private final LocationAvailability availability;

    LocationAvailabilityNotifier(LocationCallbackHolder locationCallbackHolder, LocationAvailability locationAvailability) {

        this.availability = locationAvailability;
    }

    @Override
    public final void do__2(Object obj) {
        ((d_2) obj).do__2(this.availability);
    }

    @Override
    public final void if__2() {
    }
}
