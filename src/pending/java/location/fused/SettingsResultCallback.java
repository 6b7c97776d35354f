/*
 * Relays one settings result to the callback it wraps and then drops its reference to that
 * callback.
 */
package location.fused;

final class SettingsResultCallback extends SettingsCallbackStub {
    private com.google.android.gms.common.api.internal.e_2<com.google.android.gms.location.h> callback;

    public SettingsResultCallback(com.google.android.gms.common.api.internal.e_2<com.google.android.gms.location.h> callback) {
        com.google.android.gms.common.internal.u.if__2(callback != null, "listener can't be null.");
        this.callback = callback;
    }

    @Override
    public final void onSettingsResult(com.google.android.gms.location.h status) {
        this.callback.do__2(status);
        // Clearing the field lets the callback be collected. Any later onSettingsResult call would
        // throw NullPointerException.
        this.callback = null;
    }
}
