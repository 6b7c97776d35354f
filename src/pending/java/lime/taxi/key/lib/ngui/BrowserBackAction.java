/*
 * A Kotlin no-argument function that calls frmBrowser.onBackClicked on every invoke and returns
 * null.
 */
package lime.taxi.key.lib.ngui;

import kotlin.jvm.functions.Function0;

public final class BrowserBackAction implements Function0 {
   public final frmBrowser activity;

   public BrowserBackAction(frmBrowser activity) {
      this.activity = activity;
   }

   @Override
   public final Object invoke() {
      activity.onBackClicked();
      return null;
   }
}
