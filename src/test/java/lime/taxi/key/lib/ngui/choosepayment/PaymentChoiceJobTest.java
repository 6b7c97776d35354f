package lime.taxi.key.lib.ngui.choosepayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import lime.taxi.key.host.AppDriver;
import lime.taxi.key.host.AppTestRunner;
import lime.taxi.key.host.Journeys;
import lime.taxi.key.host.StandInApplication;
import lime.taxi.key.id14.R;
import lime.taxi.key.lib.ngui.OrderingSteps;
import lime.taxi.key.lib.service.ClientService;
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The payment sheet offers what the stand-in's config and client allow; a coupon lowers the price and goes with the order. */
@RunWith(AppTestRunner.class)
public class PaymentChoiceJobTest {
    @Test
    public void cashWithCouponIsOrderedAtTheDiscountedPrice() throws Exception {
        StandInApplication.server().state.stepMillis = 600_000; // no car found nor alternative offered while the search screen is checked
        Activity activity = Journeys.composedOrder("9112000011");
        Journeys.shows(activity, "107\u00a0р");
        activity.findViewById(R.id.liPayType).performClick();
        AppDriver.settle(1000);
        Journeys.shows(activity, "Наличные");
        Journeys.shows(activity, "Добавить карту");
        Journeys.tapRow(activity, "50\u00a0руб. Скидка 50"); // the sheet closes once the check takes the coupon
        Journeys.shows(activity, "Купон на 50\u00a0руб");
        Journeys.shows(activity, "57\u00a0р");
        Journeys.tap(activity, "Заказать такси");
        AppDriver.settle(2000);
        activity = AppDriver.followAll(activity);
        Journeys.shows(activity, "Ищем машину");
        ParamRespOrderInfo order = OrderingSteps.serverOrderOf("+79112000011");
        assertEquals(Integer.valueOf(1), order.getCouponid());
        assertEquals(57, order.getEstimCostInfo().getCostWithDiscount(), 0.01);
        assertFalse(order.isWithcardpayment());
    }

    /** Coupon error 01: a coupon the chosen tariff doesn't take is refused by the server's check; the error screen shows and the coupon is dropped. */
    @Test
    public void couponTheTariffDoesNotTakeOpensTheCouponErrorScreen() throws Exception {
        ObjectNode comfortOnly = ((ArrayNode) OrderingSteps.serverData().get("districts").get(0).get("config").get("couponList")).addObject();
        comfortOnly.put("idx", 2).put("name", "Комфорт").put("nominal", 100).putArray("optionids").add(2);
        Activity activity = Journeys.composedOrder("9160000001");
        Journeys.shows(activity, "107\u00a0р");
        activity.findViewById(R.id.liPayType).performClick();
        AppDriver.settle(1000);
        Journeys.tapRow(activity, "100\u00a0руб. Комфорт");
        AppDriver.until(() -> shadowOf(activity).peekNextStartedActivity() != null, 8000);
        Journeys.shows(AppDriver.follow(activity), "Купон не действует на этот тариф");
        assertNull(ClientService.getInstance().getOrderController().getComposingOrder().getCouponId());
        Journeys.tap(activity, "Готово");
        Journeys.shows(activity, "107\u00a0р");
    }
}
