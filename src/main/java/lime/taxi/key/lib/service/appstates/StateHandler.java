/*
 * Combines state events and order flow operations in one interface.
 */
package lime.taxi.key.lib.service.appstates;

import lime.taxi.key.lib.service.order.OrderFlow;

public interface StateHandler extends StateEvent, OrderFlow {
}
