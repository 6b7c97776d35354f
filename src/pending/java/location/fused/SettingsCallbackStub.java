/*
 * Receiving side of the settings callback, under its own descriptor. Transaction code 1 carries a
 * com.google.android.gms.location.h, which is read from the parcel and passed to onSettingsResult.
 */
package location.fused;

import android.os.Parcel;

public abstract class SettingsCallbackStub extends RemoteInterfaceStub implements SettingsCallback {

    public SettingsCallbackStub() {
        super("com.google.android.gms.location.internal.ISettingsCallbacks");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel in, Parcel out, int flags) {
        boolean dispatched = true;
        switch (code) {
            case 1:
                this.onSettingsResult(ParcelUtil.readParcelable(in, com.google.android.gms.location.h.CREATOR));
                break;
            default:
                // Any other code returns false as not dispatched.
                dispatched = false;
        }

        return dispatched;
    }
}
