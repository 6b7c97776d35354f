/*
 * A Kotlin no-argument function that calls frmCardSetupAdd.onBackButton on every invoke and
 * returns null as its result.
 */
package lime.taxi.key.lib.ngui;

import kotlin.jvm.functions.Function0;

public final class CardSetupBackAction implements Function0 {
   public final frmCardSetupAdd activity;

   public CardSetupBackAction(frmCardSetupAdd activity) {
      this.activity = activity;
   }

   @Override
   public final Object invoke() {
      activity.onBackButton();
      return null;
   }
}
