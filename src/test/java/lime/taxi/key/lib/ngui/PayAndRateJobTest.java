package lime.taxi.key.lib.ngui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.RatingBar;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.Map;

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
import lime.taxi.taxiclient.webAPIv2.CardBindInfo;
import lime.taxi.taxiclient.webAPIv2.ParamReqAuthRec;
import lime.taxi.taxiclient.webAPIv2.ParamReqOrderAction;
import stubs.server.TaxiServerState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Jobs 14 and 15: a card trip with a coupon ends in state 61; the bank declines the card, cash is confirmed, the summary is rated and a new order starts; a paid card shows its success screen. */
@RunWith(AppTestRunner.class)
public class PayAndRateJobTest {
    @After
    public void gatewayDeclinesAgain() {
        TaxiServerState.cardGatewayApproves = false;
    }

    @Test
    public void declinedCardThenCashAndRatingThenPaidCard() throws Exception {
        Activity main = withCard("9114000010");
        ClientService.getInstance().getOrderSession().getComposingOrder().setCouponId(1);
        main = orderAwaitingPayment(main);
        Journeys.tap(main, "Оплатить картой");
        Journeys.tap(main, "Оплатить");
        Journeys.shows(main, "Банк отклонил платёж");
        assertEquals(61, serverState());
        Journeys.tap(main, "ОК");

        Journeys.tap(main, "Наличными");
        Journeys.tap(main, "Да");
        main = reach(main, frmCheckTrip.class, 10000);
        Journeys.shows(main, "Поездка завершена");
        assertEquals(6, serverState());
        // the summary: cost after the coupon, distance, coupon
        Journeys.shows(main, "140\u00a0руб");
        Journeys.shows(main, "5.4 км");
        Journeys.shows(main, "Купон: 50\u00a0руб");

        ((RatingBar) main.findViewById(R.id.rbVoditel)).setRating(2);
        AppDriver.settle(300);
        Journeys.shows(main, "Этот водитель больше не получит ваших заказов");
        Journeys.tap(main, "Грязный салон");
        Journeys.tap(main, "Готово");
        AppDriver.until(() -> rating() != null, 5000);
        assertEquals(Integer.valueOf(2), rating());
        assertEquals(java.util.List.of(1), orderField("ratingTopics"));
        // a new composition starts
        main = reach(main, frmFromMap.class, 10000);
        Journeys.shows(main, "Куда?");

        // a district without coupons shows the bonuses instead
        ((ObjectNode) OrderingSteps.serverData().get("districts").get(0).get("config")).put("couponEnabled", false);
        ClientService.getInstance().checkConfig();
        main = orderAwaitingPayment(main);
        Journeys.shows(main, "Начислено бонусов: 10");
        Journeys.shows(main, "Бонусный счёт: 17");
        TaxiServerState.cardGatewayApproves = true;
        Journeys.tap(main, "Оплатить картой");
        Journeys.tap(main, "Оплатить");
        AppDriver.until(() -> serverState() == 63, 5000);
        main = reach(main, frmCheckTripPaymentSuccess.class, 15000);
        Journeys.shows(main, "Заказ №" + StandInApplication.server().state.getCurrentOrderInfo(action()).getIdx() + " оплачен");
    }

    private static String refId;

    private static CardBindInfo card;

    /** A new user at Тверская 1 with a bound card, on the main screen. */
    private static Activity withCard(String phone) throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Journeys.deviceAt(55.7570, 37.6130);
        Activity main = Journeys.onMainScreen(phone);
        card = bindCard(ClientService.getInstance().getSettings().getAuthRec());
        return main;
    }

    /** The composing order to Ленинский проспект 30, paid by card, is created; the stand-in runs the trip to its end. */
    private static Activity orderAwaitingPayment(Activity main) throws Exception {
        ClientService service = ClientService.getInstance();
        ComposingOrderData order = service.getOrderSession().getComposingOrder();
        AppDriver.until(() -> order.getAddressFrom().toPoint() != null, 5000);
        order.setAddressByIdent(service.getSettings().getAddressProvider().findAddresses(55.7120, 37.5800, 0.1, 1).get(0), order.getNthIdent(2));
        order.setPaymentType(new PaymentTypeCard(false, null, card));
        order.checkOrderParamsAsync();
        AppDriver.until(() -> order.getEstimCostInfo() != null, 5000);
        refId = order.getRefid();
        new Thread(() -> service.createOrderAndCheck(order)).start();
        AppDriver.until(() -> serverState() == 1, 5000);
        main = reach(main, frmOrderProgressOnMap.class, 15000);
        TaxiServerState state = StandInApplication.server().state;
        long step = state.stepMillis;
        state.stepMillis = 1;
        try {
            for (int i = 0; i < 100 && serverState() != 61; i++) {
                if (serverState() == 2) {
                    state.doConfirm(action());
                }
                Thread.sleep(5);
            }
        } finally {
            state.stepMillis = step;
        }
        assertEquals(61, serverState());
        main = reach(main, frmCheckTripAskPayment.class, 15000);
        Journeys.shows(main, "Оплата поездки");
        return main;
    }

    /** The card gateway binds a card when the test lets it (the app's own card screens are another job). */
    private static CardBindInfo bindCard(ParamReqAuthRec auth) throws Exception {
        TaxiServerState state = StandInApplication.server().state;
        TaxiServerState.cardGatewayApproves = true;
        HttpsURLConnection page = (HttpsURLConnection) new URL(state.registerCard(auth).url).openConnection();
        assertEquals(200, page.getResponseCode());
        TaxiServerState.cardGatewayApproves = false;
        return state.getCardBinds(auth).getCardBindList().get(0);
    }

    private static ParamReqOrderAction action() {
        ParamReqOrderAction action = new ParamReqOrderAction();
        action.setAuthrec(ClientService.getInstance().getSettings().getAuthRec());
        action.setRefid(refId);
        return action;
    }

    private static int serverState() {
        return StandInApplication.server().state.getCurrentOrderInfo(action()).getState();
    }

    private static Object rating() {
        return orderField("rating");
    }

    private static Object orderField(String name) {
        try {
            Field orders = TaxiServerState.class.getDeclaredField("orders");
            orders.setAccessible(true);
            synchronized (StandInApplication.server().state) {
                Object order = ((Map<?, ?>) orders.get(StandInApplication.server().state)).get(refId);
                Field field = order.getClass().getDeclaredField(name);
                field.setAccessible(true);
                return field.get(order);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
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
