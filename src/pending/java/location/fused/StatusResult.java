/*
 * Parcelable wrapper around a single Status, which if__2 returns and writeToParcel writes as field
 * 1. StatusResultCreator reads it back, and StatusResultCallback unwraps it for the waiting
 * operation.
 */
package location.fused;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.m;
import com.google.android.gms.common.internal.z.a;
import com.google.android.gms.common.internal.z.c_2;

public final class StatusResult extends a implements m {

    private static final StatusResult defaultResult = new StatusResult(Status.new_);
    public static final Parcelable.Creator<StatusResult> CREATOR
            = new StatusResultCreator();
    /**
     * This may be null when StatusResultCreator finds no field 1.
     */
    private final Status status;

    public StatusResult(Status status) {
        this.status = status;
    }

    @Override
    public final Status if__2() {
        return this.status;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        int size = c_2.do__2(out);
        c_2.this_(out, 1, this.if__2(), flags, false);
        c_2.if__2(out, size);
    }
}
