/*
 * Holds one LocationResult. When do__2 receives a listener, it casts the listener to d_2 and
 * passes the result to that listener's if__2. LocationCallbackHolder builds one of these for each
 * incoming result.
 */
package location.fused;

import com.google.android.gms.common.api.internal.j;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.d_2;

final class LocationResultNotifier implements j.b_2 {

    private final LocationResult result;

    LocationResultNotifier(LocationCallbackHolder locationCallbackHolder, LocationResult locationResult) {
        this.result = locationResult;
    }

    @Override
    public final void do__2(Object obj) {
        ((d_2) obj).if__2(this.result);
    }

    @Override
    public final void if__2() {
    }
}
