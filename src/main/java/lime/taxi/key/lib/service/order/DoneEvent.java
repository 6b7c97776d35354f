/*
 * FragmentState subtype signalling completion, built with a no-argument constructor.
 */
package lime.taxi.key.lib.service.order;

/**
 * Data-less event.
 */
public final class DoneEvent extends FragmentState {
   public DoneEvent() {
   }
}
