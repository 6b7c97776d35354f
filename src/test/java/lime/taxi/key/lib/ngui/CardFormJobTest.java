package lime.taxi.key.lib.ngui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;

import com.fasterxml.jackson.databind.node.ObjectNode;

import lime.taxi.key.host.AppDriver;
import lime.taxi.key.host.AppTestRunner;
import lime.taxi.key.host.Journeys;
import lime.taxi.key.host.StandInApplication;
import lime.taxi.key.id14.R;
import lime.taxi.key.lib.web.SbrfCardClient;
import lime.taxi.key.lib.web.WebClients;
import stubs.server.TaxiServerState;

import okhttp3.FormBody;
import okhttp3.Request;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;

/** The app's own card form: where the district's gateway takes the card in the app, a bad number, expiry or CVV is refused; a good card goes to the bank, which declines, or binds it when a test lets it. */
@RunWith(AppTestRunner.class)
public class CardFormJobTest {
    @After
    public void gatewayPageAndDeclinedAgain() throws Exception {
        ((ObjectNode) OrderingSteps.serverData().get("districts").get(0)).put("cardGateway", "page");
        SbrfCardClient.approved = false;
        TaxiServerState.cardGatewayApproves = false;
    }

    @Test
    public void badCardDataIsRefusedAGoodCardIsDeclinedThenBound() throws Exception {
        ((ObjectNode) OrderingSteps.serverData().get("districts").get(0)).put("cardGateway", "form");
        Journeys.deviceAt(55.7601, 37.6101);
        Activity activity = Journeys.onMainScreen("9140000001");
        openForm(activity);
        assertRefused(activity, "4111 1111 1111 1112", "12/30", "123");
        assertRefused(activity, "4111 1111 1111 1111", "13/30", "123");
        assertRefused(activity, "4111 1111 1111 1111", "12/30", "12");

        type(activity, "4111 1111 1111 1111", "12/30", "123");
        activity.findViewById(R.id.btnAdd).performClick();
        AppDriver.settle(1500);
        assertShown(activity, "Не удалось привязать карту");
        assertTrue(activity.findViewById(R.id.edCardNum) == null);

        openForm(activity);
        activity = AppDriver.recreate(activity); // the form is recreated (a rotation) before the card is typed
        type(activity, "5555 5555 5555 4444", "09/28", "321");
        SbrfCardClient.approved = true;
        TaxiServerState.cardGatewayApproves = true;
        activity.findViewById(R.id.btnAdd).performClick();
        AppDriver.settle(1500);
        // the WebView's part (Robolectric's loads nothing): post the 3-D Secure form the app loaded, follow the bank's link
        WebView web = OrderingSteps.find(activity.getWindow().getDecorView(), WebView.class);
        String form = Shadows.shadowOf(web).getLastLoadData().data;
        FormBody.Builder fields = new FormBody.Builder();
        for (java.util.regex.Matcher m = java.util.regex.Pattern.compile("name='([^']*)' type='hidden' value='([^']*)'").matcher(form); m.find(); ) {
            fields.add(m.group(1), m.group(2));
        }
        String page = WebClients.createOkHttpClient().newCall(new Request.Builder()
                .url(form.replaceAll("(?s).*action='([^']*)'.*", "$1")).post(fields.build()).build()).execute().body().string();
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.replaceAll("(?s).*href=\"([^\"]*)\".*", "$1"));
        Journeys.shows(activity, "Способ оплаты");
        Journeys.shows(activity, "5555 55** **** 4444"); // the card typed, as the bank got it
        assertEquals("09/28", StandInApplication.server().state.getCardBinds(
                lime.taxi.key.lib.service.ClientService.getInstance().getSettings().getAuthRec()).getCardBindList().get(0).getExpiryDate());
    }

    /** From the drawer: payment methods, "add card", confirm: the district's gateway opens the card form. */
    private static void openForm(Activity activity) {
        if (AppDriver.withText(AppDriver.top(activity), "Добавить карту") == null) {
            activity.findViewById(R.id.liCardsInfo).performClick();
            AppDriver.settle(1000);
        }
        Journeys.tapRow(activity, "Добавить карту");
        Journeys.tap(activity, "Привязать");
        AppDriver.until(() -> activity.findViewById(R.id.edCardNum) != null, 5000);
    }

    private static void type(Activity activity, String number, String expiry, String cvv) {
        ((EditText) activity.findViewById(R.id.edCardNum)).setText(number);
        ((EditText) activity.findViewById(R.id.edExpDate)).setText(expiry);
        ((EditText) activity.findViewById(R.id.edCVV)).setText(cvv);
        AppDriver.settle(200);
    }

    /** The form says the data is wrong, stays open, and the bank gets nothing. */
    private static void assertRefused(Activity activity, String number, String expiry, String cvv) {
        type(activity, number, expiry, cvv);
        activity.findViewById(R.id.btnAdd).performClick();
        assertShown(activity, "Проверьте данные карты");
        AppDriver.settle(300);
        assertTrue(activity.findViewById(R.id.edCardNum) != null);
    }

    /** The screen (its snackbar) shows this text. */
    private static void assertShown(Activity activity, String text) {
        AppDriver.until(() -> AppDriver.withText(activity.getWindow().getDecorView(), text) != null, 15000);
    }
}
