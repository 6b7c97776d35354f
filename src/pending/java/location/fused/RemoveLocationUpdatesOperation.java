/*
 * Operation that, when run, asks LocationClientImpl to remove updates for the stored
 * PendingIntent. It passes a StatusResultCallback built on this operation, so the Status the
 * service reports is delivered back to it.
 */
package location.fused;

import android.app.PendingIntent;
import android.os.RemoteException;

final class RemoveLocationUpdatesOperation extends LocationApiOperation {

    private final PendingIntent pendingIntent;

    RemoveLocationUpdatesOperation(FusedLocationApiImpl api, com.google.android.gms.common.api.f_2 client, PendingIntent pendingIntent) {
        super(client);
        this.pendingIntent = pendingIntent;
    }

    @Override
    protected final void return_(com.google.android.gms.common.api.a.b_2 client) throws RemoteException {
        LocationClientImpl locationService = (LocationClientImpl) client;
        StatusResultCallback locationCallback = new StatusResultCallback(this);
        locationService.removeLocationUpdates(this.pendingIntent, locationCallback);
    }
}
