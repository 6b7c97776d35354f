/*
 * A Kotlin no-argument function that calls frmRedirect.onDrawerSetupAction each time it is invoked
 * and returns null as its result.
 */
package lime.taxi.key.lib.ngui;

import kotlin.jvm.functions.Function0;

public final class RedirectDrawerSetupAction implements Function0 {
   public final frmRedirect activity;

   public RedirectDrawerSetupAction(frmRedirect activity) {
      this.activity = activity;
   }

   @Override
   public final Object invoke() {
      activity.onDrawerSetupAction();
      return null;
   }
}
