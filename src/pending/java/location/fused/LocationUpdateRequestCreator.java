/*
 * Rebuilds a LocationUpdateRequest from a parcel. It reads fields 1 to 6, in whatever order they
 * appear, until the end value from b_2.while_, then passes them to the constructor, which converts
 * the three callback binders into interfaces.
 */
package location.fused;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.z.b_2;

public final class LocationUpdateRequestCreator implements Parcelable.Creator<LocationUpdateRequest> {

    @Override
    public final LocationUpdateRequest createFromParcel(Parcel in) {
        int size = b_2.while_(in);
        // requestMode defaults to 1 if field 1 is absent. writeToParcel always writes that field,
        // so the default applies only to parcels from other writers.
        int requestMode = 1;
        LocationRequestInternal locationRequest = null;
        IBinder locationCallback = null;
        PendingIntent pendingIntent = null;
        IBinder listenerCallback = null;
        IBinder fusedCallback = null;

        while (in.dataPosition() < size) {
            int header = b_2.catch_(in);

            switch (b_2.goto_(header)) {
                case 1:
                    requestMode = b_2.const_(in, header);
                    break;

                case 2:
                    // Fields 2 and 4 are parcelables read with their own CREATORs, while fields 3,
                    // 5 and 6 are raw binders.
                    locationRequest = b_2.if__2(in, header, LocationRequestInternal.CREATOR);
                    break;

                case 3:
                    locationCallback = b_2.class_(in, header);
                    break;

                case 4:
                    pendingIntent = b_2.if__2(in, header, PendingIntent.CREATOR);
                    break;

                case 5:
                    listenerCallback = b_2.class_(in, header);
                    break;

                case 6:
                    fusedCallback = b_2.class_(in, header);
                    break;

                default:
                    b_2.throw_(in, header);
                    break;
            }
        }

        b_2.else_(in, size);
        return new LocationUpdateRequest(requestMode, locationRequest, locationCallback, pendingIntent, listenerCallback, fusedCallback);
    }

    @Override
    public final LocationUpdateRequest[] newArray(int size) {
        return new LocationUpdateRequest[size];
    }
}
