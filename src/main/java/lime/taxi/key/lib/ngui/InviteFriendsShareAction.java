/*
 * A Kotlin no-argument function that calls frmInviteFriends.onShareClick with the
 * View.OnClickListener captured at construction, and returns null as its result.
 */
package lime.taxi.key.lib.ngui;

import android.view.View;

import kotlin.jvm.functions.Function0;

public final class InviteFriendsShareAction implements Function0 {
   public final frmInviteFriends activity;
   public final View.OnClickListener listener;

   public InviteFriendsShareAction(frmInviteFriends activity, View.OnClickListener listener) {
      this.activity = activity;
      this.listener = listener;
   }

   @Override
   public final Object invoke() {
      activity.onShareClick(listener);
      return null;
   }
}
