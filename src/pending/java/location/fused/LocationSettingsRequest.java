/*
 * Parcelable settings request holding a w value, a list of d_2 entries and an optional tag. It is
 * written with field ids 1 to 3 and read back by LocationSettingsRequestCreator, which falls back
 * to the shared defaults below when a field is missing. equals compares all three fields.
 */
package location.fused;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.d_2;
import com.google.android.gms.common.internal.s;
import com.google.android.gms.common.internal.z.a;
import com.google.android.gms.common.internal.z.c_2;
import com.google.android.gms.location.w;

import java.util.Collections;
import java.util.List;

public final class LocationSettingsRequest extends a {
    /**
     * These are shared defaults for the creator. emptyList comes from Collections.emptyList and is
     * immutable, so a request read without field 2 holds a list that cannot be modified.
     */
    static final List<d_2> emptyList = Collections.emptyList();
    static final w defaultSettings = new w();

    public static final Parcelable.Creator<LocationSettingsRequest> CREATOR
            = new LocationSettingsRequestCreator();

    private w settingsRequest;
    private List<d_2> clients;
    private String tag;

    LocationSettingsRequest(w settingsRequest, List<d_2> clients, String tag) {
        this.settingsRequest = settingsRequest;
        this.clients = clients;
        this.tag = tag;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof LocationSettingsRequest)) {
            return false;
        } else {
            LocationSettingsRequest that = (LocationSettingsRequest) obj;
            return s.do__2(this.settingsRequest, that.settingsRequest) && s.do__2(this.clients, that.clients) && s
                    .do__2(this.tag, that.tag);
        }
    }

    @Override
    public final int hashCode() {
        // Only settingsRequest is hashed, so requests that differ only in clients or tag get the
        // same hash code.
        return this.settingsRequest.hashCode();
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        int size = c_2.do__2(out);
        c_2.this_(out, 1, this.settingsRequest, flags, false);
        c_2.const_(out, 2, this.clients, false);
        c_2.break_(out, 3, this.tag, false);
        c_2.if__2(out, size);
    }
}
