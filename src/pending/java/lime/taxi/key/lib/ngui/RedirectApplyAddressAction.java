/*
 * A Kotlin no-argument function that calls frmRedirect.onApplyAddressAction each time it is
 * invoked and returns null as its result.
 */
package lime.taxi.key.lib.ngui;

import kotlin.jvm.functions.Function0;

public final class RedirectApplyAddressAction implements Function0 {
   public final frmRedirect activity;

   public RedirectApplyAddressAction(frmRedirect activity) {
      this.activity = activity;
   }

   @Override
   public final Object invoke() {
      activity.onApplyAddressAction();
      return null;
   }
}
