/*
 * Turns a request for PendingIntent updates, or the removal of one, into an operation handed to
 * client.catch_, and returns whatever catch_ returns.
 */
package location.fused;

import android.app.PendingIntent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;

public final class FusedLocationApiImpl implements com.google.android.gms.location.a {

    @Override
    public final com.google.android.gms.common.api.h<Status> do__2(com.google.android.gms.common.api.f_2 client,
            LocationRequest request, PendingIntent pendingIntent) {
        return client.catch_(new PendingIntentRequestOp(this, client, request, pendingIntent));
    }

    @Override
    public final com.google.android.gms.common.api.h<Status> if__2(com.google.android.gms.common.api.f_2 client,
            PendingIntent pendingIntent) {
        // Removal needs only the PendingIntent, which RemoveLocationUpdatesOperation later passes
        // to LocationClientImpl.removeLocationUpdates.
        return client.catch_(new RemoveLocationUpdatesOperation(this, client, pendingIntent));
    }
}
