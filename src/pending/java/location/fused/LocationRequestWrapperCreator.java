/*
 * Rebuilds a LocationRequestWrapper from a parcel. It reads tagged fields until the data position
 * reaches the end value returned by b_2.while_, then calls the constructor, which converts the two
 * binders into callbacks.
 */
package location.fused;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.z.b_2;

public final class LocationRequestWrapperCreator implements Parcelable.Creator<LocationRequestWrapper> {

    @Override
    public final LocationRequestWrapper createFromParcel(Parcel in) {
        int size = b_2.while_(in);
        // version defaults to 1 when field 1 is absent, and the other fields default to null.
        int version = 1;
        LocationSettingsRequest settingsRequest = null;
        IBinder settingsCallback = null;
        IBinder fusedCallback = null;

        while (in.dataPosition() < size) {
            int header = b_2.catch_(in);
            // Fields are matched by id rather than by position, so the writer may emit them in any
            // order.
            switch (b_2.goto_(header)) {
                case 1:
                    version = b_2.const_(in, header);
                    break;
                case 2:
                    settingsRequest = b_2.if__2(in, header, LocationSettingsRequest.CREATOR);
                    break;
                case 3:
                    settingsCallback = b_2.class_(in, header);
                    break;
                case 4:
                    fusedCallback = b_2.class_(in, header);
                    break;
                default:
                    b_2.throw_(in, header);
            }
        }

        b_2.else_(in, size);
        return new LocationRequestWrapper(version, settingsRequest, settingsCallback, fusedCallback);
    }

    @Override
    public final LocationRequestWrapper[] newArray(int size) {
        return new LocationRequestWrapper[size];
    }
}
