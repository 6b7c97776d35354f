/*
 * When given a client, this operation casts it to FusedLocationApiClient and asks it for location
 * updates delivered to the stored PendingIntent. It reports the outcome through a
 * StatusResultCallback built on this operation.
 */
package location.fused;

import android.app.PendingIntent;
import android.os.RemoteException;

import com.google.android.gms.location.LocationRequest;

final class PendingIntentRequestOp extends LocationApiOperation {

    private final LocationRequest request;
    private final PendingIntent   intent;

    PendingIntentRequestOp(FusedLocationApiImpl api, com.google.android.gms.common.api.f_2 client, LocationRequest locationRequest, PendingIntent pendingIntent) {
        super(client);
        this.request = locationRequest;
        this.intent  = pendingIntent;
    }

    @Override
    protected final void return_(com.google.android.gms.common.api.a.b_2 anyClient) throws RemoteException {
        // The cast throws ClassCastException if return_ receives any other client type.
        FusedLocationApiClient fusedLocationApiClient = (FusedLocationApiClient) anyClient;
        StatusResultCallback callback = new StatusResultCallback(this);
        fusedLocationApiClient.requestLocationUpdates(this.request, this.intent, callback);
    }
}
