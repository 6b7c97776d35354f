/*
 * Final OrderStateZ event holding one message fixed at construction. Nothing checks the message,
 * so getMessage returns null if the event was built with null.
 */
package lime.taxi.key.lib.service.order.state;

public final class ErrorMessageEvent extends OrderStateZ {
    private final String message;
    public ErrorMessageEvent(String message) {
        this.message = message;
    }
    public String getMessage() {
        return message;
    }
}
