/*
 * Bound to frmUserInfo's OK button; invoking it calls onSaveTap, which validates and submits the
 * profile, then returns null.
 */
package lime.taxi.key.lib.ngui;

import kotlin.jvm.functions.Function0;

public final class UserInfoSaveAction implements Function0 {
   public final frmUserInfo activity;

   public UserInfoSaveAction(frmUserInfo activity) {
      this.activity = activity;
   }

   @Override
   public final Object invoke() {
      activity.onSaveTap();
      return null;
   }
}
