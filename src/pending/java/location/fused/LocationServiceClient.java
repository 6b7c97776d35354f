/*
 * Connection client for the location manager service. It supplies the service descriptor, the
 * start action and a bundle carrying the client name. class_ converts the connected binder into a
 * LocationService, and callers reach that service through a ServiceHolderImpl.
 */
package location.fused;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

public class LocationServiceClient extends com.google.android.gms.common.internal.i {

    private final String clientName;
    protected final ServiceHolder<LocationService> serviceHolder;

    public LocationServiceClient(Context context, Looper looper, com.google.android.gms.common.api.f_2.b_2 connectListener,
            com.google.android.gms.common.api.f_2.c_2 connectFailedListener, String clientName,
            com.google.android.gms.common.internal.e_2 clientSettings) {
        super(context, looper, 23, clientSettings, connectListener, connectFailedListener);
        this.serviceHolder = new ServiceHolderImpl(this);
        this.clientName = clientName;
    }

    @Override
    protected String case_() {
        return "com.google.android.gms.location.internal.IGoogleLocationManagerService";
    }

    @Override
    protected IInterface class_(IBinder binder) {
        // A null binder yields null rather than a proxy.
        if (binder == null) return null;

        // This descriptor matches the one case_ returns. When the service lives in this process,
        // the local LocationService is returned; otherwise calls go through a
        // LocationServiceProxy.
        IInterface iface = binder.queryLocalInterface("com.google.android.gms.location.internal.IGoogleLocationManagerService");

        if (iface instanceof LocationService) {
            return (LocationService) iface;
        } else {
            return new LocationServiceProxy(binder);
        }
    }

    @Override
    protected String switch_() {
        return "com.google.android.location.internal.GoogleLocationManagerService.START";
    }

    @Override
    public int super_() {
        return 11925000;
    }

    @Override
    protected Bundle continue_() {
        Bundle bundle = new Bundle();
        // clientName may be null; Bundle still stores it under client_name.
        bundle.putString("client_name", this.clientName);
        return bundle;
    }
}
