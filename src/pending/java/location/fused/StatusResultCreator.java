/*
 * Reads a StatusResult back from a parcel. Field 1 is the Status, read with Status.CREATOR, and
 * any other id goes to b_2.throw_.
 */
package location.fused;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.z.b_2;

public final class StatusResultCreator implements Parcelable.Creator<StatusResult> {

    @Override
    public final StatusResult createFromParcel(Parcel in) {
        int size = b_2.while_(in);
        // If field 1 never appears, the result wraps a null Status, which StatusResultCallback
        // then passes on as null.
        Status status = null;

        while (in.dataPosition() < size) {
            int header = b_2.catch_(in);
            switch (b_2.goto_(header)) {
                case 1:
                    status = b_2.if__2(in, header, Status.CREATOR);
                    break;

                default:
                    b_2.throw_(in, header);
                    break;
            }
        }

        b_2.else_(in, size);
        return new StatusResult(status);
    }

    @Override
    public final StatusResult[] newArray(int size) {
        return new StatusResult[size];
    }
}
