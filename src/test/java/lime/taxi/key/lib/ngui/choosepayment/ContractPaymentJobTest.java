package lime.taxi.key.lib.ngui.choosepayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.node.ArrayNode;

import lime.taxi.key.host.AppDriver;
import lime.taxi.key.host.AppTestRunner;
import lime.taxi.key.host.Journeys;
import lime.taxi.key.host.StandInApplication;
import lime.taxi.key.id14.R;
import lime.taxi.key.lib.ngui.OrderingSteps;
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Contract: a staff member of a client company pays under its contract; an order above the contract's balance is refused on the screen. */
@RunWith(AppTestRunner.class)
public class ContractPaymentJobTest {
    @Test
    public void contractPaysTheOrderAndABlockedContractRefusesIt() throws Exception {
        StandInApplication.server().state.stepMillis = 600_000; // no car found nor alternative offered while the search screen is checked
        ((ArrayNode) OrderingSteps.serverData().get("contracts").get(0).get("phones")).add("+79130000003");
        Activity activity = Journeys.composedOrder("9130000003");
        activity.findViewById(R.id.liPayType).performClick();
        AppDriver.settle(1000);
        Journeys.tapRow(activity, "ООО Ромашка");
        Journeys.tap(activity, "Готово");
        Journeys.shows(activity, "По договору");

        // the pricier tariff is above the contract's balance: the order is refused with the server's reason
        ((RecyclerView) activity.findViewById(R.id.rvOptions)).scrollToPosition(1);
        AppDriver.settle(300);
        Journeys.tapRow(activity, "Комфорт");
        Journeys.shows(activity, "на счёте договора 150 руб");
        Journeys.tap(activity, "Заказать такси");
        Journeys.shows(activity, "Оплата по договору недоступна: на счёте договора 150 руб");
        assertNull(OrderingSteps.serverOrderOf("+79130000003"));

        ((RecyclerView) activity.findViewById(R.id.rvOptions)).scrollToPosition(0);
        AppDriver.settle(300);
        Journeys.tapRow(activity, "Эконом");
        Journeys.shows(activity, "По договору");
        Journeys.tap(activity, "Заказать такси");
        AppDriver.settle(2000);
        activity = AppDriver.followAll(activity);
        Journeys.shows(activity, "Ищем машину");
        ParamRespOrderInfo order = OrderingSteps.serverOrderOf("+79130000003");
        assertEquals("ООО Ромашка", order.getDogovorname());
        assertEquals(1, order.getEstimCostInfo().getOptionid());
    }
}
