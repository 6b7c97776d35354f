/*
 * Final event subclass of OrderStateI that adds no fields or methods.
 */
package lime.taxi.key.lib.service.order.state;

public final class RetryingEvent extends OrderStateI {
}
