/*
 * A Kotlin no-argument function that calls frmRedirect.onTariffsClicked on every invoke and
 * returns null as its result.
 */
package lime.taxi.key.lib.ngui;

import kotlin.jvm.functions.Function0;

public final class RedirectTariffsAction implements Function0 {
   public final frmRedirect activity;

   public RedirectTariffsAction(frmRedirect activity) {
      this.activity = activity;
   }

   @Override
   public final Object invoke() {
      activity.onTariffsClicked();
      return null;
   }
}
