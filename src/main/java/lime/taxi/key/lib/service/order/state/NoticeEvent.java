/*
 * Final OrderStateG event holding one message fixed at construction. Nothing checks the message,
 * so getMessage returns null if the event was built with null.
 */
package lime.taxi.key.lib.service.order.state;

public final class NoticeEvent extends OrderStateG {
    private final String message;
    public NoticeEvent(String message) {
        this.message = message;
    }
    public String getMessage() {
        return message;
    }
}
