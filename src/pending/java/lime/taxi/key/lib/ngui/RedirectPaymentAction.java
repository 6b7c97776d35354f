/*
 * A Kotlin no-argument function that calls frmRedirect.onPaymentWrapper on every invoke and
 * returns null as its result.
 */
package lime.taxi.key.lib.ngui;

import kotlin.jvm.functions.Function0;

public final class RedirectPaymentAction implements Function0 {
   public final frmRedirect activity;

   public RedirectPaymentAction(frmRedirect activity) {
      this.activity = activity;
   }

   @Override
   public final Object invoke() {
      activity.onPaymentWrapper();
      return null;
   }
}
