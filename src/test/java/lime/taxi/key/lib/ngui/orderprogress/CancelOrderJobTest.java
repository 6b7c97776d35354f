package lime.taxi.key.lib.ngui.orderprogress;

import static lime.taxi.key.lib.ngui.orderprogress.OrderJourney.serverState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import lime.taxi.key.host.AppDriver;
import lime.taxi.key.host.AppTestRunner;
import lime.taxi.key.host.Journeys;
import lime.taxi.key.host.StandInApplication;
import lime.taxi.key.lib.ngui.OrderingSteps;
import lime.taxi.key.lib.service.ClientService;

/** The user rejects the offered car or cancels a searching order; the dispatcher cancels one, the client shows why. */
@RunWith(AppTestRunner.class)
public class CancelOrderJobTest {
    @Before
    public void fastOrders() {
        StandInApplication.server().state.stepMillis = 2000;
        // With the choreographer paused, frames are drawn only as the clock advances.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
    }

    @Test
    public void userCancelsStartANewOrderAndADispatcherCancelShowsItsReason() {
        // the offered car rejected
        Activity a = OrderJourney.awaitPart(OrderJourney.ordered("9113000004"), "Отказаться", 15000);
        Journeys.tap(a, "Отказаться");
        Journeys.tap(a, "Да, отменить");
        // The same state 7 is awaited after the second cancel below.
        AppDriver.until(() -> serverState() == 7, 12000);
        // a new order is composed on the same route
        a = until(a, "the composer", now -> !(OrderingSteps.content(now) instanceof frmOrderProgressOnMap));
        assertTrue(OrderJourney.shows(a, "Ленинский проспект, 30"));

        // the next orders keep searching while the test cancels them
        StandInApplication.server().state.stepMillis = 600000;
        // Starts the next order from the composer the first cancel left on screen.
        a = OrderJourney.orderedFrom(a);
        Journeys.tapRow(a, "Отменить");
        Journeys.tap(a, "Да, отменить");
        AppDriver.until(() -> serverState() == 7, 12000);
        a = until(a, "the composer", now -> !(OrderingSteps.content(now) instanceof frmOrderProgressOnMap));
        assertTrue(OrderJourney.shows(a, "Ленинский проспект, 30"));

        a = OrderJourney.orderedFrom(a);
        // Copied now, because OrderJourney.refId is a static field that the next ordered journey
        // would overwrite.
        String refId = OrderJourney.refId;
        StandInApplication.server().state.cancelByDispatcher(refId, "Нет свободных машин");
        a = OrderJourney.awaitPart(a, "Нет свободных машин", 15000);
        Journeys.print("cancelled by the dispatcher", a);
        assertEquals(true, OrderJourney.showsPart(a, "Ленинский проспект, 30"));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The order's notification is looked up under refId.hashCode(), so each order has its own;
        // its text sits under the "android.text" extra.
        assertEquals("Нет свободных машин", Shadows.shadowOf(nm).getNotification(refId.hashCode()).extras.getCharSequence("android.text").toString());

        Journeys.tap(a, "Готово");
        a = until(a, "the composer", now -> !(OrderingSteps.content(now) instanceof lime.taxi.key.lib.ngui.frmCanceledOrder));
        Journeys.print("after OK", a);
        // Both null after OK: the order's watcher is dropped and its notification removed.
        assertNull(ClientService.getInstance().getOrderWatcher(refId));
        assertNull(Shadows.shadowOf(nm).getNotification(refId.hashCode()));
    }

    /**
     * Polls for up to 5 seconds, each time following the screens the app started, until the
     * predicate holds for the newest activity. The one-element array lets the lambda keep the
     * latest activity. On timeout the AssertionError is replaced by one naming what was awaited
     * and listing the top window's text.
     */
    private static Activity until(Activity activity, String what, java.util.function.Predicate<Activity> shown) {
        Activity[] now = {activity};
        try {
            AppDriver.until(() -> shown.test(now[0] = OrderJourney.shown(now[0])), 5000);
        } catch (AssertionError e) {
            throw new AssertionError("no " + what + " on screen: " + AppDriver.describe(AppDriver.top(now[0])));
        }
        return now[0];
    }
}
