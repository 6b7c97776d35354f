/*
 * A Kotlin no-argument function that calls frmRedirect.onPromoCodeWrapper on every invoke and
 * returns null as its result.
 */
package lime.taxi.key.lib.ngui;

import kotlin.jvm.functions.Function0;

public final class RedirectPromoCodeAction implements Function0 {
   public final frmRedirect activity;

   public RedirectPromoCodeAction(frmRedirect activity) {
      this.activity = activity;
   }

   @Override
   public final Object invoke() {
      activity.onPromoCodeWrapper();
      return null;
   }
}
