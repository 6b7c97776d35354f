package lime.taxi.key.lib.ngui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.EditText;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.lang.reflect.Field;

import lime.taxi.key.host.AppDriver;
import lime.taxi.key.host.AppTestRunner;
import lime.taxi.key.host.Journeys;
import lime.taxi.key.host.StandInApplication;
import lime.taxi.key.id14.R;
import lime.taxi.key.lib.service.ClientService;
import stubs.server.TaxiServerState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 1: the district changed from settings opens registration for the new district (its own JVM: a second app start in one JVM was not reliable here). */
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
        AppDriver.settle(1500);
        Activity register = AppDriver.followAll(main);
        assertEquals(frmRegister.class, register.getClass());
        assertNotNull(register.findViewById(R.id.edPhone));
        assertEquals("Зеленоград", DistrictJobTest.district());
    }
}
