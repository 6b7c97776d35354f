package lime.taxi.key.lib.ngui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import lime.taxi.key.host.AppTestRunner;
import lime.taxi.key.host.Journeys;
import lime.taxi.key.id14.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 1: the district changed from settings opens registration for the new district. */
@RunWith(AppTestRunner.class)
public class DistrictChangeJobTest {
    @Test
    public void changedFromSettingsRegistrationOpensForTheNewDistrict() throws Exception {
        Activity main = DistrictJobTest.registeredIn("Центральный", "9110000002");
        main.findViewById(R.id.liPreferences).performClick();
        Journeys.shows(main, "Центральный");
        main.findViewById(R.id.liPrefDistrict).performClick();
        Journeys.shows(main, "Регион");
        Journeys.tapRow(main, "Зеленоград");
        Journeys.registrationShown(main);
        assertEquals("Зеленоград", DistrictJobTest.district());
    }
}
