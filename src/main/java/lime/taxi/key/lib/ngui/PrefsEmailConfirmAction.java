package lime.taxi.key.lib.ngui;

import kotlin.jvm.functions.Function0;

/**
 * Kotlin Function0 adapter that forwards the call to emailConfirmAction and returns null.
 */
public final class PrefsEmailConfirmAction implements Function0 {
   public final frmPrefs activity;

   public PrefsEmailConfirmAction(frmPrefs activity) {
      this.activity = activity;
   }

   @Override
   public final Object invoke() {
      activity.emailConfirmAction();
      return null;
   }
}
