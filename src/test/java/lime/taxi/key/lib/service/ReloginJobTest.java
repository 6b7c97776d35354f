/*
 * Removes a registered client from the server's users and checks that the app falls back to
 * registration. The application state must become RegistrationState, the stored pin must be
 * emptied, and the registration screen must show over the main screen.
 */
package lime.taxi.key.lib.service;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.lang.reflect.Field;
import java.util.Map;

import lime.taxi.key.host.AppDriver;
import lime.taxi.key.host.AppTestRunner;
import lime.taxi.key.host.Journeys;
import lime.taxi.key.host.StandInApplication;
import lime.taxi.key.lib.service.appstates.RegistrationState;
import stubs.server.TaxiServerState;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The server no longer knows the client (401, NeedReloginError): the user is cleared and registration opens. */
@RunWith(AppTestRunner.class)
public class ReloginJobTest {
    @Test
    public void aClientTheServerForgotMustRegisterAgain() throws Exception {
        Journeys.deviceAt(55.7601, 37.6101);
        Activity main = Journeys.onMainScreen("9110000101");
        forget("+79110000101");
        // Nothing here prompts the app. The change has to come from the app's own next exchange
        // with the server after the removal, within twenty seconds.
        AppDriver.until(() -> ClientService.getInstance().getOrderController().getCurrentState() instanceof RegistrationState, 20000);
        // The pin is expected to become the empty string, not null.
        assertEquals("", ClientService.getInstance().getSettings().getUserInfo().getPin());
        Journeys.registrationShown(main);
    }

    /** The server drops the client's registration, as when its key is removed there. */
    private static void forget(String phone) throws ReflectiveOperationException {
        TaxiServerState state = StandInApplication.server().state;
        Field users = TaxiServerState.class.getDeclaredField("users");
        users.setAccessible(true);
        // The map is changed under the state object's lock, the same lock the other tests hold
        // when reading it.
        synchronized (state) {
            ((Map<?, ?>) users.get(state)).remove(phone);
        }
    }
}
