package lime.taxi.key.lib.service.order;

/**
 * Transition subtype marking a closed order; it holds no data.
 */
public final class ClosedOrderState extends Transition {
    public ClosedOrderState() {
    }
}
