package lime.taxi.key.lib.service.order;

/**
 * Data-less event that passes null to the FragmentState constructor.
 */
public final class DoneEvent extends FragmentState {
   public DoneEvent() {
      super(null);
   }
}
