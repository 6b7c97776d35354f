/*
 * Base for Binder client proxies. A subclass builds a request with createRequestParcel, appends
 * its arguments and sends it with transact, which blocks until the reply arrives and rethrows any
 * exception the remote side wrote into that reply.
 */
package location.fused;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteProxy implements IInterface {

    private final IBinder remote;
    private final String descriptor;

    protected RemoteProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    protected final void transact(int opcode, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.remote.transact(opcode, data, reply, 0);
            reply.readException();
        } finally {
            // Both parcels are recycled even when the call fails, so a request parcel must not be
            // used again after transact returns.
            data.recycle();
            reply.recycle();
        }
    }

    protected final Parcel createRequestParcel() {
        Parcel request = Parcel.obtain();
        request.writeInterfaceToken(this.descriptor);
        return request;
    }
}
