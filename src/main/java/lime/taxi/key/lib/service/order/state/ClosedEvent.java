/*
 * Final event subclass of OrderStateE that adds no fields or methods.
 */
package lime.taxi.key.lib.service.order.state;

public final class ClosedEvent extends OrderStateE {
}
