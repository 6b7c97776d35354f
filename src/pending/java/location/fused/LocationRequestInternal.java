/*
 * A Parcelable wrapper around a LocationRequest plus per-request options: a client list, a tag, a
 * module id and three flags. It is written with field ids 1 and 5 through 10, and
 * LocationRequestInternalCreator reads the same ids back, so the two must change together. equals
 * compares every field, while hashCode uses only the wrapped request, so equal objects still get
 * equal hashes.
 */
package location.fused;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.d_2;
import com.google.android.gms.common.internal.s;
import com.google.android.gms.common.internal.z.a;
import com.google.android.gms.common.internal.z.c_2;
import com.google.android.gms.location.LocationRequest;

import java.util.Collections;
import java.util.List;

public final class LocationRequestInternal extends a {

    /**
     * Shared empty list used as the default clients by fromRequest and by the creator when field 5
     * is absent. Collections.emptyList throws on add, so clients must not be modified in place.
     */
    static final List<d_2> EMPTY_CLIENTS = Collections.emptyList();

    public static final Parcelable.Creator<LocationRequestInternal> CREATOR =
            new LocationRequestInternalCreator();

    private LocationRequest request;

    private String tag;

    private boolean hideAppOps;

    private String moduleId;

    private boolean forceCoarseLocation;

    private boolean exemptFromBackgroundThrottle;

    private List<d_2> clients;
    private boolean enabled = true;

    LocationRequestInternal(LocationRequest request,
                            List<d_2> clients,
                            String tag,
                            boolean hideAppOps,
                            boolean forceCoarseLocation,
                            boolean exemptFromBackgroundThrottle,
                            String moduleId) {

        this.request = request;
        this.clients = clients;
        this.tag = tag;
        this.hideAppOps = hideAppOps;
        this.forceCoarseLocation = forceCoarseLocation;
        this.exemptFromBackgroundThrottle = exemptFromBackgroundThrottle;
        this.moduleId = moduleId;
    }

    /**
     * Sets every optional field to its default: empty clients, null tag and module id, and all
     * three flags false.
     */
    @Deprecated
    public static LocationRequestInternal fromRequest(LocationRequest request) {
        return new LocationRequestInternal(request, EMPTY_CLIENTS, null, false, false, false, null);
    }

    @Override
    public final boolean equals(Object object) {
        if (!(object instanceof LocationRequestInternal)) {
            return false;
        }
        LocationRequestInternal other = (LocationRequestInternal) object;
        // Two instances are unequal if any one of the request, clients, tag, module id or flags
        // differs.
        return s.do__2(this.request, other.request) &&
                s.do__2(this.clients, other.clients) &&
                s.do__2(this.tag, other.tag) &&
                this.hideAppOps == other.hideAppOps &&
                this.forceCoarseLocation == other.forceCoarseLocation &&
                this.exemptFromBackgroundThrottle == other.exemptFromBackgroundThrottle &&
                s.do__2(this.moduleId, other.moduleId);
    }

    @Override
    public final int hashCode() {
        // This throws NullPointerException when request is null, which the creator produces if
        // field 1 is missing from the parcel.
        return this.request.hashCode();
    }

    @Override
    public final String toString() {
        // For example, a request with tag "t" and no module id yields the request text followed by
        // " tag=t hideAppOps=false clients=[] forceCoarseLocation=false". Tag, moduleId and the
        // exempt flag appear only when set.
        StringBuilder sb = new StringBuilder();
        sb.append(this.request);
        if (this.tag != null) {
            sb.append(" tag=").append(this.tag);
        }
        if (this.moduleId != null) {
            sb.append(" moduleId=").append(this.moduleId);
        }
        sb.append(" hideAppOps=").append(this.hideAppOps);
        sb.append(" clients=").append(this.clients);
        sb.append(" forceCoarseLocation=").append(this.forceCoarseLocation);
        if (this.exemptFromBackgroundThrottle) {
            sb.append(" exemptFromBackgroundThrottle");
        }
        return sb.toString();
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The ids here must match the switch in LocationRequestInternalCreator; ids 2 to 4 are not
        // written. The position returned here goes to the closing c_2 call, so every field write
        // must stay between the two.
        int headerPosition = c_2.do__2(dest);
        c_2.this_(dest, 1, this.request, flags, false);
        c_2.const_(dest, 5, this.clients, false);
        c_2.break_(dest, 6, this.tag, false);
        c_2.for_(dest, 7, this.hideAppOps);
        c_2.for_(dest, 8, this.forceCoarseLocation);
        c_2.for_(dest, 9, this.exemptFromBackgroundThrottle);
        c_2.break_(dest, 10, this.moduleId, false);
        c_2.if__2(dest, headerPosition);
    }
}
