/*
 * FragmentState subtype signalling idleness, built with a no-argument constructor.
 */
package lime.taxi.key.lib.service.order;

/**
 * Data-less event.
 */
public final class IdleEvent extends FragmentState {
   public IdleEvent() {
   }
}
