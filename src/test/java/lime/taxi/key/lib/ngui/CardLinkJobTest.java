package lime.taxi.key.lib.ngui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;

import lime.taxi.key.host.AppDriver;
import lime.taxi.key.host.AppTestRunner;
import lime.taxi.key.host.Journeys;
import lime.taxi.key.host.StandInApplication;
import lime.taxi.key.id14.R;
import lime.taxi.key.lib.web.WebClients;
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo;
import stubs.server.TaxiServerState;

import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;

/** Linking a bank card through the gateway's page: declined shows the app's card error; approved lists the card, and an order is paid by it. */
@RunWith(AppTestRunner.class)
public class CardLinkJobTest {
    @Test
    public void declinedCardShowsTheErrorAndAnApprovedOneIsListedAndUsed() throws Exception {
        StandInApplication.server().state.stepMillis = 600_000; // no car found nor alternative offered while the search screen is checked
        Activity activity = Journeys.composedOrder("9112000021");
        Journeys.shows(activity, "107\u00a0р");
        addCard(activity);
        Journeys.shows(activity, "Не удалось привязать карту");
        Journeys.tap(activity, "ОК");
        Journeys.shows(activity, "Добавить карту");

        TaxiServerState.cardGatewayApproves = true;
        try {
            addCard(activity);
        } finally {
            TaxiServerState.cardGatewayApproves = false;
        }
        Journeys.shows(activity, "Банковские карты");
        String card = OrderingSteps.shownStartingWith(activity, "4111 11** **** ");
        Journeys.tapRow(activity, card);
        Journeys.tap(activity, "Готово");
        Journeys.tap(activity, "Заказать такси");
        AppDriver.settle(2000);
        activity = AppDriver.followAll(activity);
        Journeys.shows(activity, "Ищем машину");
        ParamRespOrderInfo order = OrderingSteps.serverOrderOf("+79112000021");
        assertTrue(order.isWithcardpayment());
        assertEquals(card.substring(card.length() - 4), lastDigitsOf(order));
    }

    private static String lastDigitsOf(ParamRespOrderInfo order) throws Exception {
        String masked = OrderingSteps.cardOf("+79112000021", order.getBindingid());
        return masked.substring(masked.length() - 4);
    }

    /** From the composer: payment sheet, "add card", confirm, and the gateway's page with its link followed. */
    private static void addCard(Activity activity) throws Exception {
        if (AppDriver.withText(AppDriver.top(activity), "Добавить карту") == null) {
            activity.findViewById(R.id.liPayType).performClick();
            AppDriver.settle(1000);
        }
        Journeys.tapRow(activity, "Добавить карту");
        Journeys.tap(activity, "Привязать");
        AppDriver.settle(2000);
        // the WebView's part (Robolectric's loads nothing): open the page the app loaded, follow its link as a tap would
        WebView web = OrderingSteps.find(activity.getWindow().getDecorView(), WebView.class);
        String page = WebClients.createOkHttpClient().newCall(new Request.Builder().url(Shadows.shadowOf(web).getLastLoadedUrl()).build())
                .execute().body().string();
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.replaceAll("(?s).*href=\"([^\"]*)\".*", "$1"));
        AppDriver.settle(3000);
    }
}
