package lime.taxi.key.lib.service.order;

/**
 * Data-less event that passes null to the FragmentState constructor.
 */
public final class IdleEvent extends FragmentState {
   public IdleEvent() {
      super(null);
   }
}
