/*
 * Sets up a district that picks coupons by itself, with three coupons that differ in nominal and
 * expiry, and checks which one the app chooses. The client must first enter a friend's code so
 * that paying with bonuses is enabled, and only after that does the payment sheet get a coupon.
 * Expiry dates are computed from the current time, so the outcome does not depend on when the test
 * runs. The test ends by placing the order and checking that the coupon hint is hidden.
 */
package lime.taxi.key.lib.ngui.choosepayment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import lime.taxi.key.host.AppDriver;
import lime.taxi.key.host.AppTestRunner;
import lime.taxi.key.host.Journeys;
import lime.taxi.key.id14.R;
import lime.taxi.key.lib.ngui.OrderingSteps;
import lime.taxi.key.lib.service.ClientService;
import lime.taxi.taxiclient.webAPIv2.EstimCostInfo;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The automatic best coupon (OrderUtils.pickBestCoupon, the coupon bar), in a district that chooses coupons automatically. */
@RunWith(AppTestRunner.class)
public class AutoCouponJobTest {
    /** The best coupon is chosen automatically for a client who may pay with bonuses: of the soonest to expire, the highest; the coupon bar tells. */
    @Test
    public void bestCouponIsChosenAutomatically() throws Exception {
        ObjectNode config = (ObjectNode) OrderingSteps.serverData().get("districts").get(0).get("config");
        config.put("chooseCouponAutomatically", true);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // 86_400_000 ms is one day, so "soon" is two days from now; the third coupon ends in 20
        // days.
        String soon = format.format(new Date(System.currentTimeMillis() + 2 * 86_400_000L));
        ArrayNode coupons = (ArrayNode) config.get("couponList");
        coupons.addObject().put("idx", 3).put("name", "Неделя").put("nominal", 30).put("dateEnd", soon);
        coupons.addObject().put("idx", 4).put("name", "Неделя плюс").put("nominal", 40).put("dateEnd", soon);
        // Coupons 3 and 4 expire soonest, so 4, with nominal 40, is the expected pick over 3 (30),
        // and over 5 (90), which expires later.
        coupons.addObject().put("idx", 5).put("name", "Месяц").put("nominal", 90).put("dateEnd", format.format(new Date(System.currentTimeMillis() + 20 * 86_400_000L)));
        Activity main = Journeys.composedOrder("9160000002");
        main.findViewById(R.id.liPayType).performClick();
        AppDriver.settle(1000);
        // Opens the promo code input inside the payment sheet, which sits in its own window on top
        // of main.
        AppDriver.top(main).findViewById(R.id.btnInputPromoCode).findViewById(R.id.content).performClick();
        OrderingSteps.friendCodeEntered(main);
        // Waits up to 10 s for the estimate to report that bonuses can be paid; the coupon choice
        // follows this.
        AppDriver.until(() -> {
            EstimCostInfo cost = ClientService.getInstance().getOrderController().getComposingOrder().getEstimCostInfo();
            return cost != null && Boolean.TRUE.equals(cost.getBonusInfo().getBonusPayEnabled());
        }, 10000);
        Journeys.tap(main, "Готово");
        main.findViewById(R.id.liPayType).performClick();
        // The coupon id is set some time after the sheet reopens, so the wait allows up to 8 s.
        AppDriver.until(() -> ClientService.getInstance().getOrderController().getComposingOrder().getCouponId() != null, 8000);
        assertEquals(Integer.valueOf(4), ClientService.getInstance().getOrderController().getComposingOrder().getCouponId());
        Journeys.tap(main, "Готово");
        Journeys.shows(main, "Купон на 40\u00a0руб");
        // The composed price less the 40 coupon: 107 − 40 = 67, where 107 is the composed price
        // the other order tests in this package show.
        Journeys.shows(main, "67\u00a0р");
        OrderingSteps.shownStartingWith(main, "Применён купон на 40");
        // the order is placed: the composer is gone, so the hint slides out at once
        Journeys.tap(main, "Заказать такси");
        Journeys.tap(main, "Продолжить"); // without the bonuses
        AppDriver.settle(1500);
        // The widget must be INVISIBLE, not GONE, once the order is placed.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.choosedCouponAutomaticallyWidget).getVisibility());
    }
}
