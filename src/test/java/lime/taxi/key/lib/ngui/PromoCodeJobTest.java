/*
 * Checks the promo code screen for one signed-in client: a too-short code, then a valid one, and a
 * code that reaches the app through an install-referrer broadcast. The app's screen state is
 * compared with the bonus sum held by the server from StandInApplication.server(), which bonus()
 * reads under the client's auth record. In the referrer test the broadcast is sent first, and the
 * promo screen is expected only after the main activity is paused and resumed.
 */
package lime.taxi.key.lib.ngui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import lime.taxi.key.host.AppDriver;
import lime.taxi.key.host.AppTestRunner;
import lime.taxi.key.host.Journeys;
import lime.taxi.key.host.StandInApplication;
import lime.taxi.key.id14.R;
import lime.taxi.key.lib.service.ClientService;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Drawer → promo code; a code under three characters is refused on the screen, a friend's code is registered upper-cased. */
@RunWith(AppTestRunner.class)
public class PromoCodeJobTest {
    @Test
    public void shortCodeRefusedThenCodeRegistered() {
        Activity main = Journeys.onMainScreen("9114000002");
        main.findViewById(R.id.liBonusRegisterPromocode).performClick();
        AppDriver.settle(300);
        Activity promo = AppDriver.follow(main);
        assertTrue(promo instanceof frmInputPromoCode);
        EditText code = promo.findViewById(R.id.edPromoCode);

        // "fr" has two characters, so it is refused on the screen and the server balance stays 0.
        code.setText("fr");
        promo.findViewById(R.id.btnOK).performClick();
        AppDriver.settle(500);
        Journeys.shows(promo, "Неверный промокод");
        assertEquals(0.0, bonus(), 0.001);

        // The code is typed in lower case with spaces around it, and the server still credits 100.
        code.setText(" friend100 ");
        promo.findViewById(R.id.btnOK).performClick();
        Journeys.shows(promo, "Начислено бонусов: 100");
        assertEquals(100.0, bonus(), 0.001);
        Journeys.tap(promo, "ОК");
        // Tapping OK on the result closes the promo screen.
        assertTrue(promo.isFinishing());
        // the app re-read its config: the new balance is the app's own
        assertEquals(100.0, ClientService.getInstance().getSettings().getCurrentConfig().getClientInfo().getBonusSum(), 0.001);
    }

    /**
     * Reads the balance from the server state, not from the app, using the auth record of the
     * signed-in client.
     */
    private static double bonus() {
        return StandInApplication.server().state.getConfig(ClientService.getInstance().getSettings().getAuthRec()).getClientInfo().getBonusSum();
    }

    /** The Play store's install referrer carries a friend's code; the promo screen opens with it. */
    @Test
    public void installReferrerPrefillsThePromoCode() {
        Activity main = Journeys.onMainScreen("9150000002");
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        android.content.Intent referrer = new android.content.Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=google-play&taxipromo=friend100");
        // The manifest must resolve the broadcast to ReferrerPromoReceiver as the first match;
        // otherwise the prefill checked below would not come from this receiver.
        assertEquals(lime.taxi.key.lib.service.ReferrerPromoReceiver.class.getName(),
                app.getPackageManager().queryBroadcastReceivers(referrer, 0).get(0).activityInfo.name);
        app.sendBroadcast(referrer);
        AppDriver.settle(100);
        // the user comes back to the app
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        AppDriver.settle(500);
        Activity promo = AppDriver.follow(main);
        assertTrue("promo screen, not " + promo, promo instanceof frmInputPromoCode);
        // "friend100" from the referrer string appears upper-cased as "FRIEND100".
        assertEquals("FRIEND100", ((EditText) promo.findViewById(R.id.edPromoCode)).getText().toString());
    }
}
