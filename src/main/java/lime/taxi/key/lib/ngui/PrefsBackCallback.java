package lime.taxi.key.lib.ngui;

import kotlin.jvm.functions.Function0;

/**
 * Kotlin Function0 adapter that leaves frmPrefs through popBackStack and returns null.
 */
public final class PrefsBackCallback implements Function0 {
   public final frmPrefs activity;
   public PrefsBackCallback(frmPrefs activity) {
      this.activity = activity;
   }
   @Override
   public final Object invoke() {
      activity.popBackStack();
      return null;
   }
}
