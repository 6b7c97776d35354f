/*
 * Used as the exit dialog's second button in frmUserInfo; invoking it calls onDistrictTap, which
 * applies the current district info, and returns null.
 */
package lime.taxi.key.lib.ngui;

import kotlin.jvm.functions.Function0;

public final class UserInfoExitConfirmAction implements Function0 {
   public final frmUserInfo activity;

   public UserInfoExitConfirmAction(frmUserInfo activity) {
      this.activity = activity;
   }

   @Override
   public final Object invoke() {
      activity.onDistrictTap();
      return null;
   }
}
