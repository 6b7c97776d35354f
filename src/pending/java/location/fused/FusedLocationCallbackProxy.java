/*
 * Wraps a callback binder from another process under the callback descriptor, so it can be stored
 * as a FusedLocationCallback.
 */
package location.fused;

import android.os.IBinder;

public final class FusedLocationCallbackProxy extends RemoteProxy implements FusedLocationCallback {

    FusedLocationCallbackProxy(IBinder remote) {
        super(remote, "com.google.android.gms.location.internal.IFusedLocationProviderCallback");
    }
}
