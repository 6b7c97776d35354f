/*
 * Final event subclass of OrderStateX that adds no fields or methods.
 */
package lime.taxi.key.lib.service.order.state;

public final class IdleEvent extends OrderStateX {
}
