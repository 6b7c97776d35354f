/*
 * Registers itself as the local interface for a given descriptor and routes incoming Binder
 * transactions. Codes above the user range go to the Binder superclass. All other codes must pass
 * an interface-descriptor check and are then handed to dispatchTransaction.
 */
package location.fused;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteInterfaceStub extends Binder implements IInterface{

    /**
     * Attaching under the descriptor lets queryLocalInterface in the same process return this
     * object, and it supplies the name that getInterfaceDescriptor reports to enforceInterface.
     */
    protected RemoteInterfaceStub(String descriptor) {
        this.attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        throw null;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean handled;
        // Codes above the user transaction range go to the framework; others need the interface check.
        if (code > 16777215) {
            handled = super.onTransact(code, data, reply, flags);
        } else {
            data.enforceInterface(this.getInterfaceDescriptor());
            handled = false;
        }

        return handled ? true : this.dispatchTransaction(code, data, reply, flags);
    }
}
