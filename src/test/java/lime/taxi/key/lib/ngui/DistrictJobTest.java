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

/** With several districts the first run asks for one; later changes from settings and the 15 km offer on the map. */
@RunWith(AppTestRunner.class)
public class DistrictJobTest {
    /** The stand-in serves one district again for the tests after these (it lives as long as the JVM). */
    @After
    public void oneDistrictAgain() throws ReflectiveOperationException {
        ArrayNode districts = districts();
        synchronized (StandInApplication.server().state) {
            while (districts.size() > 1) {
                districts.remove(1);
            }
        }
    }

    @Test
    public void pickedOnFirstRunThenOfferedTheDistrictTheDeviceIsIn() throws Exception {
        Journeys.deviceAt(55.99, 37.20);
        Activity main = registeredIn("Центральный", "9110000001");
        Journeys.shows(main, "Точка находится в регионе Зеленоград. Сменить регион?");
        Journeys.tap(main, "Сменить");
        assertEquals("Зеленоград", district());
        main.findViewById(R.id.liPreferences).performClick();
        Journeys.shows(main, "Зеленоград");
    }

    /** The app's start with two districts: the picker, the district tapped, OK, then registration through the screens. */
    static Activity registeredIn(String district, String phone) throws Exception {
        secondDistrict();
        Activity[] activity = {AppDriver.launch(frmRedirect.class)};
        // The host delivers the start's repeated redirects one by one, so a picker can be started twice:
        // the one to use is the last, once nothing more has started for 2 s.
        Activity[] picker = {null};
        int[] quiet = {0};
        AppDriver.until(() -> {
            Activity next = AppDriver.follow(activity[0]);
            quiet[0] = next == activity[0] ? quiet[0] + 1 : 0;
            activity[0] = next;
            picker[0] = next instanceof frmDistrict ? next : picker[0];
            return picker[0] != null && quiet[0] > 40;
        }, 20000);
        activity[0] = picker[0];
        Journeys.tap(activity[0], district);
        activity[0].findViewById(R.id.btnOK).performClick();
        AppDriver.until(() -> (activity[0] = AppDriver.followAll(activity[0])).findViewById(R.id.edPhone) != null, 10000);
        assertEquals(district, district());
        activity[0] = phoneAndPin(activity[0], phone);
        ((EditText) activity[0].findViewById(R.id.edUserName)).setText("Иван");
        activity[0].findViewById(R.id.btnOK).performClick();
        AppDriver.settle(2000);
        return AppDriver.followAll(activity[0]);
    }

    /** On the phone registration screen: the phone, then the PIN the stand-in sent, typed into the PIN screen. */
    static Activity phoneAndPin(Activity activity, String phone) {
        ((EditText) activity.findViewById(R.id.edPhone)).setText(phone);
        activity.findViewById(R.id.btnOK).performClick();
        AppDriver.settle(1500);
        activity = AppDriver.followAll(activity);
        Journeys.typePin(activity.getWindow().getDecorView(), Journeys.sentPin("+7" + phone));
        AppDriver.settle(1500);
        return AppDriver.followAll(activity);
    }

    static String district() {
        return ClientService.getInstance().getSettings().getCurrentConfig().getDistrictInfo().getName();
    }

    /** The stand-in serves a second district, Зеленоград, about 20 km from Центральный, with the same tariffs and a PIN of 5 digits (4 there). */
    private static void secondDistrict() throws ReflectiveOperationException {
        ArrayNode districts = districts();
        synchronized (StandInApplication.server().state) {
            ObjectNode second = districts.get(0).deepCopy();
            second.with("district").put("idx", 2).put("name", "Зеленоград")
                    .put("bound_latne", 56.02).put("bound_latsw", 55.95).put("bound_lonne", 37.25).put("bound_lonsw", 37.14);
            second.with("config").put("pinCodeLength", 5);
            districts.add(second);
        }
    }

    private static ArrayNode districts() throws ReflectiveOperationException {
        Field data = TaxiServerState.class.getDeclaredField("data");
        data.setAccessible(true);
        return (ArrayNode) ((JsonNode) data.get(StandInApplication.server().state)).get("districts");
    }
}
