package lime.taxi.key.lib.ngui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.lang.reflect.Field;
import java.util.Map;

import lime.taxi.key.host.AppDriver;
import lime.taxi.key.host.AppTestRunner;
import lime.taxi.key.host.Journeys;
import lime.taxi.key.host.StandInApplication;
import lime.taxi.key.id14.R;
import lime.taxi.key.lib.comm.ClientAgreeLicense;
import lime.taxi.key.lib.dao.Settings;
import lime.taxi.key.lib.service.ClientService;
import stubs.server.TaxiServerState;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The user-agreement guard on the map screen: an older or no accepted version asks before ordering. */
@RunWith(AppTestRunner.class)
public class AgreementJobTest {
    @Test
    public void anOlderAcceptedVersionMustBeAcceptedBeforeOrdering() {
        Activity main = Journeys.onMainScreen("9110000201");
        Settings settings = ClientService.getInstance().getSettings();
        // Registration leaves version 1 accepted, so nothing is asked yet.
        assertEquals(new ClientAgreeLicense(true, 1), settings.getClientAgreedLicense());

        settings.setClientAgreedLicense(new ClientAgreeLicense(true, 0));
        serverAgreementVer("+79110000201", 0);
        backToMap(main);
        Journeys.shows(main, "Пользовательское соглашение");
        Journeys.tap(main, "Принимаю");
        // After accepting, version 1 is stored with the flag false.
        assertEquals(new ClientAgreeLicense(false, 1), settings.getClientAgreedLicense());
        backToMap(main);
        // After another resume, the server's record is polled for up to 5 seconds until the app
        // has sent version 1.
        AppDriver.until(() -> serverAgreementVer("+79110000201", null) == 1, 5000);

        settings.setClientAgreedLicense(null);
        backToMap(main);
        Journeys.shows(main, "Пользовательское соглашение");
        Journeys.tap(main, "Отмена");
        // With no accepted version at all, cancelling finishes the map screen.
        assertTrue("no order can be composed", main.isFinishing());
    }

    /** Settings and back: the map screen shows (resumes) again. */
    private static void backToMap(Activity main) {
        main.findViewById(R.id.liPreferences).performClick();
        AppDriver.settle(1000);
        main.findViewById(R.id.llBack).performClick();
        AppDriver.settle(1000);
    }

    /** The agreement version the stand-in recorded for the user; set to a value first when one is given. */
    private static int serverAgreementVer(String phone, Integer set) {
        TaxiServerState state = StandInApplication.server().state;
        try {
            Field users = TaxiServerState.class.getDeclaredField("users");
            users.setAccessible(true);
            synchronized (state) {
                // The map is keyed by the phone with "+7", as it was entered at registration. For
                // an unknown phone user is null and getClass throws a NullPointerException, which
                // the catch does not cover.
                Object user = ((Map<?, ?>) users.get(state)).get(phone);
                Field ver = user.getClass().getDeclaredField("agreementVer");
                ver.setAccessible(true);
                // With null the value is only read; otherwise it is written first and then read
                // back.
                if (set != null) {
                    ver.setInt(user, set);
                }
                return ver.getInt(user);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
