package lime.taxi.key.lib.ngui;

import kotlin.jvm.functions.Function0;

/**
 * Kotlin Function0 adapter that forwards the call to exitDialogAction and returns null.
 */
public final class PrefsExitDialogAction implements Function0 {
   public final frmPrefs activity;

   public PrefsExitDialogAction(frmPrefs activity) {
      this.activity = activity;
   }

   @Override
   public final Object invoke() {
      activity.exitDialogAction();
      return null;
   }
}
