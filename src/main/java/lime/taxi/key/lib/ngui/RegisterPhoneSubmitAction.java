package lime.taxi.key.lib.ngui;

import kotlin.jvm.functions.Function0;

/**
 * Kotlin Function0 adapter that forwards the call to the activity's submitPhoneAction and returns null.
 */
public final class RegisterPhoneSubmitAction implements Function0 {
   public final frmRegisterPhone activity;

   public RegisterPhoneSubmitAction(frmRegisterPhone activity) {
      this.activity = activity;
   }

   @Override
   public final Object invoke() {
      activity.submitPhoneAction();
      return null;
   }
}
