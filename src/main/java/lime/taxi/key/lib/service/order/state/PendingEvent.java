/*
 * Final event subclass of OrderStateB that adds no fields or methods.
 */
package lime.taxi.key.lib.service.order.state;

public final class PendingEvent extends OrderStateB {
}
