/*
 * Client side of the location manager service. Each method obtains a parcel already headed by the
 * service descriptor, appends its arguments in the order the receiver reads them, and sends the
 * parcel with a fixed transaction code, blocking until the reply arrives.
 */
package location.fused;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class LocationServiceProxy extends RemoteProxy implements LocationService {

    LocationServiceProxy(IBinder remote) {
        super(remote, "com.google.android.gms.location.internal.IGoogleLocationManagerService");
    }

    @Override
    public final void requestLocationUpdates(com.google.android.gms.location.f_2 callback, SettingsCallback settingsCallback, String tag) throws RemoteException {
        Parcel data = this.createRequestParcel();
        ParcelUtil.writeParcelable(data, callback);
        ParcelUtil.writeStrongInterface(data, settingsCallback);
        data.writeString(tag);
        // The transaction code selects the remote method, so each code here must stay paired with
        // its method and its argument order.
        this.transact(63, data);
    }

    @Override
    public final void setMockMode(boolean mockMode) throws RemoteException {
        Parcel data = this.createRequestParcel();
        ParcelUtil.writeBoolean(data, mockMode);
        this.transact(12, data);
    }

    @Override
    public final void requestLocationUpdatesInternal(LocationUpdateRequest request) throws RemoteException {
        Parcel data = this.createRequestParcel();
        // The whole LocationUpdateRequest is written as one parcelable, using the field layout of
        // its writeToParcel.
        ParcelUtil.writeParcelable(data, request);
        this.transact(59, data);
    }

    @Override
    public final void requestLocationSettings(LocationRequestWrapper request) throws RemoteException {
        Parcel data = this.createRequestParcel();
        ParcelUtil.writeParcelable(data, request);
        this.transact(75, data);
    }
}
