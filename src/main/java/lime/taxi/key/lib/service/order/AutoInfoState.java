/*
 * Fragment state holding an AutoInfo reference that is set once by the constructor and never
 * reassigned.
 */
package lime.taxi.key.lib.service.order;

import lime.taxi.taxiclient.webAPIv2.AutoInfo;

public final class AutoInfoState extends FragmentState {
   private final AutoInfo autoInfo;

   public AutoInfoState(AutoInfo autoInfo) {
      this.autoInfo = autoInfo;
   }

   public final AutoInfo getAutoInfo() {
      return this.autoInfo;
   }
}
