/*
 * A Kotlin no-argument function that calls frmInputPromoCode.onCancelClick each time it is invoked
 * and returns null as its result.
 */
package lime.taxi.key.lib.ngui;

import kotlin.jvm.functions.Function0;

public final class InputPromoCodeCancelAction implements Function0 {
   public final frmInputPromoCode activity;

   public InputPromoCodeCancelAction(frmInputPromoCode activity) {
      this.activity = activity;
   }

   @Override
   public final Object invoke() {
      activity.onCancelClick();
      return null;
   }
}
