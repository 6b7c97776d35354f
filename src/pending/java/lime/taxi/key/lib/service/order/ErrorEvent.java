package lime.taxi.key.lib.service.order;

/**
 * Data-less event that passes null to the FragmentState constructor.
 */
public final class ErrorEvent extends FragmentState {
   public ErrorEvent() {
      super(null);
   }
}
