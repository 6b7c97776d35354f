package lime.taxi.key.lib.ngui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import lime.taxi.key.host.AppDriver;
import lime.taxi.key.host.AppTestRunner;
import lime.taxi.key.host.Journeys;
import lime.taxi.key.host.StandInApplication;
import lime.taxi.key.id14.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The tariffs page and the config's extra menu item in the browser screen; an app link with a promo code pre-fills the promo screen. */
@RunWith(AppTestRunner.class)
public class LinksJobTest {
    @Test
    public void tariffsAndExtraItemOpenInTheBrowser() {
        Activity main = Journeys.onMainScreen("9114000006");
        String pages = StandInApplication.server().baseUrl() + "/pages/";

        main.findViewById(R.id.liAboutTarrifs).performClick();
        AppDriver.settle(1000);
        WebView page = main.findViewById(R.id.webView);
        assertEquals(pages + "tariffs", shadowOf(page).getLastLoadedUrl());
        // a link to another site opens the system browser, one on the same site stays
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.org/"));
        Intent outside = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://example.org/", outside.getDataString());
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, pages + "rules"));

        ((ViewGroup) main.findViewById(R.id.llAddItems)).getChildAt(0).performClick();
        AppDriver.settle(1000);
        page = main.findViewById(R.id.webView);
        assertEquals(pages + "tariffs", shadowOf(page).getLastLoadedUrl());
        // no app on the device opens the link to another site: the browser screen stays
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.org/"));
    }

    @Test
    public void promoLinkPrefillsThePromoCode() {
        Activity main = Journeys.onMainScreen("9114000007");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://taxi.example.com/promo/friend100"));
        // as Android does: the link's screen comes to the front, the main screen gets the new intent, then resumes
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        android.callActivityOnPause(main);
        Activity receiver = Robolectric.buildActivity(frmExternalLinkReceiver.class, link).setup().get();
        assertTrue(receiver.isFinishing());
        Activity top = AppDriver.follow(receiver);
        android.callActivityOnResume(top);
        AppDriver.settle(500);
        Activity promo = AppDriver.follow(top);
        assertTrue("promo screen, not " + promo, promo instanceof frmInputPromoCode);
        assertEquals("FRIEND100", ((EditText) promo.findViewById(R.id.edPromoCode)).getText().toString());
    }
}
