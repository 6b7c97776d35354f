/*
 * Final event subclass of OrderStateG that adds no fields or methods.
 */
package lime.taxi.key.lib.service.order.state;

public final class DismissedEvent extends OrderStateG {
}
