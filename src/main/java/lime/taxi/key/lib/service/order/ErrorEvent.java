/*
 * FragmentState subtype signalling an error, built with a no-argument constructor.
 */
package lime.taxi.key.lib.service.order;

/**
 * Data-less event.
 */
public final class ErrorEvent extends FragmentState {
   public ErrorEvent() {
   }
}
