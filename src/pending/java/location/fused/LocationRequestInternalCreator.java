/*
 * Rebuilds a LocationRequestInternal from a Parcel. It reads field headers until the record end,
 * switches on each field id, and keeps defaults for any field that is not present.
 */
package location.fused;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.d_2;
import com.google.android.gms.common.internal.z.b_2;
import com.google.android.gms.location.LocationRequest;

import java.util.List;

public final class LocationRequestInternalCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        boolean exemptFromBackgroundThrottle = false;
        boolean hideAppOps = false;
        boolean forceCoarseLocation = false;
        // These defaults match fromRequest: empty clients, null strings and false flags. The
        // request itself stays null if field 1 never appears.
        List list = LocationRequestInternal.EMPTY_CLIENTS;
        LocationRequest locationRequest = null;
        String moduleId = null;
        // tag starts as null by copying moduleId, which is still null at this point.
        String tag = moduleId;
        int end = b_2.while_(parcel);
        while (parcel.dataPosition() < end) {
            int header = b_2.catch_(parcel);
            // The ids mirror writeToParcel: 1 is the request, 5 the clients, 6 the tag, 7 to 9 the
            // flags and 10 the module id. A repeated id overwrites the earlier value.
            switch (b_2.goto_(header)) {
                case 1:
                    locationRequest = b_2.if__2(parcel, header, LocationRequest.CREATOR);
                    break;
                case 5:
                    list = b_2.case_(parcel, header, d_2.CREATOR);
                    break;
                case 6:
                    tag = b_2.for_(parcel, header);
                    break;
                case 7:
                    hideAppOps = b_2.this_(parcel, header);
                    break;
                case 8:
                    forceCoarseLocation = b_2.this_(parcel, header);
                    break;
                case 9:
                    exemptFromBackgroundThrottle = b_2.this_(parcel, header);
                    break;
                case 10:
                    moduleId = b_2.for_(parcel, header);
                    break;
                default:
                    b_2.throw_(parcel, header);
                    break;
            }
        }
        // Gets the same end offset that was computed before the loop.
        b_2.else_(parcel, end);
        return new LocationRequestInternal(locationRequest, list, tag, hideAppOps, forceCoarseLocation, exemptFromBackgroundThrottle, moduleId);
    }

    @Override
    public final Object[] newArray(int i) {
        // Array factory required by Parcelable.Creator; i is the array length.
        return new LocationRequestInternal[i];
    }
}
