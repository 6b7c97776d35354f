package lime.taxi.key.lib.ngui.orderprogress;

import static lime.taxi.key.lib.ngui.orderprogress.OrderJourney.serverState;
import static lime.taxi.key.lib.ngui.orderprogress.OrderJourney.shows;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import lime.taxi.key.host.AppDriver;
import lime.taxi.key.host.AppTestRunner;
import lime.taxi.key.host.Journeys;
import lime.taxi.key.host.StandInApplication;

/** Job 10: the car the dispatcher offers, confirmed (rejected: CancelOrderJobTest). */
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
    }

    private static void assertShows(Activity activity, String text) {
        if (!shows(activity, text)) {
            throw new AssertionError("no \"" + text + "\" on screen: " + AppDriver.describe(AppDriver.top(activity)));
        }
    }
}
