/*
 * Covers registration from the start screen: phone validation, PIN entry, a back press while the
 * PIN is being checked, and choosing a country. Each test starts the app with Journeys.startedApp
 * and reads the PINs the server sent through Journeys.sentPin, keyed by the full number with its
 * dial code. The country test changes the server data from OrderingSteps.serverData() and undoes
 * the change in a finally block. shakeOf reaches into the PIN fragment by reflection to find the
 * animator the error starts.
 */
package lime.taxi.key.lib.ngui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.animation.ObjectAnimator;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.google.android.material.textfield.TextInputLayout;

import lime.taxi.key.host.AppDriver;
import lime.taxi.key.host.AppTestRunner;
import lime.taxi.key.host.Journeys;
import lime.taxi.key.host.StandInApplication;
import lime.taxi.key.id14.R;
import lime.taxi.key.lib.service.ClientService;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Register by phone, PIN and profile, from the app's start to the main map. */
@RunWith(AppTestRunner.class)
public class RegistrationJobTest {
    @Test
    public void phonePinAndProfileLeadToTheMainMap() {
        Activity activity = Journeys.startedApp();
        // With the phone field empty, OK must leave an error on layPhone.
        activity.findViewById(R.id.btnOK).performClick();
        AppDriver.settle(500);
        assertEquals("Неверный номер телефона", String.valueOf(((TextInputLayout) activity.findViewById(R.id.layPhone)).getError()));
        ((EditText) activity.findViewById(R.id.edPhone)).setText("12");
        activity.findViewById(R.id.btnOK).performClick();
        AppDriver.settle(500);
        assertEquals("Неверный номер телефона", String.valueOf(((TextInputLayout) activity.findViewById(R.id.layPhone)).getError()));
        // "12" becomes "+712" with the dial code, and no PIN may be recorded for it.
        assertEquals(null, Journeys.sentPin("+712"));

        activity = Journeys.registered("9161110201", "Пётр", "petr@example.com");
        // After a full registration the app lands on frmRedirect, and the profile name is read
        // back from the server.
        assertTrue(activity instanceof frmRedirect);
        assertEquals("Пётр", StandInApplication.server().state.getUserPrefences(ClientService.getInstance().getSettings().getAuthRec()).getUserProfile().getUserName());
    }

    @Test
    public void aWrongPinShowsTheErrorAndShakes() throws Exception {
        Activity start = Journeys.startedApp();
        ((EditText) start.findViewById(R.id.edPhone)).setText("9161110202");
        start.findViewById(R.id.btnOK).performClick();
        AppDriver.settle(1500);
        // The settle gives the PIN request time; followAll then moves to the last activity
        // started, the PIN screen.
        Activity activity = AppDriver.followAll(start);
        String pin = Journeys.sentPin("+79161110202");
        // Changes only the first digit, so the code always differs: "1234" becomes "2234" and
        // "5678" becomes "1678".
        String wrong = pin.charAt(0) == '1' ? "2" + pin.substring(1) : "1" + pin.substring(1);
        Journeys.typePin(activity.getWindow().getDecorView(), wrong);
        TextInputLayout layPin = activity.findViewById(R.id.layPinCode);
        AppDriver.until(() -> layPin.getError() != null, 5000);
        assertEquals("Неверный код", String.valueOf(layPin.getError()));
        // The shake animator must target the PIN fields' container, llPasswordEditor.
        assertEquals("the PIN fields shake", activity.findViewById(R.id.llPasswordEditor), shakeOf(activity).getTarget());
        // After a wrong attempt the PIN on record for the number is still the first one.
        assertEquals(pin, Journeys.sentPin("+79161110202"));
    }

    @Test
    public void backDuringThePinCheckStaysOnThePhone() {
        Activity start = Journeys.startedApp();
        ((EditText) start.findViewById(R.id.edPhone)).setText("9161110203");
        start.findViewById(R.id.btnOK).performClick();
        AppDriver.settle(1500);
        Activity activity = AppDriver.followAll(start);
        String pin = Journeys.sentPin("+79161110203");
        // the stand-in answers the PIN check only after the user has gone back
        synchronized (StandInApplication.server().state) {
            Journeys.typePin(activity.getWindow().getDecorView(), pin);
            activity.onBackPressed();
            AppDriver.settle(200);
        }
        // Once the lock is released, the settle lets the delayed answer arrive before the screen
        // is checked.
        AppDriver.settle(1500);
        assertTrue("the phone screen stays", activity.findViewById(R.id.edPhone) != null);
        // edUserName belongs to the profile step, so its absence shows the accepted PIN did not
        // move the app forward.
        assertEquals(null, activity.findViewById(R.id.edUserName));
    }

    /** The app is left on the phone screen and comes back: the number submitted then is still sent. */
    @Test
    public void aNumberSubmittedAfterTheAppCameBackIsSent() {
        Activity start = Journeys.startedApp();
        // Pausing and resuming comes before any input, so the submit happens on the resumed
        // screen.
        AppDriver.pauseAndResume(start);
        ((EditText) start.findViewById(R.id.edPhone)).setText("9161110204");
        start.findViewById(R.id.btnOK).performClick();
        AppDriver.settle(1500);
        assertTrue("a PIN is sent", Journeys.sentPin("+79161110204") != null);
    }

    /** The device's own country (US here) picked while another is chosen and digits are typed: its dial code is taken. */
    @Test
    public void theDevicesCountryPickedTakesItsDialCode() throws Exception {
        // The first district's countryISOList gains "US", and the finally block removes that last
        // entry even if an assertion fails.
        ArrayNode countries = (ArrayNode) OrderingSteps.serverData().get("districts").get(0).get("config").get("countryISOList");
        countries.add("US");
        try {
            Activity start = Journeys.startedApp();
            ((EditText) start.findViewById(R.id.edPhone)).setText("9162345678");
            start.findViewById(R.id.llChooseCountry).performClick();
            AppDriver.settle(500);
            Journeys.tapRow(start, "+1");
            assertEquals("+1", ((TextView) start.findViewById(R.id.tvPhoneCode)).getText().toString());
            // Picking the country clears the digits typed under the previous one.
            assertEquals("", ((EditText) start.findViewById(R.id.edPhone)).getText().toString());
        } finally {
            countries.remove(countries.size() - 1);
        }
    }

    /**
     * Returns the private shakeAnimator field of the first frmRegisterPinCode fragment of the
     * activity; if no such fragment is attached, it throws an AssertionError.
     */
    private static ObjectAnimator shakeOf(Activity activity) throws ReflectiveOperationException {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof frmRegisterPinCode) {
                Field shake = frmRegisterPinCode.class.getDeclaredField("shakeAnimator");
                shake.setAccessible(true);
                return (ObjectAnimator) shake.get(f);
            }
        }
        throw new AssertionError("no PIN screen");
    }
}
