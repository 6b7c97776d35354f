/*
 * Callback reporting a pin together with whether it was judged valid.
 */
package lime.taxi.key.lib.service.appstates;

public interface PinResultCallback {
    void onResult(String pin, Boolean valid);
}
