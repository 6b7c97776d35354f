package lime.taxi.key.lib.ngui.orderprogress;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import lime.taxi.key.host.AppDriver;
import lime.taxi.key.host.AppTestRunner;
import lime.taxi.key.host.Journeys;
import lime.taxi.key.host.StandInApplication;
import lime.taxi.key.lib.service.ClientService;

/** While the order searches, the pricier option the server offers speeds it up. */
@RunWith(AppTestRunner.class)
public class AlternateOptionJobTest {
    @Before
    public void orders() {
        // the offer comes after one step, a car after two: the app's second poll (10 s) sees the offer
        StandInApplication.server().state.stepMillis = 8000;
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
    }

    @Test
    public void theOfferedPricierOptionReplacesTheOrdersOption() {
        Activity main = OrderJourney.ordered("9113000005");
        Activity[] a = {main};
        AppDriver.until(() -> (a[0] = OrderJourney.shown(a[0])) instanceof frmAlternateOption, 15000);
        // no car while the user decides
        StandInApplication.server().state.stepMillis = 600000;
        Journeys.print("offer", a[0]);
        assertEquals(true, OrderJourney.shows(a[0], "Комфорт"));
        Journeys.tap(a[0], "Готово");
        AppDriver.until(() -> "Комфорт".equals(ClientService.getInstance().getOrderWatcher(OrderJourney.refId).getOrderInfo().getEstimCostInfo().getOptionname()), 5000);
        main = OrderJourney.awaitPart(main, "Заказ изменён: Комфорт", 5000);
        Journeys.print("changed", main);
        assertEquals(1, OrderJourney.serverState());
    }
}
