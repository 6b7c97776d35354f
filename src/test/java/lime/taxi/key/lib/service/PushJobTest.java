/*
 * Feeds push messages straight into LimeFirebaseMessagingService.onMessageReceived and checks what
 * each payload type does: a title and body, a Base64 HTML page, a link, and a JSON registration
 * key. The first three open the message screen; the key opens nothing. A second test clears the
 * token the server holds for the user and checks that onTokenRefresh delivers the current token
 * again. The shown helper takes each screen from Robolectric's started-activity queue. Server
 * records are read by reflection under the server state object's lock.
 */
package lime.taxi.key.lib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.webkit.WebView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import lime.taxi.key.host.AppDriver;
import lime.taxi.key.host.AppTestRunner;
import lime.taxi.key.host.Journeys;
import lime.taxi.key.host.StandInApplication;
import lime.taxi.key.id14.R;
import lime.taxi.key.lib.ngui.frmFcmMessage;
import stubs.server.TaxiServerState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Push messages as Firebase hands them to the app (text, HTML, link, registration key) and the token refresh. */
@RunWith(AppTestRunner.class)
public class PushJobTest {
    @Test
    public void messagesOpenTheMessageScreenAndTheKeyIsStored() {
        Journeys.onMainScreen("9114000004");
        LimeFirebaseMessagingService service = Robolectric.setupService(LimeFirebaseMessagingService.class);

        // A message without payloadtype is shown as its title and body.
        service.onMessageReceived(new RemoteMessage.Builder("0@fcm.googleapis.com")
                .addData("title", "Новые тарифы").addData("body", "С понедельника дешевле").build());
        Activity text = shown();
        Journeys.shows(text, "Новые тарифы");
        Journeys.shows(text, "С понедельника дешевле");

        String html = "<p>Скидка 10%</p>";
        // Type 1 carries the page Base64-encoded. The WebView is expected to receive this encoded
        // string as its data, not the decoded HTML.
        String encoded = Base64.encodeToString(html.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        service.onMessageReceived(new RemoteMessage.Builder("0@fcm.googleapis.com")
                .addData("payloadtype", "1").addData("payload", encoded).build());
        WebView page = shown().findViewById(R.id.webView);
        assertEquals(encoded, shadowOf(page).getLastLoadData().data);

        // Type 2 carries a URL, which the message screen loads.
        service.onMessageReceived(new RemoteMessage.Builder("0@fcm.googleapis.com")
                .addData("payloadtype", "2").addData("payload", "https://localhost:8443/pages/news").build());
        page = shown().findViewById(R.id.webView);
        assertEquals("https://localhost:8443/pages/news", shadowOf(page).getLastLoadedUrl());

        // Type 4 carries JSON with a secretKey. Its value, 73519 here, must become the
        // registration state's pin.
        service.onMessageReceived(new RemoteMessage.Builder("0@fcm.googleapis.com")
                .addData("payload", "{\"secretKey\":\"73519\"}").addData("payloadtype", "4").build());
        // Each shown call already took its screen off the started-activity queue. A null here
        // therefore means type 4 started no activity.
        assertNull("no screen for a key", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("73519", ClientService.getInstance().getOrderController().registrationState.getPin());
    }

    @Test
    public void refreshedTokenReachesTheServer() throws Exception {
        Journeys.onMainScreen("9114000005");
        AppDriver.settle(1000);
        // The server keys users by the phone with a +7 prefix, so the digits passed to
        // onMainScreen become +79114000005.
        Object user = serverUser("+79114000005");
        Field token = user.getClass().getDeclaredField("token");
        token.setAccessible(true);
        // Clearing the stored token first makes the wait below meaningful: a non-null value can
        // only have come from the refresh.
        token.set(user, null);

        Robolectric.setupService(LimeFirebaseInstanceIDService.class).onTokenRefresh();
        AppDriver.until(() -> tokenOf(user, token) != null, 5000);
        // FirebaseInstanceId keeps one token per sender and scope for the process. Asking again
        // for sender 0 and scope FCM therefore returns the same token the app sent.
        assertEquals(FirebaseInstanceId.getInstance().getToken("0", "FCM"), tokenOf(user, token));
    }

    /** The message screen the service started, created as Android would. */
    private static Activity shown() {
        // Takes the next activity the app asked to start and requires it to be frmFcmMessage.
        // Robolectric only records the intent, so the screen is built here from that same intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(frmFcmMessage.class.getName(), started.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(frmFcmMessage.class, started).setup().get();
        AppDriver.settle(200);
        return activity;
    }

    /**
     * Returns the server's record for this phone from the private users map, or null if there is
     * none.
     */
    private static Object serverUser(String phone) throws ReflectiveOperationException {
        Field users = TaxiServerState.class.getDeclaredField("users");
        users.setAccessible(true);
        synchronized (StandInApplication.server().state) {
            return ((Map<?, ?>) users.get(StandInApplication.server().state)).get(phone);
        }
    }

    /**
     * Reads the field under the same lock as serverUser, so the polling in the token test sees the
     * server's write.
     */
    private static Object tokenOf(Object user, Field token) {
        synchronized (StandInApplication.server().state) {
            try {
                return token.get(user);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
