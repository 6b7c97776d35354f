package lime.taxi.key.lib.ngui.orderprogress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import lime.taxi.key.host.AppDriver;
import lime.taxi.key.host.AppTestRunner;
import lime.taxi.key.host.Journeys;
import lime.taxi.key.host.StandInApplication;

/** During the ride the user calls the taxi and tells the waiting driver "I'm coming out". */
@RunWith(AppTestRunner.class)
public class RideActionsJobTest {
    @Before
    public void fastOrders() {
        StandInApplication.server().state.stepMillis = 2000;
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
    }

    @Test
    public void callDialsTheTaxiAndComingOutStartsTheTripWithoutPaidWaiting() {
        Activity a = OrderJourney.ordered("9113000003");
        a = OrderJourney.awaitPart(a, "Подтвердить", 15000);
        Journeys.tap(a, "Подтвердить");
        a = OrderJourney.awaitPart(a, "Позвонить", 5000);
        Journeys.tapRow(a, "Позвонить");
        Intent dial;
        // Drains the started activities until a dial intent turns up or none is left; other
        // started screens are skipped.
        do {
            dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (dial != null && !Intent.ACTION_DIAL.equals(dial.getAction()));
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // the config has no direct driver call: the taxi's phone
        assertEquals("tel:+74950000000", dial.getDataString());

        a = OrderJourney.awaitPart(a, "Выхожу", 15000);
        StandInApplication.server().state.stepMillis = 600000;
        Journeys.tapRow(a, "Выхожу");
        AppDriver.until(() -> OrderJourney.serverState() == 5, 5000);
        a = OrderJourney.awaitPart(a, "Выполняется заказ", 15000);
        Journeys.print("trip", a);
        // The trip began without paid waiting because the user came out before the driver waited
        // it out.
        assertFalse("no paid waiting", OrderJourney.showsPart(a, "Начался платный простой"));
    }
}
