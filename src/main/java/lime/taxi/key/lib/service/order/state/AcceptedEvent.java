/*
 * Final event subclass of OrderStateC that adds no fields or methods.
 */
package lime.taxi.key.lib.service.order.state;

public final class AcceptedEvent extends OrderStateC {
}
