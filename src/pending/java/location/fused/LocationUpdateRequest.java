/*
 * Parcelable request for location updates, sent through
 * LocationService.requestLocationUpdatesInternal. It holds a mode number, an optional
 * LocationRequestInternal and PendingIntent, and up to three callback binders. The factories build
 * mode 2 requests around a single callback, writeToParcel emits fields 1 to 6, and
 * LocationUpdateRequestCreator rebuilds the object through the constructor, which turns each
 * binder back into an interface.
 */
package location.fused;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.z.a;
import com.google.android.gms.common.internal.z.c_2;
import com.google.android.gms.location.e0;
import com.google.android.gms.location.f0;
import com.google.android.gms.location.h0;
import com.google.android.gms.location.i0;

public final class LocationUpdateRequest extends a {

    public static final Parcelable.Creator<LocationUpdateRequest> CREATOR
            = new LocationUpdateRequestCreator();

    private int requestMode;
    private LocationRequestInternal locationRequest;
    private h0 locationCallback;
    private PendingIntent pendingIntent;
    private e0 listenerCallback;
    private FusedLocationCallback fusedCallback;

    LocationUpdateRequest(int requestMode, LocationRequestInternal locationRequest, IBinder locationCallback, PendingIntent pendingIntent, IBinder listenerCallback,
                          IBinder fusedCallback) {
        this.requestMode = requestMode;
        this.locationRequest = locationRequest;
        // Null binders stay null, so the request carries only the callbacks that were supplied;
        // i0.for_ and f0.for_ receive only non-null binders.
        this.locationCallback = ((locationCallback == null) ? null : i0.for_(locationCallback));
        this.pendingIntent = pendingIntent;
        this.listenerCallback = ((listenerCallback == null) ? null : f0.for_(listenerCallback));
        if (fusedCallback != null) {
            // A callback in this process is used directly through queryLocalInterface, and a
            // remote one is wrapped in FusedLocationCallbackProxy, the same way
            // LocationRequestWrapper does it.
            IInterface binder = fusedCallback.queryLocalInterface("com.google.android.gms.location.internal.IFusedLocationProviderCallback");
            this.fusedCallback = ((binder instanceof FusedLocationCallback) ? (FusedLocationCallback) binder : new FusedLocationCallbackProxy(fusedCallback));
        } else {
            this.fusedCallback = null;
        }
    }

    /**
     * listenerCallback must be non-null because asBinder is called on it. fusedLocationCallback
     * may be null and is then left out. The mode is 2, while the creator defaults to 1.
     */
    public static LocationUpdateRequest ofListener(e0 listenerCallback, FusedLocationCallback fusedLocationCallback) {
        return new LocationUpdateRequest(2, null, null, null, listenerCallback.asBinder(), (fusedLocationCallback != null) ? fusedLocationCallback.asBinder() : null);
    }

    /**
     * Works like ofListener but puts the callback in field 3 instead of field 5; locationCallback
     * must be non-null.
     */
    public static LocationUpdateRequest ofCallback(h0 locationCallback, FusedLocationCallback fusedLocationCallback) {
        return new LocationUpdateRequest(2, null, locationCallback.asBinder(), null, null, (fusedLocationCallback != null) ? fusedLocationCallback.asBinder() : null);
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        int size = c_2.do__2(out);
        c_2.else_(out, 1, this.requestMode);
        c_2.this_(out, 2, this.locationRequest, flags, false);
        c_2.case_(out, 3, this.locationCallback == null ? null : this.locationCallback.asBinder(), false);
        c_2.this_(out, 4, this.pendingIntent, flags, false);
        c_2.case_(out, 5, this.listenerCallback == null ? null : this.listenerCallback.asBinder(), false);
        c_2.case_(out, 6, this.fusedCallback == null ? null : this.fusedCallback.asBinder(), false);
        c_2.if__2(out, size);
    }
}
