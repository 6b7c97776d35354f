/*
 * On each onLocationChanged, wraps the Location in a LocationNotifier and hands it to the listener
 * holder's for_ method while holding this object's monitor.
 */
package location.fused;

import android.location.Location;

import com.google.android.gms.common.api.internal.j;
import com.google.android.gms.location.e_2;
import com.google.android.gms.location.i0;

final class LocationListenerHolder extends i0 {

    private final j<e_2> listener;

    LocationListenerHolder(j<e_2> listenerHolder) {
        this.listener = listenerHolder;
    }

    @Override
    public final synchronized void onLocationChanged(Location location) {
        this.listener.for_(new LocationNotifier(this, location));
    }
}
