/*
 * A Kotlin no-argument function that calls frmInviteFriends.onCopyClick on every invoke and
 * returns null as its result.
 */
package lime.taxi.key.lib.ngui;

import kotlin.jvm.functions.Function0;

public final class InviteFriendsCopyAction implements Function0 {
   public final frmInviteFriends activity;

   public InviteFriendsCopyAction(frmInviteFriends activity) {
      this.activity = activity;
   }

   @Override
   public final Object invoke() {
      activity.onCopyClick();
      return null;
   }
}
