/*
 * A Kotlin no-argument function that calls frmRedirect.onInviteWrapper on every invoke and returns
 * null as its result.
 */
package lime.taxi.key.lib.ngui;

import kotlin.jvm.functions.Function0;

public final class RedirectInviteAction implements Function0 {
   public final frmRedirect activity;

   public RedirectInviteAction(frmRedirect activity) {
      this.activity = activity;
   }

   @Override
   public final Object invoke() {
      activity.onInviteWrapper();
      return null;
   }
}
