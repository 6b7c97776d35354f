package lime.taxi.key.lib.ngui;

import kotlin.jvm.functions.Function0;

/**
 * Kotlin Function0 adapter that forwards the call to loadDistrictsAction and returns null.
 */
public final class PrefsLoadDistrictsAction implements Function0 {
   public final frmPrefs activity;

   public PrefsLoadDistrictsAction(frmPrefs activity) {
      this.activity = activity;
   }

   @Override
   public final Object invoke() {
      activity.loadDistrictsAction();
      return null;
   }
}
