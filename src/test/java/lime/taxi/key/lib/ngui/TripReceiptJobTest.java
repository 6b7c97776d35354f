package lime.taxi.key.lib.ngui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import lime.taxi.key.host.AppDriver;
import lime.taxi.key.host.AppTestRunner;
import lime.taxi.key.host.Journeys;
import lime.taxi.key.host.StandInApplication;
import lime.taxi.key.id14.R;
import lime.taxi.key.lib.comm.payment.PaymentTypeCard;
import lime.taxi.key.lib.dao.ComposingOrderData;
import lime.taxi.key.lib.ngui.orderprogress.frmOrderProgressOnMap;
import lime.taxi.key.lib.service.ClientService;
import lime.taxi.key.lib.web.WebClients;
import lime.taxi.taxiclient.webAPIv2.CardBindInfo;
import lime.taxi.taxiclient.webAPIv2.ParamReqAuthRec;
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
    private static String refId;

    @After
    public void gatewayDeclinesAgain() {
        TaxiServerState.cardGatewayApproves = false;
    }

    @Test
    public void tipChosenAtPaymentAndTheReceiptLinkOpens() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Journeys.deviceAt(55.7570, 37.6130);
        Activity main = Journeys.onMainScreen("9140000003");
        CardBindInfo card = bound(ClientService.getInstance().getSettings().getAuthRec());
        main = orderAwaitingPayment(main, card);

        Journeys.tap(main, "10%");
        TaxiServerState.cardGatewayApproves = true;
        Journeys.tap(main, "Оплатить картой");
        Journeys.tap(main, "Оплатить");
        AppDriver.until(() -> serverOrder().getState() == 63, 5000);
        assertEquals("10", serverOrder().getTip());
        main = reach(main, frmCheckTripPaymentSuccess.class, 15000);

        main.findViewById(R.id.liHistory).performClick();
        Journeys.shows(main, "Тверская улица, 1 → Ленинский проспект, 30");
        Journeys.tapRow(main, "Тверская улица, 1 → Ленинский проспект, 30");
        Journeys.tapRow(main, "Кассовый чек");
        Intent view;
        do {
            view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (view != null && !Intent.ACTION_VIEW.equals(view.getAction()));
        assertEquals(serverOrder().getFiscalUrl(), view.getDataString());
        String receipt = WebClients.createOkHttpClient().newCall(new Request.Builder().url(view.getDataString()).build()).execute().body().string();
        double cost = serverOrder().getTripInfo().getCost();
        assertTrue(receipt, receipt.contains("Заказ №" + serverOrder().getIdx()));
        assertTrue(receipt, receipt.contains(String.format(java.util.Locale.US, "Чаевые: %.2f", Math.round(cost * 10) / 100.0)));
    }

    /** A card bound by the card gateway's page, which a test lets approve (linking through the app's screens is another job). */
    private static CardBindInfo bound(ParamReqAuthRec auth) throws Exception {
        TaxiServerState state = StandInApplication.server().state;
        TaxiServerState.cardGatewayApproves = true;
        HttpsURLConnection page = (HttpsURLConnection) new URL(state.registerCard(auth).url).openConnection();
        assertEquals(200, page.getResponseCode());
        TaxiServerState.cardGatewayApproves = false;
        return state.getCardBinds(auth).getCardBindList().get(0);
    }

    /** The composing order to Ленинский проспект 30, paid by the card, is created; the stand-in runs the trip to its end. */
    private static Activity orderAwaitingPayment(Activity main, CardBindInfo card) throws Exception {
        ClientService service = ClientService.getInstance();
        ComposingOrderData order = service.getOrderSession().getComposingOrder();
        AppDriver.until(() -> order.getAddressFrom().toPoint() != null, 5000);
        order.setAddressByIdent(service.getSettings().getAddressProvider().findAddresses(55.7120, 37.5800, 0.1, 1).get(0), order.getNthIdent(2));
        order.setPaymentType(new PaymentTypeCard(false, null, card));
        order.checkOrderParamsAsync();
        AppDriver.until(() -> order.getEstimCostInfo() != null, 5000);
        refId = order.getRefid();
        new Thread(() -> service.createOrderAndCheck(order)).start();
        AppDriver.until(() -> serverOrder().getState() == 1, 5000);
        main = reach(main, frmOrderProgressOnMap.class, 15000);
        TaxiServerState state = StandInApplication.server().state;
        long step = state.stepMillis;
        state.stepMillis = 1;
        try {
            for (int i = 0, now = 0; i < 100 && (now = serverOrder().getState()) != 61; i++) {
                if (now == 2) {
                    state.doConfirm(action());
                }
                Thread.sleep(5);
            }
        } finally {
            state.stepMillis = step;
        }
        main = reach(main, frmCheckTripAskPayment.class, 15000);
        Journeys.shows(main, "Оплата поездки");
        return main;
    }

    private static ParamReqOrderAction action() {
        ParamReqOrderAction action = new ParamReqOrderAction();
        action.setAuthrec(ClientService.getInstance().getSettings().getAuthRec());
        action.setRefid(refId);
        return action;
    }

    private static ParamRespOrderInfo serverOrder() {
        return StandInApplication.server().state.getCurrentOrderInfo(action());
    }

    /** Runs the app, following the screens it starts, until the main screen shows this fragment. */
    private static Activity reach(Activity from, Class<? extends Fragment> screen, long timeoutMs) {
        Activity[] now = {from};
        try {
            AppDriver.until(() -> screen.isInstance(fragment(now[0] = AppDriver.followAll(now[0]))), timeoutMs);
        } catch (AssertionError e) {
            throw new AssertionError("no " + screen.getSimpleName() + ", but " + fragment(now[0]) + ": " + AppDriver.describe(AppDriver.top(now[0])));
        }
        return now[0];
    }

    private static Fragment fragment(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }
}
