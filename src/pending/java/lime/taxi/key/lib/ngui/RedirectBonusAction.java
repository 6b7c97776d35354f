/*
 * A Kotlin no-argument function that calls frmRedirect.onBonusClicked on every invoke and returns
 * null as its result.
 */
package lime.taxi.key.lib.ngui;

import kotlin.jvm.functions.Function0;

public final class RedirectBonusAction implements Function0 {
   public final frmRedirect activity;

   public RedirectBonusAction(frmRedirect activity) {
      this.activity = activity;
   }

   @Override
   public final Object invoke() {
      activity.onBonusClicked();
      return null;
   }
}
