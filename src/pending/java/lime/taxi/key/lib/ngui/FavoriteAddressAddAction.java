/*
 * A Kotlin no-argument function that calls frmFavoriteAddress.onAddClickBridge each time it is
 * invoked and returns null as its result.
 */
package lime.taxi.key.lib.ngui;

import kotlin.jvm.functions.Function0;

public final class FavoriteAddressAddAction implements Function0 {
   public final frmFavoriteAddress activity;

   public FavoriteAddressAddAction(frmFavoriteAddress activity) {
      this.activity = activity;
   }

   @Override
   public final Object invoke() {
      activity.onAddClickBridge();
      return null;
   }
}
