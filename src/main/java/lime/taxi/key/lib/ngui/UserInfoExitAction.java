package lime.taxi.key.lib.ngui;

import kotlin.jvm.functions.Function0;

// Cancel button of the exit dialog: does nothing.
public final class UserInfoExitAction implements Function0 {
   /**
    * It holds no state, so one shared instance serves every exit dialog.
    */
   public static final UserInfoExitAction instance = new UserInfoExitAction();

   private UserInfoExitAction() {
   }

   @Override
   public final Object invoke() {
      return null;
   }
}
