package lime.taxi.key.lib.ngui;

import android.app.Activity;


import org.junit.Test;
import org.junit.runner.RunWith;

import lime.taxi.key.host.AppDriver;
import lime.taxi.key.host.AppTestRunner;
import lime.taxi.key.host.Journeys;

/** Job 3: the pickup point on the map: found from the device location. */
@RunWith(AppTestRunner.class)
public class PickupOnMapJobTest {
    @Test
    public void deviceLocationIsReverseGeocodedToThePickupCard() {
        Journeys.deviceAt(55.7601, 37.6101);
        Activity activity = Journeys.onMainScreen("9001110301");
        shows(activity, "Тверская улица, 7");

        shows(activity, "Москва");
    }

    static void shows(Activity activity, String text) {
        try {
            AppDriver.until(() -> AppDriver.withText(AppDriver.top(activity), text) != null, 6000);
        } catch (AssertionError e) {
            throw new AssertionError("no \"" + text + "\" on screen: " + AppDriver.describe(AppDriver.top(activity)));
        }
    }
}
