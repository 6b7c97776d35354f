/*
 * Receiving side of the fused location callback. Incoming transaction code 1 carries a
 * StatusResult, which is read from the parcel and handed to the subclass's onStatusResult.
 */
package location.fused;

import android.os.Parcel;

public abstract class FusedLocationCallbackStub extends RemoteInterfaceStub implements FusedLocationCallback {

    public FusedLocationCallbackStub() {
        super("com.google.android.gms.location.internal.IFusedLocationProviderCallback");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel in, Parcel out, int flags) {
        boolean dispatched = true;
        switch (code) {
            case 1:
                this.onStatusResult(ParcelUtil.readParcelable(in, StatusResult.CREATOR));
                break;

            default:
                // Any other code returns false to report that it was not dispatched here.
                dispatched = false;
                break;
        }

        return dispatched;
    }
}
