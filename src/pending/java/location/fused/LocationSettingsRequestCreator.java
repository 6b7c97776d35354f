/*
 * Reads a LocationSettingsRequest back from a parcel. The field ids match those written by its
 * writeToParcel: 1 is the settings value, 2 is the list and 3 is the tag.
 */
package location.fused;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.d_2;
import com.google.android.gms.common.internal.z.b_2;
import com.google.android.gms.location.w;

import java.util.List;

public final class LocationSettingsRequestCreator implements Parcelable.Creator<LocationSettingsRequest> {

    @Override
    public final LocationSettingsRequest createFromParcel(Parcel in) {
        int size = b_2.while_(in);
        // Missing fields fall back to the shared static instances, so every request parsed without
        // field 1 or field 2 refers to the same objects.
        w settingsRequest = LocationSettingsRequest.defaultSettings;
        List<d_2> clients = LocationSettingsRequest.emptyList;
        String tag = null;

        while(in.dataPosition() < size) {
            int header = b_2.catch_(in);
            // Fields are matched by id, so their order in the parcel does not matter.
            switch (b_2.goto_(header)) {
                case 1:
                    settingsRequest = b_2.if__2(in, header, w.CREATOR);
                    break;
                case 2:
                    clients = b_2.case_(in, header, d_2.CREATOR);
                    break;
                case 3:
                    tag = b_2.for_(in, header);
                    break;
                default:
                    b_2.throw_(in, header);
            }
        }

        b_2.else_(in, size);
        return new LocationSettingsRequest(settingsRequest, clients, tag);
    }

    @Override
    public final LocationSettingsRequest[] newArray(int size) {
        return new LocationSettingsRequest[size];
    }
}
