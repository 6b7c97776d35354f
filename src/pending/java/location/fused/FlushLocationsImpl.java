/*
 * Starts a flush by wrapping the client and listener in a FlushLocationsOperation with no tag,
 * then handing that operation to client.break_.
 */
package location.fused;

public final class FlushLocationsImpl implements com.google.android.gms.location.j {

    @Override
    public final com.google.android.gms.common.api.h<com.google.android.gms.location.h> do__2(com.google.android.gms.common.api.f_2 client,
            com.google.android.gms.location.f_2 listener) {
        return client.break_(new FlushLocationsOperation(this, client, listener, null));
    }
}
