/*
 * Checks how OrderTracker turns a server order state code into the next client stage. stateFor
 * builds order info with that code, lets createResult decide, and returns its result. A recording
 * proxy logs every OrderListener call the tracker makes. Active codes must yield stage objects,
 * while the final codes must instead call the owner in a fixed order.
 */
package lime.taxi.key.lib.service.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import lime.taxi.key.host.AppTestRunner;

import lime.taxi.key.lib.service.order.state2.AutoArrivedState;
import lime.taxi.key.lib.service.order.state2.AutoArrivingState;
import lime.taxi.key.lib.service.order.state2.AutoConfirmState;
import lime.taxi.key.lib.service.order.state2.CheckTripPaymentState;
import lime.taxi.key.lib.service.order.state2.SearchingState;
import lime.taxi.key.lib.service.order.state2.TrackingState;
import lime.taxi.key.lib.service.order.tracking.state.OrderTracker;
import lime.taxi.taxiclient.webAPIv2.AutoInfo;
import lime.taxi.taxiclient.webAPIv2.EstimCostInfo;
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo;
import lime.taxi.taxiclient.webAPIv2.TripInfo;

@RunWith(AppTestRunner.class)
public class OrderTrackerTest {
    private final List<String> calls = new ArrayList<>();
    /**
     * The dynamic proxy appends each called method's name to calls in call order and returns null
     * for every call.
     */
    private final OrderListener owner = (OrderListener) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[]{OrderListener.class}, (p, m, a) -> {
                calls.add(m.getName());
                return null;
            });

    /**
     * The auto, trip and cost parts are all set, so the tracker receives non-null parts for any
     * stage it builds.
     */
    private Object stateFor(int code) {
        ParamRespOrderInfo info = new ParamRespOrderInfo();
        info.setRefId("r1");
        info.setState(code);
        info.setAutoinfo(new AutoInfo());
        info.setTripInfo(new TripInfo());
        EstimCostInfo cost = new EstimCostInfo();
        cost.setOptionname("Эконом");
        info.setEstimCostInfo(cost);
        OrderTracker tracker = new OrderTracker(owner, info);
        // Polling is stopped before createResult so it adds no calls of its own to the list.
        tracker.dispose(); // stops its polling
        return tracker.createResult();
    }

    @Test
    public void serverStatesMapToStages() {
        assertTrue(stateFor(1) instanceof SearchingState);
        assertTrue(stateFor(2) instanceof AutoConfirmState);
        // Codes 3 and 8 must both lead to the same stage, AutoArrivingState.
        assertTrue(stateFor(3) instanceof AutoArrivingState);
        assertTrue(stateFor(8) instanceof AutoArrivingState);
        assertTrue(stateFor(4) instanceof AutoArrivedState);
        assertTrue(stateFor(5) instanceof TrackingState);
        assertTrue(stateFor(61) instanceof CheckTripPaymentState);
    }

    @Test
    public void finalStatesGoToTheOwner() {
        stateFor(6);
        stateFor(63);
        stateFor(7);
        stateFor(71);
        // This is the exact list for all four final codes together. Any extra, missing or
        // reordered call fails the test.
        assertEquals(List.of("startRecreate", "finishRecreate", "onOrderCreated", "reportUnknownState"), calls);
    }
}
