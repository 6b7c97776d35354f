package lime.taxi.key.lib.service.appstates;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import lime.taxi.key.host.AppDriver;
import lime.taxi.key.host.AppTestRunner;
import lime.taxi.key.host.Journeys;
import lime.taxi.key.lib.ngui.frmExternalLinkReceiver;

/** A link with a route opens the composer with both addresses filled; with no pickup the order asks for one. */
@RunWith(AppTestRunner.class)
public class DeepLinkJobTest {
    @Test
    public void linkWithRouteOpensTheComposerWithBothAddresses() {
        Journeys.deviceAt(55.7601, 37.6101);
        Activity activity = Journeys.onMainScreen("9111000001");
        Journeys.shows(activity, "Тверская улица, 7");
        // a broken start point: the order asks for the pickup, whose screen starts locating the device
        Uri link = Uri.parse("https://taxi.example.com/order?start_latitude=55,74x&start_longitude=37.6550&to_address="
                + Uri.encode("Парк") + "&end_latitude=55.7298&end_longitude=37.6010");
        activity = AppDriver.followAll(Robolectric.buildActivity(frmExternalLinkReceiver.class, new Intent(Intent.ACTION_VIEW, link)).setup().get());
        Journeys.tap(activity, "Заказать такси");
        Journeys.shows(activity, "Укажите, откуда поедете");
        link = Uri.parse("https://taxi.example.com/order?from_address=" + Uri.encode("Вокзал")
                + "&start_latitude=55.7765&start_longitude=37.6550&to_address=" + Uri.encode("Парк")
                + "&end_latitude=55.7298&end_longitude=37.6010");
        Activity receiver = Robolectric.buildActivity(frmExternalLinkReceiver.class,
                new Intent(Intent.ACTION_VIEW, link)).setup().get();
        activity = AppDriver.followAll(receiver);
        Journeys.shows(activity, "Вокзал");
        Journeys.shows(activity, "Парк");
        Journeys.shows(activity, "Заказать такси");

        // a link with the destination alone: the order asks for the pickup first
        link = Uri.parse("https://taxi.example.com/order?to_address=" + Uri.encode("Музей")
                + "&end_latitude=55.7400&end_longitude=37.6200");
        receiver = Robolectric.buildActivity(frmExternalLinkReceiver.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        activity = AppDriver.followAll(receiver);
        Journeys.shows(activity, "Музей");
        Journeys.tap(activity, "Заказать такси");
        Journeys.shows(activity, "Укажите, откуда поедете");
    }
}
