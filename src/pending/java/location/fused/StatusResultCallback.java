/*
 * Bridges a remote status report to an operation: each StatusResult received through
 * onStatusResult is unwrapped, and its Status is passed to the stored callback's do__2.
 */
package location.fused;

import com.google.android.gms.common.api.Status;

final class StatusResultCallback extends FusedLocationCallbackStub {

    private final com.google.android.gms.common.api.internal.e_2<Status> statusCallback;

    public StatusResultCallback(com.google.android.gms.common.api.internal.e_2<Status> updateCallback) {
        this.statusCallback = updateCallback;
    }

    @Override
    public final void onStatusResult(StatusResult result) {
        this.statusCallback.do__2(result.if__2());
    }
}
