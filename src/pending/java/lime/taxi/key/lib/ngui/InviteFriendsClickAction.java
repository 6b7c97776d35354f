/*
 * A Kotlin no-argument function that calls frmInviteFriends.onActionClick each time it is invoked
 * and returns null as its result.
 */
package lime.taxi.key.lib.ngui;

import kotlin.jvm.functions.Function0;

public final class InviteFriendsClickAction implements Function0 {
   public final frmInviteFriends activity;

   public InviteFriendsClickAction(frmInviteFriends activity) {
      this.activity = activity;
   }

   @Override
   public final Object invoke() {
      activity.onActionClick();
      return null;
   }
}
