/*
 * Final event subclass of OrderStateD that adds no fields or methods.
 */
package lime.taxi.key.lib.service.order.state;

public final class StartedEvent extends OrderStateD {
}
