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

/**
 * Jobs 9, 10 and 13: the order's progress screen, the offered car, the cancel. Each passes when run
 * alone (mvn test -Dtest=OrderProgressJobs#name); named outside Surefire's default pattern because an
 * app test that runs after another Robolectric test in the same test JVM hangs (open, see README).
 */
@RunWith(AppTestRunner.class)
public class OrderProgressJobs {
    @Before
    public void fastOrders() {
        StandInApplication.server().state.stepMillis = 2000;
    }

    @Test
    public void offeredCarConfirmedIsOnItsWay() {
        Activity[] a = {OrderJourney.ordered("9001310001")};
        AppDriver.until(() -> shows(a[0] = OrderJourney.shown(a[0]), "Отказаться"), 15000);
        assertShows(a[0], "Kia Rio (белый)");
        Journeys.tap(a[0], "Подтвердить");
        AppDriver.until(() -> serverState() == 3, 5000);
        AppDriver.until(() -> !shows(a[0] = OrderJourney.shown(a[0]), "Отказаться"), 5000);
        Journeys.print("on its way", a[0]);
        assertShows(a[0], "Kia Rio (белый)");
    }

    @Test
    public void offeredCarRejectedCancelsTheOrder() {
        Activity[] a = {OrderJourney.ordered("9001310002")};
        AppDriver.until(() -> shows(a[0] = OrderJourney.shown(a[0]), "Отказаться"), 15000);
        Journeys.tap(a[0], "Отказаться");
        Journeys.tap(a[0], "Да, отменить");
        AppDriver.until(() -> serverState() == 7, 12000);
        // a new composition starts on the main screen
        AppDriver.until(() -> !(OrderJourney.progressOf(a[0] = OrderJourney.shown(a[0])) instanceof frmOrderProgressOnMap), 5000);
        assertShows(a[0], "Ленинский проспект, 30");
    }

    private static void assertShows(Activity activity, String text) {
        if (!shows(activity, text)) {
            throw new AssertionError("no \"" + text + "\" on screen: " + AppDriver.describe(AppDriver.top(activity)));
        }
    }
}
