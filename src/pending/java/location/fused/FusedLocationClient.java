/*
 * Keeps client-side bookkeeping for fused location requests sent to a service obtained from a
 * ServiceHolder. Callback requests are keyed in locationCallbacks, so one key reuses one binder
 * holder, which removal later looks up and unregisters. PendingIntent requests keep no local state
 * and are identified only by the intent. Each single request or removal first calls checkConnected
 * and then sends a LocationUpdateRequest to the service. Mock mode is mirrored in a local flag, so
 * resetMockMode turns it off only when it is on.
 */
package location.fused;

import android.app.PendingIntent;
import android.content.ContentProviderClient;
import android.content.Context;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.common.api.internal.j;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.d_2;
import com.google.android.gms.location.e_2;

import java.util.HashMap;
import java.util.Map;

public final class FusedLocationClient {

    /**
     * Each of the three maps is guarded by synchronizing on that map itself, and
     * removeAllListeners empties all three.
     */
    private final Map<j.a<e_2>, LocationListenerHolder> locationListeners;

    private final Map<j.a<Object>, ActivityUpdateHolder> activityListeners;

    private final Map<j.a<d_2>, LocationCallbackHolder> locationCallbacks;

    private final Context context;

    private final ServiceHolder<LocationService> serviceProvider;

    private ContentProviderClient contentProviderClient = null;

    private boolean mockModeEnabled = false;

    public FusedLocationClient(Context context,
                               ServiceHolder<LocationService> serviceProvider) {
        this.locationListeners  = new HashMap<>();
        this.activityListeners  = new HashMap<>();
        this.locationCallbacks  = new HashMap<>();

        this.context = context;
        this.serviceProvider = serviceProvider;
    }

    /**
     * Looks up the holder for the key returned by if__2 and creates one when it is absent, all
     * under the map's lock, so two threads with the same key end up with one holder. The put also
     * runs when the holder already existed, which then leaves the map unchanged.
     */
    private LocationCallbackHolder getOrCreateCallbackHolder(j<d_2> locationCallbackJ) {
        LocationCallbackHolder holder;
        synchronized (locationCallbacks) {
            holder = locationCallbacks.get(locationCallbackJ.if__2());
            if (holder == null) {
                holder = new LocationCallbackHolder(locationCallbackJ);
            }
            locationCallbacks.put(locationCallbackJ.if__2(), holder);
        }
        return holder;
    }

    /**
     * Sends a removal for each stored holder and clears each map, one map at a time under that
     * map's lock, skipping null entries. A RemoteException from any service call stops the loop
     * before that map is cleared and before the later maps are touched.
     */
    public final void removeAllListeners() throws RemoteException {
        synchronized (locationListeners) {
            for (LocationListenerHolder holder : locationListeners.values()) {
                if (holder != null) {
                    serviceProvider.getService().requestLocationUpdatesInternal(
                            LocationUpdateRequest.ofCallback(holder, null));
                }
            }
            locationListeners.clear();
        }
        synchronized (locationCallbacks) {
            for (LocationCallbackHolder holder : locationCallbacks.values()) {
                if (holder != null) {
                    serviceProvider.getService().requestLocationUpdatesInternal(
                            LocationUpdateRequest.ofListener(holder, null));
                }
            }
            locationCallbacks.clear();
        }
        synchronized (activityListeners) {
            for (ActivityUpdateHolder holder : activityListeners.values()) {
                if (holder != null) {
                    serviceProvider.getService().requestLocationSettings(
                            new LocationRequestWrapper(2/*remove*/, null, holder.asBinder(), null));
                }
            }
            activityListeners.clear();
        }
    }

    public final void resetMockMode() throws RemoteException {
        if (mockModeEnabled) {
            setMockMode(false);
        }
    }

    public final void requestListenerUpdates(LocationRequestInternal request,
                                             j<d_2> locationCallbackJ,
                                             FusedLocationCallback fusedLocationCallback) throws RemoteException {
        serviceProvider.checkConnected();
        // Reusing the holder for an existing key means repeated requests with the same listener
        // key register the same binder.
        IInterface callbackHolder = getOrCreateCallbackHolder(locationCallbackJ);
        LocationService service = serviceProvider.getService();
        // Operation 1 adds. The status callback binder is optional and is null when no callback is
        // given.
        LocationUpdateRequest updateRequest =
                new LocationUpdateRequest(1/*add*/, request, null, null,
                        callbackHolder.asBinder(),
                        fusedLocationCallback != null ? fusedLocationCallback.asBinder() : null);
        service.requestLocationUpdatesInternal(updateRequest);
    }

    public final void removeListenerUpdates(j.a<d_2> listenerKey, FusedLocationCallback
            callback) throws RemoteException {
        serviceProvider.checkConnected();
        com.google.android.gms.common.internal.u.catch_(listenerKey, "Invalid null listener key");
        synchronized (locationCallbacks) {
            // Removing under the lock lets only one caller obtain and unregister a given holder. A
            // key with no holder sends nothing to the service.
            LocationCallbackHolder holder = locationCallbacks.remove(listenerKey);
            if (holder != null) {
                // Unregister runs before the service call, so the holder is already unregistered
                // even if that call throws.
                holder.unregister();
                serviceProvider.getService().requestLocationUpdatesInternal(
                        LocationUpdateRequest.ofListener(holder, callback));
            }
        }
    }

    public final void removeIntentUpdates(PendingIntent pendingIntent,
                                          FusedLocationCallback callback) throws RemoteException {
        serviceProvider.checkConnected();
        LocationService service = serviceProvider.getService();
        // A removal (operation 2) carries no request and no listener binder; the PendingIntent
        // alone identifies which updates to stop.
        LocationUpdateRequest updateRequest =
                new LocationUpdateRequest(2/*remove*/, null, null, pendingIntent, null,
                        callback != null ? callback.asBinder() : null);
        service.requestLocationUpdatesInternal(updateRequest);
    }

    public final void requestIntentUpdates(LocationRequest request,
                                           PendingIntent pendingIntent,
                                           FusedLocationCallback callback) throws RemoteException {
        serviceProvider.checkConnected();
        LocationService service = serviceProvider.getService();
        // fromRequest fills defaults: no clients, no tag or module id, and all flags false.
        LocationRequestInternal internalRequest = LocationRequestInternal.fromRequest(request);
        LocationUpdateRequest updateRequest = new LocationUpdateRequest(1/*add*/, internalRequest, null, pendingIntent, null, callback != null ? callback.asBinder() : null);
        service.requestLocationUpdatesInternal(updateRequest);
    }

    public final void setMockMode(boolean enabled) throws RemoteException {
        serviceProvider.checkConnected();
        serviceProvider.getService().setMockMode(enabled);
        // The flag is set only after the service call returns, so a RemoteException leaves it
        // unchanged and resetMockMode still acts on the last successful state.
        this.mockModeEnabled = enabled;
    }
}
