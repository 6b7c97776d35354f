package lime.taxi.key.lib.ngui;

import kotlin.jvm.functions.Function0;

/**
 * Kotlin Function0 adapter that forwards the call to reportDistrictAction and returns null.
 */
public final class PrefsCheckDistrictAction implements Function0 {
   public final frmPrefs activity;

   public PrefsCheckDistrictAction(frmPrefs activity) {
      this.activity = activity;
   }

   @Override
   public final Object invoke() {
      activity.reportDistrictAction();
      return null;
   }
}
