package lime.taxi.key.lib.ngui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fasterxml.jackson.databind.node.ObjectNode;

import lime.taxi.key.host.AppDriver;
import lime.taxi.key.host.AppTestRunner;
import lime.taxi.key.host.Journeys;
import lime.taxi.key.host.StandInApplication;
import lime.taxi.key.id14.R;
import lime.taxi.key.lib.service.ClientService;
import lime.taxi.taxiclient.webAPIv2.EstimCostInfo;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Use bonus: a client with bonuses is offered to pay part of the order with them (district without coupons), and the choice goes with the order. */
@RunWith(AppTestRunner.class)
public class UseBonusJobTest {
    @Test
    public void bonusOfferIsShownAndTheChoiceGoesWithTheOrder() throws Exception {
        StandInApplication.server().state.stepMillis = 600_000; // no car found nor alternative offered while the search screen is checked
        ((ObjectNode) OrderingSteps.serverData().get("districts").get(0).get("config")).put("couponEnabled", false);
        Activity main = Journeys.composedOrder("9130000002");
        main.findViewById(R.id.liBonusRegisterPromocode).performClick();
        OrderingSteps.friendCodeEntered(main);
        AppDriver.until(() -> {
            EstimCostInfo cost = ClientService.getInstance().getOrderController().getComposingOrder().getEstimCostInfo();
            return cost != null && Boolean.TRUE.equals(cost.getBonusInfo().getBonusShowOffer());
        }, 10000);

        Journeys.tap(main, "Заказать такси");
        Journeys.shows(main, "Можно списать бонусов: 100");
        OrderingSteps.flip(main, "Списать бонусы");
        Journeys.tap(main, "Продолжить");
        AppDriver.settle(2000);
        main = AppDriver.followAll(main);
        Journeys.shows(main, "Ищем машину");
        assertTrue(OrderingSteps.serverOrderOf("+79130000002").getIsbonustrip());
    }
}
