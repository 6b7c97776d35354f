/*
 * A Kotlin no-argument function that calls frmRedirect.onFavoritesWrapper on every invoke and
 * returns null as its result.
 */
package lime.taxi.key.lib.ngui;

import kotlin.jvm.functions.Function0;

public final class RedirectFavoritesAction implements Function0 {
   public final frmRedirect activity;

   public RedirectFavoritesAction(frmRedirect activity) {
      this.activity = activity;
   }

   @Override
   public final Object invoke() {
      activity.onFavoritesWrapper();
      return null;
   }
}
