package lime.taxi.key.lib.ngui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.fasterxml.jackson.databind.node.ObjectNode;

import lime.taxi.key.host.AppDriver;
import lime.taxi.key.host.AppTestRunner;
import lime.taxi.key.host.Journeys;
import lime.taxi.key.host.StandInApplication;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Cost changed: the stand-in's price rose after the check, so createOrder answers 04 and the user confirms the new cost. */
@RunWith(AppTestRunner.class)
public class CostChangedJobTest {
    @Test
    public void costChangedSinceTheCheckIsConfirmedFirst() throws Exception {
        StandInApplication.server().state.stepMillis = 600_000; // no car found nor alternative offered while the search screen is checked
        Activity activity = Journeys.composedOrder("9112000002");
        Journeys.shows(activity, "107\u00a0р");
        ObjectNode economy = (ObjectNode) OrderingSteps.serverData().get("districts").get(0).get("tariffs").get(0);
        economy.put("base", 119);
        try {
            Journeys.tap(activity, "Заказать такси");
            Journeys.shows(activity, "Изменение стоимости");
            Journeys.shows(activity, "Стоимость изменилась (127\u00a0руб)");
            // No order has been created yet, because the cost change is answered before any order
            // is stored.
            assertNull(OrderingSteps.serverOrderOf("+79112000002"));
            Journeys.tap(activity, "Согласен");
            AppDriver.settle(2000);
            activity = AppDriver.followAll(activity);
            Journeys.shows(activity, "Ищем машину");
            assertEquals(127, OrderingSteps.serverOrderOf("+79112000002").getEstimCostInfo().getCost(), 0.01);
        } finally {
            economy.put("base", 99);
        }
    }
}
