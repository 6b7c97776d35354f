/*
 * A Kotlin no-argument function that calls frmRedirect.onHistoryClickedWrapper on every invoke and
 * returns null as its result.
 */
package lime.taxi.key.lib.ngui;

import kotlin.jvm.functions.Function0;

public final class RedirectHistoryAction implements Function0 {
   public final frmRedirect activity;

   public RedirectHistoryAction(frmRedirect activity) {
      this.activity = activity;
   }

   @Override
   public final Object invoke() {
      activity.onHistoryClickedWrapper();
      return null;
   }
}
