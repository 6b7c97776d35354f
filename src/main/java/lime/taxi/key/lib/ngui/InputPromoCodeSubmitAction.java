/*
 * A Kotlin no-argument function that calls frmInputPromoCode.onSubmitClick each time it is invoked
 * and returns null as its result.
 */
package lime.taxi.key.lib.ngui;

import kotlin.jvm.functions.Function0;

public final class InputPromoCodeSubmitAction implements Function0 {
   public final frmInputPromoCode activity;

   public InputPromoCodeSubmitAction(frmInputPromoCode activity) {
      this.activity = activity;
   }

   @Override
   public final Object invoke() {
      activity.onSubmitClick();
      return null;
   }
}
