package lime.taxi.key.lib.ngui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.lang.reflect.Field;
import java.util.Map;

import com.fasterxml.jackson.databind.node.ObjectNode;

import lime.taxi.key.host.AppDriver;
import lime.taxi.key.host.AppTestRunner;
import lime.taxi.key.host.Journeys;
import lime.taxi.key.host.StandInApplication;
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo;
import stubs.server.TaxiServerState;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The composed order (its tariff requires the destination) is created on the server and the progress screen follows it. */
@RunWith(AppTestRunner.class)
public class CreateOrderJobTest {
    @Test
    public void composedOrderIsCreatedAndSearchStarts() throws Exception {
        StandInApplication.server().state.stepMillis = 600_000; // no car and no alternative offer yet
        ((ObjectNode) OrderingSteps.serverData().get("districts").get(0).get("tariffs").get(0)).put("requiredAddressTo", true);
        Activity activity = Journeys.composedOrder("9001300002");
        Journeys.shows(activity, "107\u00a0р");
        Journeys.tap(activity, "Заказать такси");
        AppDriver.settle(2000);
        activity = AppDriver.followAll(activity);
        Journeys.shows(activity, "Ищем машину");
        ParamRespOrderInfo created = serverOrderOf("+79001300002");
        assertEquals(1, created.getState());
        // Two addresses means the destination was sent along with the pickup.
        assertTrue(created.getAddressList().size() == 2);
    }

    private static ParamRespOrderInfo serverOrderOf(String phone) throws ReflectiveOperationException {
        TaxiServerState state = StandInApplication.server().state;
        Field orders = TaxiServerState.class.getDeclaredField("orders");
        orders.setAccessible(true);
        synchronized (state) {
            for (Object order : ((Map<?, ?>) orders.get(state)).values()) {
                Field owner = order.getClass().getDeclaredField("phone");
                owner.setAccessible(true);
                if (phone.equals(owner.get(order))) {
                    Field info = order.getClass().getDeclaredField("info");
                    info.setAccessible(true);
                    return (ParamRespOrderInfo) info.get(order);
                }
            }
        }
        throw new AssertionError("the server has no order of " + phone);
    }
}
