/*
 * Final OrderStateA event holding one message fixed at construction. Nothing checks the message,
 * so getMessage returns null if the event was built with null.
 */
package lime.taxi.key.lib.service.order.state;

public final class NetworkErrorEvent extends OrderStateA {
    private final String message;
    public NetworkErrorEvent(String message) {
        this.message = message;
    }
    public String getMessage() {
        return message;
    }
}
