package lime.taxi.key.lib.ngui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.RatingBar;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.lang.reflect.Field;
import java.util.Map;

import lime.taxi.key.host.AppDriver;
import lime.taxi.key.host.AppTestRunner;
import lime.taxi.key.host.Journeys;
import lime.taxi.key.host.StandInApplication;
import lime.taxi.key.id14.R;
import lime.taxi.key.lib.service.ClientService;
import lime.taxi.taxiclient.webAPIv2.CardBindInfo;
import lime.taxi.taxiclient.webAPIv2.ParamReqOrderAction;
import stubs.server.TaxiServerState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Jobs 14 and 15: a card trip with a coupon ends in state 61; the bank declines the card, cash is confirmed, the summary is rated and a new order starts; a paid card shows its success screen. */
@RunWith(AppTestRunner.class)
public class PayAndRateJobTest {
    /**
     * cardGatewayApproves is static on TaxiServerState and outlives the test, so it is reset even
     * when the test fails after switching it on.
     */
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
        main = OrderingSteps.reach(main, frmCheckTrip.class, 10000);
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
        // The single tapped topic "Грязный салон" is stored as the list [1].
        assertEquals(java.util.List.of(1), orderField("ratingTopics"));
        // a new composition starts
        main = OrderingSteps.reach(main, frmFromMap.class, 10000);
        Journeys.shows(main, "Куда?");

        // a district without coupons shows the bonuses instead
        ((ObjectNode) OrderingSteps.serverData().get("districts").get(0).get("config")).put("couponEnabled", false);
        // The app has to fetch the config again to see the changed couponEnabled flag, and it must
        // do so before the next trip is composed.
        ClientService.getInstance().checkConfig();
        main = orderAwaitingPayment(main);
        Journeys.shows(main, "Начислено бонусов: 10");
        Journeys.shows(main, "Бонусный счёт: 17");
        // The flag is switched on only now, so the gateway approves this payment while the earlier
        // one was declined.
        TaxiServerState.cardGatewayApproves = true;
        Journeys.tap(main, "Оплатить картой");
        Journeys.tap(main, "Оплатить");
        AppDriver.until(() -> serverState() == 63, 5000);
        main = OrderingSteps.reach(main, frmCheckTripPaymentSuccess.class, 15000);
        Journeys.shows(main, "Заказ №" + StandInApplication.server().state.getCurrentOrderInfo(action()).getIdx() + " оплачен");
    }

    /**
     * Set by orderAwaitingPayment before each trip, so the second trip overwrites it, and
     * action(), serverState() and orderField then all address the latest trip.
     */
    private static String refId;

    /**
     * Bound once in withCard and reused for both trips, which both pick it in the payment sheet.
     */
    private static CardBindInfo card;

    /** A new user at Тверская 1 with a bound card, on the main screen. */
    private static Activity withCard(String phone) throws Exception {
        // This gives every data source handed to Robolectric's MediaPlayer shadow 1000 ms of
        // duration and no preparation delay, so playback in the app has media info to work with.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The device is placed before the main screen opens, so the pickup comes from this
        // location.
        Journeys.deviceAt(55.7570, 37.6130);
        Activity main = Journeys.onMainScreen(phone);
        card = OrderingSteps.boundCard(ClientService.getInstance().getSettings().getAuthRec(), 0);
        return main;
    }

    /** The card trip to Ленинский проспект 30 awaits payment; its refid is kept. */
    private static Activity orderAwaitingPayment(Activity main) throws Exception {
        refId = ClientService.getInstance().getOrderSession().getComposingOrder().getRefid();
        return FinishedTrips.cardTripAwaitingPayment(main, card);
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
}
