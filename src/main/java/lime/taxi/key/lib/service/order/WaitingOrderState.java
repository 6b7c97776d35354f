/*
 * Transition subtype marking a waiting order; it carries no data.
 */
package lime.taxi.key.lib.service.order;

public final class WaitingOrderState extends Transition {
   public WaitingOrderState() {
   }
}
