/*
 * Final event subclass of OrderStateY that adds no fields or methods.
 */
package lime.taxi.key.lib.service.order.state;

public final class SuccessEvent extends OrderStateY {
}
