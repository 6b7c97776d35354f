/*
 * A Kotlin no-argument function that calls frmRegisterUserInfo.onSubmitClicked each time it is
 * invoked and returns null as its result.
 */
package lime.taxi.key.lib.ngui;

import kotlin.jvm.functions.Function0;

public final class RegisterUserInfoSubmitAction implements Function0 {
   public final frmRegisterUserInfo activity;

   public RegisterUserInfoSubmitAction(frmRegisterUserInfo activity) {
      this.activity = activity;
   }

   @Override
   public final Object invoke() {
      activity.onSubmitClicked();
      return null;
   }
}
