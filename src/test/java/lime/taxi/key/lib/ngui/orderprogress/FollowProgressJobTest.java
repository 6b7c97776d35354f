package lime.taxi.key.lib.ngui.orderprogress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Vibrator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;

import lime.taxi.key.host.AppDriver;
import lime.taxi.key.host.AppTestRunner;
import lime.taxi.key.host.Journeys;
import lime.taxi.key.host.StandInApplication;
import lime.taxi.key.id14.R;
import stubs.server.TaxiServerState;

/** The progress screen and the order's notification follow the order by polling; a new start restores it. */
@RunWith(AppTestRunner.class)
public class FollowProgressJobTest {
    @Before
    public void fastOrders() {
        StandInApplication.server().state.stepMillis = 2000;
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player = shadow);
    }

    @Test
    public void progressFollowsTheCarToTheTripAndARestartRestoresIt() {
        TaxiServerState server = StandInApplication.server().state;
        Activity[] a = {OrderJourney.ordered("9113000001")};
        assertShows(a[0], "Ищем машину");
        OrderJourney.awaitNotification("Ищем машину", 5000);

        a[0] = OrderJourney.awaitPart(a[0], "Подтвердить", 15000);
        // the offered car and, below, the arrived one sound the alarm and vibrate
        alarmed();
        // each state stays while the test looks at it
        server.stepMillis = 600000;
        Journeys.tap(a[0], "Подтвердить");
        a[0] = OrderJourney.awaitPart(a[0], "Машина приедет через 2", 10000);
        assertShows(a[0], "Kia Rio (белый)");
        assertShows(a[0], "Иван");
        // the arriving car's label ("через 2" or, before the next poll, "скоро")
        OrderJourney.awaitNotification("Машина", 5000);

        server.stepMillis = 2000;
        a[0] = OrderJourney.awaitPart(a[0], "Машина ожидает вас", 15000);
        server.stepMillis = 600000;
        OrderJourney.awaitNotification("Вас ожидает белый Kia Rio, А123ВС77", 5000);
        alarmed();

        server.stepMillis = 2000;
        // the driver waited for nobody coming out: the trip starts with paid waiting
        a[0] = OrderJourney.awaitPart(a[0], "Начался платный простой", 15000);
        server.stepMillis = 600000;
        Journeys.tap(a[0], "ОК");
        AppDriver.until(() -> !OrderJourney.serverInfo().getStateAutodialAutoOnTheGoWait(), 5000);
        assertShows(a[0], "Выполняется заказ");
        OrderJourney.awaitNotification("В пути", 5000);

        a[0] = OrderJourney.restarted(a[0]);
        Journeys.print("restarted", a[0]);
        assertShows(a[0], "Выполняется заказ");
        assertShows(a[0], "Kia Rio (белый)");
        assertShows(a[0], "Ленинский проспект, 30");
        assertFalse("the search is over", OrderJourney.showsPart(a[0], "Ищем машину"));
    }

    private static volatile ShadowMediaPlayer player;

    /** The alarm sound (the app names it by number) has played and the phone vibrated. */
    private static void alarmed() {
        Context app = RuntimeEnvironment.getApplication();
        AppDriver.until(() -> shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds() == 500, 5000);
        assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.alarm), player.getSourceUri());
        ShadowVibrator.reset();
    }

    private static void assertShows(Activity activity, String text) {
        if (!OrderJourney.shows(activity, text)) {
            throw new AssertionError("no \"" + text + "\" on screen: " + AppDriver.describe(AppDriver.top(activity)));
        }
    }
}
