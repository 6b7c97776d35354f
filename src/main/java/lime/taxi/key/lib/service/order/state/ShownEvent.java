/*
 * Final event subclass of OrderStateH that adds no fields or methods.
 */
package lime.taxi.key.lib.service.order.state;

public final class ShownEvent extends OrderStateH {
}
