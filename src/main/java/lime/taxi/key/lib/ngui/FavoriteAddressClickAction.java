/*
 * Adapts frmFavoriteAddress.onAddressClick to a Kotlin two-argument function; invoke casts its
 * arguments to Address and View, so other types throw ClassCastException, and returns null.
 */
package lime.taxi.key.lib.ngui;

import android.view.View;

import kotlin.jvm.functions.Function2;

import lime.taxi.key.lib.ngui.address.Address;

public final class FavoriteAddressClickAction implements Function2 {
   public final frmFavoriteAddress activity;

   public FavoriteAddressClickAction(frmFavoriteAddress activity) {
      this.activity = activity;
   }

   @Override
   public final Object invoke(Object address, Object view) {
      activity.onAddressClick((Address) address, (View) view);
      return null;
   }
}
