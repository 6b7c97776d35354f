/*
 * A Kotlin no-argument function that calls frmCardSetupAdd.onSubmitButton on every invoke and
 * returns null as its result.
 */
package lime.taxi.key.lib.ngui;

import kotlin.jvm.functions.Function0;

public final class CardSetupSubmitAction implements Function0 {
   public final frmCardSetupAdd activity;

   public CardSetupSubmitAction(frmCardSetupAdd activity) {
      this.activity = activity;
   }

   @Override
   public final Object invoke() {
      activity.onSubmitButton();
      return null;
   }
}
