package lime.taxi.key.lib.ngui.orderprogress;

import static lime.taxi.key.lib.ngui.orderprogress.OrderJourney.serverState;
import static lime.taxi.key.lib.ngui.orderprogress.OrderJourney.shows;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import lime.taxi.key.host.AppDriver;
import lime.taxi.key.host.AppTestRunner;
import lime.taxi.key.host.Journeys;
import lime.taxi.key.host.StandInApplication;

/** The car the dispatcher offers, confirmed (rejected: CancelOrderJobTest). */
@RunWith(AppTestRunner.class)
public class OrderProgressJobTest {
    @Before
    public void fastOrders() {
        StandInApplication.server().state.stepMillis = 2000;
        // frames come as the clock advances: the search screen's endless wave animation would
        // otherwise draw frame after frame within one idle of the main looper
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
    }

    @Test
    public void offeredCarConfirmedIsOnItsWay() {
        // A one-element array, so the lambdas below can store the activity that shown() follows
        // to.
        Activity[] a = {OrderJourney.ordered("9001310001")};
        a[0] = OrderJourney.awaitPart(a[0], "Отказаться", 15000);
        assertShows(a[0], "Kia Rio (белый)");
        // the car stays on its way while the test looks
        StandInApplication.server().state.stepMillis = 600000;
        Journeys.tap(a[0], "Подтвердить");
        AppDriver.until(() -> serverState() == 3, 5000);
        AppDriver.until(() -> !shows(a[0] = OrderJourney.shown(a[0]), "Отказаться"), 5000);
        Journeys.print("on its way", a[0]);
        assertShows(a[0], "Kia Rio (белый)");

        // the server pushes its order update (payload type 3, here without the route) before the next poll
        lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo pushed;
        // Holding the state's monitor keeps other threads that synchronize on the state from
        // running while the step is shortened to 1 ms and restored.
        synchronized (StandInApplication.server().state) {
            StandInApplication.server().state.stepMillis = 1;
            // With a 1 ms step, this read advances the order one step, from 3 to 4, before the
            // 600000 ms step freezes it again.
            pushed = OrderJourney.serverInfo();
            StandInApplication.server().state.stepMillis = 600000;
        }
        // Without the route, the destination asserted below can only come from what the app
        // already held.
        pushed.setAddressList(null);
        org.robolectric.Robolectric.setupService(lime.taxi.key.lib.service.LimeFirebaseMessagingService.class).onMessageReceived(
                new com.google.firebase.messaging.RemoteMessage.Builder("0@fcm.googleapis.com").addData("payload", json(pushed)).addData("payloadtype", "3").build());
        // Read right after onMessageReceived returns, with no wait, so the state must come from
        // the push and not from a poll.
        lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo merged = lime.taxi.key.lib.service.ClientService.getInstance().getOrderWatcher(OrderJourney.refId).getOrderInfo();
        assertEquals(4, merged.getState());
        a[0] = OrderJourney.awaitPart(a[0], "Машина ожидает вас", 5000);
        assertShows(a[0], "Ленинский проспект, 30");
    }

    /**
     * Serializes with Jackson, so the payload is the order's JSON as the messaging service
     * receives it; a failure becomes an unchecked exception.
     */
    private static String json(Object value) {
        try {
            return new com.fasterxml.jackson.databind.ObjectMapper().writeValueAsString(value);
        } catch (com.fasterxml.jackson.core.JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Fails with the top window's text, so a failed check shows what was on screen.
     */
    private static void assertShows(Activity activity, String text) {
        if (!shows(activity, text)) {
            throw new AssertionError("no \"" + text + "\" on screen: " + AppDriver.describe(AppDriver.top(activity)));
        }
    }
}
