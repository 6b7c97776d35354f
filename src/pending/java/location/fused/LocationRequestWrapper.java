/*
 * Parcelable request carrying a version, a LocationSettingsRequest and two optional callback
 * binders, sent through LocationService.requestLocationSettings. LocationRequestWrapperCreator
 * reads fields 1 to 4 and rebuilds the object through the constructor, which turns the raw binders
 * back into callback interfaces.
 */
package location.fused;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.z.a;
import com.google.android.gms.common.internal.z.c_2;
import com.google.android.gms.location.b0;
import com.google.android.gms.location.c0;

public final class LocationRequestWrapper extends a {

    public static final Parcelable.Creator<LocationRequestWrapper> CREATOR = new LocationRequestWrapperCreator();

    private int version;
    private LocationSettingsRequest settingsRequest;
    private b0 settingsCallback;
    private FusedLocationCallback fusedCallback;

    LocationRequestWrapper(int version, LocationSettingsRequest settingsRequest, IBinder settingsCallback, IBinder fusedCallback) {
        this.version = version;
        this.settingsRequest = settingsRequest;
        this.settingsCallback = (settingsCallback == null) ? null : c0.for_(settingsCallback);

        if (fusedCallback != null) {
            // queryLocalInterface returns the local object when the callback lives in this
            // process, so that object is used directly; otherwise the binder is wrapped in a
            // FusedLocationCallbackProxy.
            IInterface binder = fusedCallback.queryLocalInterface("com.google.android.gms.location.internal.IFusedLocationProviderCallback");
            this.fusedCallback = ((binder instanceof FusedLocationCallback) ? (FusedLocationCallback) binder : new FusedLocationCallbackProxy(fusedCallback));
        } else {
            this.fusedCallback = null;
        }
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // Field ids 1 to 4 here must match the cases in LocationRequestWrapperCreator. A null
        // callback is written as a null binder.
        int size = c_2.do__2(out);
        c_2.else_(out, 1, this.version);
        c_2.this_(out, 2, this.settingsRequest, flags, false);
        c_2.case_(out, 3, this.settingsCallback == null ? null : this.settingsCallback.asBinder(), false);
        c_2.case_(out, 4, this.fusedCallback == null ? null : this.fusedCallback.asBinder(), false);
        c_2.if__2(out, size);
    }
}
