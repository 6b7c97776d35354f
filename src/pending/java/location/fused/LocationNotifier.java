/*
 * Holds one Location. When do__2 receives a listener, it casts the listener to e_2 and calls its
 * onLocationChanged with that Location.
 */
package location.fused;

import android.location.Location;

import com.google.android.gms.common.api.internal.j;
import com.google.android.gms.location.e_2;

final class LocationNotifier implements j.b_2 {

    private final Location location;

    LocationNotifier(LocationListenerHolder locationListenerHolder, Location location) {
        this.location = location;
    }

    @Override
    public final void do__2(Object obj) {
        ((e_2) obj).onLocationChanged(location);
    }

    @Override
    public final void if__2() {
    }
}
