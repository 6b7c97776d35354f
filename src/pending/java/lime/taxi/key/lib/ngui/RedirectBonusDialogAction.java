/*
 * A Kotlin no-argument function that calls frmRedirect.onBonusDialogWrapper each time it is
 * invoked and returns null as its result.
 */
package lime.taxi.key.lib.ngui;

import kotlin.jvm.functions.Function0;

public final class RedirectBonusDialogAction implements Function0 {
   public final frmRedirect activity;

   public RedirectBonusDialogAction(frmRedirect activity) {
      this.activity = activity;
   }

   @Override
   public final Object invoke() {
      activity.onBonusDialogWrapper();
      return null;
   }
}
