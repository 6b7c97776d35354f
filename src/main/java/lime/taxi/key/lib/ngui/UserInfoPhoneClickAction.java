/*
 * Bound to the phone text in frmUserInfo; invoking it calls onExitTap, which opens the exit
 * confirmation dialog, and returns null.
 */
package lime.taxi.key.lib.ngui;

import kotlin.jvm.functions.Function0;

public final class UserInfoPhoneClickAction implements Function0 {
   public final frmUserInfo activity;

   public UserInfoPhoneClickAction(frmUserInfo activity) {
      this.activity = activity;
   }

   @Override
   public final Object invoke() {
      activity.onExitTap();
      return null;
   }
}
