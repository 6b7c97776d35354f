/*
 * Final event subclass of OrderStateZ that adds no fields or methods.
 */
package lime.taxi.key.lib.service.order.state;

public final class CancelledEvent extends OrderStateZ {
}
