/*
 * Wraps a listener holder and turns each incoming location result or availability change into a
 * notifier object, which it hands to the holder's for_ method.
 */
package location.fused;

import com.google.android.gms.common.api.internal.j;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.d_2;
import com.google.android.gms.location.f0;

final class LocationCallbackHolder extends f0 {

    private final j<d_2> listener;

    LocationCallbackHolder(j<d_2> resultHolder) {
        this.listener = resultHolder;
    }

    @Override
    public final void f(LocationAvailability locationAvailability) {
        this.listener.for_(new LocationAvailabilityNotifier(this, locationAvailability));
    }

    /**
     * FusedLocationClient calls this after taking the holder out of its map and before asking the
     * service to remove it.
     */
    public final synchronized void unregister() {
        this.listener.do__2();
    }

    @Override
    public final void while_(LocationResult locationResult) {
        this.listener.for_(new LocationResultNotifier(this, locationResult));
    }
}
