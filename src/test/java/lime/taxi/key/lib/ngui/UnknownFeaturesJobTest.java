/*
 * Composes an order with a wish, switches to a tariff that does not offer that wish, and places
 * the order. The dialog must name the wish, and the order created on the server must have no
 * wishes. Before composing, the test edits the server data so that the tariff at index 1 of the
 * first district has feature 2 as its only feature.
 */
package lime.taxi.key.lib.ngui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.node.ArrayNode;

import lime.taxi.key.host.AppDriver;
import lime.taxi.key.host.AppTestRunner;
import lime.taxi.key.host.Journeys;
import lime.taxi.key.host.StandInApplication;
import lime.taxi.key.id14.R;
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The unknown-features transition of OrderPresenter (DialogFragmentUnknownFeatures). */
@RunWith(AppTestRunner.class)
public class UnknownFeaturesJobTest {
    /** The unknown-features transition: a wish the chosen tariff doesn't offer is named in a dialog and dropped from the order. */
    @Test
    public void wishTheTariffDoesNotOfferIsDroppedBeforeOrdering() throws Exception {
        StandInApplication.server().state.stepMillis = 600_000; // no car and no alternative offer yet
        ((ArrayNode) OrderingSteps.serverData().get("districts").get(0).get("tariffs").get(1).get("features")).removeAll().add(2);
        Activity activity = Journeys.composedOrder("9160000003");
        Journeys.shows(activity, "107\u00a0р");
        Journeys.tapRow(activity, "Пожелания");
        OrderingSteps.flip(activity, "Детское кресло");
        // touch_outside is the area around the sheet; clicking it closes the wishes sheet.
        AppDriver.top(activity).findViewById(R.id.touch_outside).performClick();
        AppDriver.settle(500);
        ((RecyclerView) activity.findViewById(R.id.rvOptions)).scrollToPosition(1);
        AppDriver.settle(300);
        Journeys.tapRow(activity, "Комфорт");
        Journeys.shows(activity, "160\u00a0р");
        Journeys.tap(activity, "Заказать такси");
        Journeys.shows(activity, "Пожелания недоступны");
        OrderingSteps.shownStartingWith(activity, "Пожелания • Детское кресло");
        Journeys.tap(activity, "Понятно");
        AppDriver.settle(2000);
        // After the dialog is confirmed, followAll moves to the last activity started, the search
        // screen.
        activity = AppDriver.followAll(activity);
        Journeys.shows(activity, "Ищем машину");
        ParamRespOrderInfo created = OrderingSteps.serverOrderOf("+79160000003");
        // The order went through on the second tariff (optionid 2), and a null or an empty feature
        // list both count as no wishes.
        assertEquals(2, created.getEstimCostInfo().getOptionid());
        assertTrue(created.getChoosedFeatures() == null || created.getChoosedFeatures().isEmpty());
    }
}
