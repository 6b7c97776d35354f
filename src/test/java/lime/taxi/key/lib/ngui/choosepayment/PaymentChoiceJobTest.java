package lime.taxi.key.lib.ngui.choosepayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import lime.taxi.key.host.AppDriver;
import lime.taxi.key.host.AppTestRunner;
import lime.taxi.key.host.Journeys;
import lime.taxi.key.host.StandInApplication;
import lime.taxi.key.id14.R;
import lime.taxi.key.lib.ngui.OrderingSteps;
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 6: the payment sheet offers what the stand-in's config and client allow; a coupon lowers the price and goes with the order. */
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
        Journeys.tapRow(activity, "50\u00a0руб. Скидка 50");
        Journeys.tap(activity, "Готово");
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
}
