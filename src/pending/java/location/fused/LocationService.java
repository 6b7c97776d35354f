/*
 * Calls offered by the remote location manager service. LocationServiceProxy implements each one
 * by sending a parcel with its own transaction code, and every method can throw RemoteException.
 */
package location.fused;

import android.os.IInterface;
import android.os.RemoteException;

public interface LocationService extends IInterface {

    void requestLocationUpdates(com.google.android.gms.location.f_2 callback, SettingsCallback settingsCallback, String tag) throws RemoteException;

    void setMockMode(boolean mockMode) throws RemoteException;

    void requestLocationUpdatesInternal(LocationUpdateRequest request) throws RemoteException;

    void requestLocationSettings(LocationRequestWrapper request) throws RemoteException;
}
