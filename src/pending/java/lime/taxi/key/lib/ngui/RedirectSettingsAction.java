/*
 * A Kotlin no-argument function that calls frmRedirect.onSettingsWrapper on every invoke and
 * returns null as its result.
 */
package lime.taxi.key.lib.ngui;

import kotlin.jvm.functions.Function0;

public final class RedirectSettingsAction implements Function0 {
   public final frmRedirect activity;

   public RedirectSettingsAction(frmRedirect activity) {
      this.activity = activity;
   }

   @Override
   public final Object invoke() {
      activity.onSettingsWrapper();
      return null;
   }
}
