/*
 * An operation that, when run against a connected client, asks LocationClientImpl to flush
 * locations with the stored callback, passing itself along to receive the outcome. Its goto_ wraps
 * a given Status in a com.google.android.gms.location.h.
 */
package location.fused;

import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;

final class FlushLocationsOperation extends LocationServices.a {

    private final com.google.android.gms.location.f_2 callback;
    private final String tag;

    FlushLocationsOperation(FlushLocationsImpl flusher, com.google.android.gms.common.api.f_2 client,
            com.google.android.gms.location.f_2 callback, String tag) {
        super(client);
        this.callback = callback;
        this.tag = null;
    }

    @Override
    public final com.google.android.gms.common.api.m goto_(Status status) {
        return new com.google.android.gms.location.h(status);
    }

    @Override
    protected final void return_(com.google.android.gms.common.api.a.b_2 client) throws RemoteException {
        // The cast assumes the client passed in is a LocationClientImpl; any other type throws
        // ClassCastException.
        LocationClientImpl locationService = (LocationClientImpl) client;
        locationService.flushLocations(this.callback, this, this.tag);
    }
}
