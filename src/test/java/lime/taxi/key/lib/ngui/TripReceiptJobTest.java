/*
 * Pays for a finished card trip with a 10% tip and then opens its fiscal receipt from the trip
 * history. Server lookups go through serverOrder, which builds its request in action() from the
 * signed-in client's auth record and the refId saved in the static field. The refId must be saved
 * while the order is still being composed, before any lookup. The card gateway's approval flag is
 * a static field of TaxiServerState; the test turns it on just before paying, and the @After
 * method turns it off again.
 */
package lime.taxi.key.lib.ngui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import lime.taxi.key.host.AppDriver;
import lime.taxi.key.host.AppTestRunner;
import lime.taxi.key.host.Journeys;
import lime.taxi.key.host.StandInApplication;
import lime.taxi.key.id14.R;
import lime.taxi.key.lib.service.ClientService;
import lime.taxi.key.lib.web.WebClients;
import lime.taxi.taxiclient.webAPIv2.CardBindInfo;
import lime.taxi.taxiclient.webAPIv2.ParamReqOrderAction;
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo;
import stubs.server.TaxiServerState;

import okhttp3.Request;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Jobs 14 and 16: a card trip is paid with a tip chosen on the payment screen; its history entry links to the fiscal receipt, which opens in the browser. */
@RunWith(AppTestRunner.class)
public class TripReceiptJobTest {
    /**
     * Set by the test before the trip runs and read by action(); static so the static helpers can
     * use it.
     */
    private static String refId;

    @After
    public void gatewayDeclinesAgain() {
        // Runs after each test, so an approval switched on here does not carry into other tests.
        TaxiServerState.cardGatewayApproves = false;
    }

    @Test
    public void tipChosenAtPaymentAndTheReceiptLinkOpens() throws Exception {
        // Robolectric treats every media source as 1000 ms long with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Journeys.deviceAt(55.7570, 37.6130);
        Activity main = Journeys.onMainScreen("9140000003");
        CardBindInfo card = OrderingSteps.boundCard(ClientService.getInstance().getSettings().getAuthRec(), 0);
        // Saved before the trip is driven to payment, because serverOrder finds the order by this
        // id.
        refId = ClientService.getInstance().getOrderSession().getComposingOrder().getRefid();
        main = FinishedTrips.cardTripAwaitingPayment(main, card);

        Journeys.tap(main, "10%");
        // Approval is switched on only after the tip is picked, just before paying.
        TaxiServerState.cardGatewayApproves = true;
        Journeys.tap(main, "Оплатить картой");
        Journeys.tap(main, "Оплатить");
        // Waits up to 5 s for the server order's state to reach 63; the tip is read after that.
        AppDriver.until(() -> serverOrder().getState() == 63, 5000);
        assertEquals("10", serverOrder().getTip());
        main = OrderingSteps.reach(main, frmCheckTripPaymentSuccess.class, 15000);

        main.findViewById(R.id.liHistory).performClick();
        Journeys.shows(main, "Тверская улица, 1 → Ленинский проспект, 30");
        Journeys.tapRow(main, "Тверская улица, 1 → Ленинский проспект, 30");
        Journeys.tapRow(main, "Кассовый чек");
        Intent view;
        // Drains the started-activity queue until an ACTION_VIEW intent, or until it is empty and
        // view is null.
        do {
            view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (view != null && !Intent.ACTION_VIEW.equals(view.getAction()));
        assertEquals(serverOrder().getFiscalUrl(), view.getDataString());
        // Downloads the receipt page from the opened URL with the app's own OkHttp client.
        String receipt = WebClients.createOkHttpClient().newCall(new Request.Builder().url(view.getDataString()).build()).execute().body().string();
        double cost = serverOrder().getTripInfo().getCost();
        assertTrue(receipt, receipt.contains("Заказ №" + serverOrder().getIdx()));
        // The tip is 10% of the cost, rounded to two decimals: a cost of 107.0 gives round(1070.0)
        // / 100.0 = 10.70, and Locale.US keeps the dot, so the text is "Чаевые: 10.70".
        assertTrue(receipt, receipt.contains(String.format(java.util.Locale.US, "Чаевые: %.2f", Math.round(cost * 10) / 100.0)));
    }

    /**
     * Each call builds a new request, using whatever refId holds at that moment.
     */
    private static ParamReqOrderAction action() {
        ParamReqOrderAction action = new ParamReqOrderAction();
        action.setAuthrec(ClientService.getInstance().getSettings().getAuthRec());
        action.setRefid(refId);
        return action;
    }

    private static ParamRespOrderInfo serverOrder() {
        return StandInApplication.server().state.getCurrentOrderInfo(action());
    }
}
