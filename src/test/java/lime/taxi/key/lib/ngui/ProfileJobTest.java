/*
 * Walks one signed-in client through settings, profile editing, the e-mail dialog and log-out,
 * checking the server state from StandInApplication.server() along the way. The auth record read
 * at the start is the key for every server lookup. The order of steps matters: the edit is saved
 * and the editor backgrounded before the server is read, the dialog is expected on the next visit
 * to settings, and log-out comes last.
 */
package lime.taxi.key.lib.ngui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Bundle;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import lime.taxi.key.host.AppDriver;
import lime.taxi.key.host.AppTestRunner;
import lime.taxi.key.host.Journeys;
import lime.taxi.key.host.StandInApplication;
import lime.taxi.key.lib.service.appstates.RegistrationState;
import lime.taxi.key.id14.R;
import lime.taxi.key.lib.service.ClientService;
import lime.taxi.taxiclient.webAPIv2.ParamReqAuthRec;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Drawer → settings, the profile edited and saved, the e-mail-confirm dialog, log out. */
@RunWith(AppTestRunner.class)
public class ProfileJobTest {
    @Test
    public void editProfileThenLogOut() {
        Activity main = Journeys.onMainScreen("9161110211");
        ParamReqAuthRec auth = ClientService.getInstance().getSettings().getAuthRec();
        main.findViewById(R.id.liPreferences).performClick();
        AppDriver.settle(1000);
        // The name the server held before editing must be on screen, so the later check of the new
        // name proves a change.
        assertNotNull(AppDriver.withText(AppDriver.top(main), "Иван"));

        main.findViewById(R.id.btnEdit).performClick();
        AppDriver.settle(300);
        // AppDriver.follow returns the activity started from main, here the editor opened by
        // btnEdit.
        Activity edit = AppDriver.follow(main);
        ((EditText) edit.findViewById(R.id.edName)).setText("Мария");
        ((EditText) edit.findViewById(R.id.edEmail)).setText("maria@example.com");
        edit.findViewById(R.id.btnOK).performClick();
        // the user leaves the app while the profile is saved
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        // Pause, stop and state saving run in Android's order for leaving the app, right after OK,
        // so the save must go through with the editor in the background.
        android.callActivityOnPause(edit);
        android.callActivityOnStop(edit);
        android.callActivityOnSaveInstanceState(edit, new Bundle());
        // The wait for the editor to finish, up to 5 s, comes before the server values are read.
        AppDriver.until(edit::isFinishing, 5000);
        assertEquals("Мария", StandInApplication.server().state.getUserPrefences(auth).getUserProfile().getUserName());
        assertEquals("maria@example.com", StandInApplication.server().state.getUserPrefences(auth).getUserProfile().getEmail());

        main.findViewById(R.id.liPreferences).performClick();
        AppDriver.settle(1000);
        assertNotNull("e-mail-confirm dialog", AppDriver.withText(AppDriver.top(main), "Подтверждение e-mail"));
        Journeys.tap(main, "ОК");
        assertNotNull(AppDriver.withText(AppDriver.top(main), "Мария"));

        main.findViewById(R.id.btnExit).performClick();
        AppDriver.until(() -> AppDriver.top(main) != main.getWindow().getDecorView(), 10000); // the confirm dialog
        Journeys.tap(main, "Выйти");
        AppDriver.until(() -> ClientService.getInstance().getOrderController().getCurrentState() instanceof RegistrationState, 20000);
        // String.valueOf turns a null phone into "null" and replace strips it, so a null or an
        // empty phone gives "" and passes, while any stored number fails.
        assertEquals("", String.valueOf(ClientService.getInstance().getSettings().getUserInfo().getPhone()).replace("null", ""));
        Journeys.registrationShown(main);
    }
}
