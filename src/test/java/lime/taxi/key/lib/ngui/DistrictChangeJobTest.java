package lime.taxi.key.lib.ngui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import lime.taxi.key.host.AppDriver;
import lime.taxi.key.host.AppTestRunner;
import lime.taxi.key.host.Journeys;
import lime.taxi.key.id14.R;
import lime.taxi.key.lib.service.ClientService;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The district changed from settings opens registration for the new district, with that district's config. */
@RunWith(AppTestRunner.class)
public class DistrictChangeJobTest {
    @Test
    public void changedFromSettingsRegistrationCompletesInTheNewDistrict() throws Exception {
        Activity main = DistrictJobTest.registeredIn("Центральный", "9110000002");
        main.findViewById(R.id.liPreferences).performClick();
        Journeys.shows(main, "Центральный");
        main.findViewById(R.id.liPrefDistrict).performClick();
        Journeys.shows(main, "Регион");
        Journeys.tapRow(main, "Зеленоград");
        Activity registration = Journeys.registrationShown(main);
        assertEquals("Зеленоград", DistrictJobTest.district());
        // Зеленоград's PIN has 5 digits (Центральный's 4): the PIN screen takes them once the new district's config is in
        Journeys.tap(DistrictJobTest.phoneAndPin(registration, "9110000002"), "Готово");
        AppDriver.settle(2000);
        assertEquals(5, ClientService.getInstance().getSettings().getUserInfo().getPin().length());
    }
}
