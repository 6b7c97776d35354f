package lime.taxi.key.lib.ngui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.lang.reflect.Field;
import java.util.Collections;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import lime.taxi.key.host.AppDriver;
import lime.taxi.key.host.AppTestRunner;
import lime.taxi.key.host.Journeys;
import lime.taxi.key.host.StandInApplication;
import lime.taxi.key.id14.R;
import stubs.server.TaxiServerState;

/** The pickup point on the map: found from the device location (its card opens the search), moved by dragging the map, recentred; the entrance comment the config asks for; without destination as the tariff allows; the recent-destination tips; the map chooser. */
@RunWith(AppTestRunner.class)
public class PickupOnMapJobTest {
    @Test
    public void deviceLocationIsReverseGeocodedToThePickupCard() {
        // The location must be set before the main screen opens, so that the first fix is reverse
        // geocoded into the pickup card.
        Journeys.deviceAt(55.7601, 37.6101);
        Activity activity = Journeys.onMainScreen("9001110301");
        shows(activity, "Тверская улица, 7");

        shows(activity, "Москва");
        // A tap on the address card opens the search, whose pickup field must then exist in the
        // top window.
        activity.findViewById(R.id.llAddress).performClick();
        AppDriver.settle(1500);
        assertNotNull(AppDriver.top(activity).findViewById(R.id.edtSearchFrom));
    }

    @Test
    public void draggedMapIsGeocodedAfterReleaseAndTheButtonRecentres() {
        Journeys.deviceAt(55.7601, 37.6101);
        Activity activity = Journeys.onMainScreen("9111000003");
        shows(activity, "Тверская улица, 7");

        // After the drag, the point sits under the map centre, and the card changes only once the
        // finger is lifted and the address for the new centre arrives.
        drag(activity, new LatLng(55.7640, 37.6060));
        shows(activity, "Тверская улица, 15");
        // This proves the card's address was replaced, not shown beside the old one.
        assertNull(AppDriver.withText(AppDriver.top(activity), "Тверская улица, 7"));

        // The recentre button moves the map back to the device location, which geocodes again to
        // the first address.
        activity.findViewById(R.id.fbCurrentLocation).performClick();
        shows(activity, "Тверская улица, 7");

        drag(activity, new LatLng(59.9343, 30.3351));
        shows(activity, "Регион не обслуживается");

        // let go before the map has settled: the search still runs once it settles
        drag(activity, new LatLng(55.7640, 37.6060), 0);
        shows(activity, "Тверская улица, 15");
    }

    @Test
    public void imHereAsksForTheEntranceWhenTheConfigRequiresIt() throws Exception {
        everyDistrict("config", "needRequestCommentToAddress", true);
        Journeys.deviceAt(55.7601, 37.6101);
        Activity activity = Journeys.onMainScreen("9111000004");
        shows(activity, "Тверская улица, 7");

        Journeys.tap(activity, "Я здесь");
        // Confirming the pickup opens the comment prompt here only because of the flag set above.
        Journeys.tap(activity, "Готово");
        shows(activity, "Укажите комментарий к адресу");
        ((EditText) AppDriver.top(activity).findViewById(R.id.edComment)).setText("подъезд 2");
        Journeys.tap(activity, "Готово");
        shows(activity, "Заказать такси");
        // The comment is appended to the pickup address after a comma.
        shows(activity, "Тверская улица, 7, подъезд 2");
    }

    /** Enter on the keyboard confirms the entrance comment once: the composer opens with it. */
    @Test
    public void entranceCommentConfirmedWithTheEnterKey() throws Exception {
        everyDistrict("config", "needRequestCommentToAddress", true);
        Journeys.deviceAt(55.7601, 37.6101);
        Activity activity = Journeys.onMainScreen("9111000005");
        shows(activity, "Тверская улица, 7");

        Journeys.tap(activity, "Я здесь");
        Journeys.tap(activity, "Готово");
        shows(activity, "Укажите комментарий к адресу");
        EditText comment = AppDriver.top(activity).findViewById(R.id.edComment);
        comment.setText("подъезд 2");
        // Both a down and an up event are sent, as a real key press would send them. The check
        // that follows sees the composer open with the comment.
        comment.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        comment.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        shows(activity, "Заказать такси");
        shows(activity, "Тверская улица, 7, подъезд 2");
    }

    /** A destination picked on the map (frmChooseOnMap) over the pickup screen it replaced. */
    @Test
    public void destinationPickedOnTheMapChooser() {
        Journeys.deviceAt(55.7601, 37.6101);
        Activity activity = Journeys.onMainScreen("9120000001");
        shows(activity, "Тверская улица, 7");
        // The click goes to the inner content view of the button, which is the part that handles
        // it.
        activity.findViewById(R.id.btnSearchTo).findViewById(R.id.content).performClick();
        AppDriver.settle(1500);
        AppDriver.top(activity).findViewById(R.id.btnChooseOnMap).findViewById(R.id.content).performClick();
        AppDriver.settle(1500);
        // The chooser shows the map view, and the drag below picks the destination on it.
        assertTrue(activity.findViewById(R.id.mapView).isShown());

        drag(activity, new LatLng(55.7700, 37.6300));
        shows(activity, "Садовая улица, 18");
        Journeys.tap(activity, "Выбрать");
        shows(activity, "Заказать такси");
        shows(activity, "Тверская улица, 7");
        shows(activity, "Садовая улица, 18");
    }

    @Test
    public void withoutDestinationOpensTheComposerWithThePickupOnly() {
        Journeys.deviceAt(55.7601, 37.6101);
        Activity activity = Journeys.onMainScreen("9120000002");
        shows(activity, "Тверская улица, 7");

        activity.findViewById(R.id.btnWithOutTo).performClick();
        shows(activity, "Заказать такси");
        shows(activity, "Тверская улица, 7");
        shows(activity, "Куда поедете?");
    }

    @Test
    public void withoutDestinationIsHiddenWhenTheTariffRequiresOne() throws Exception {
        // Every tariff of every district gets requiredAddressTo, so whichever tariff the app picks
        // needs a destination.
        everyDistrict("tariffs", "requiredAddressTo", true);
        Journeys.deviceAt(55.7601, 37.6101);
        Activity activity = Journeys.onMainScreen("9120000005");
        shows(activity, "Тверская улица, 7");
        // The button can show until the tariffs are known, so visibility is polled for up to 8 s
        // rather than checked once.
        AppDriver.until(() -> !activity.findViewById(R.id.btnWithOutTo).isShown(), 8000);
    }

    @Test
    public void backOnThePickupScreenARecentDestinationIsATipAndADragStillGeocodes() {
        Activity activity = Journeys.composedOrder("9120000003");
        // Back from the composer returns to the pickup screen, which shows the destination prompt.
        activity.onBackPressed();
        shows(activity, "Куда?");
        AppDriver.settle(1000);
        drag(activity, new LatLng(55.7700, 37.6300));
        shows(activity, "Садовая улица, 18");

        // The destination of the earlier order is offered as a tip row, and tapping it reopens the
        // composer with it.
        Journeys.tapRow(activity, "Тверская улица, 15");
        shows(activity, "Заказать такси");
        shows(activity, "Тверская улица, 15");
    }

    /** The stand-in's loaded data: the field set in each district's config or in each of its tariffs. */
    private static void everyDistrict(String part, String field, boolean value) throws Exception {
        // data is private in TaxiServerState, so it is read by reflection and changed in place
        // under the state's monitor.
        Field data = TaxiServerState.class.getDeclaredField("data");
        data.setAccessible(true);
        synchronized (StandInApplication.server().state) {
            for (JsonNode district : ((JsonNode) data.get(StandInApplication.server().state)).get("districts")) {
                // An array part such as tariffs has each element set. An object part such as
                // config is wrapped in a one-element list so the same loop sets it. Each element
                // must be an ObjectNode for put.
                for (JsonNode node : district.get(part).isArray() ? district.get(part) : Collections.singletonList(district.get(part))) {
                    ((ObjectNode) node).put(field, value);
                }
            }
        }
    }

    /** The stand-in's data as loaded, for the next test of this JVM. */
    @After
    public void standInDataAsLoaded() throws Exception {
        // Both flags are set back to false after every test, whether or not the test changed them,
        // so later tests in this JVM see the data without these changes.
        everyDistrict("config", "needRequestCommentToAddress", false);
        everyDistrict("tariffs", "requiredAddressTo", false);
    }

    /** The user drags the map until the point is under the centre, then lets go. */
    static void drag(Activity activity, LatLng point) {
        drag(activity, point, 200);
    }

    /** As drag, holding the finger still for holdMs before letting go. */
    static void drag(Activity activity, LatLng point, long holdMs) {
        // The target's screen position is taken from the map's projection. from[0] is filled only
        // if getMapAsync runs its callback before the touch events below.
        MapView map = activity.findViewById(R.id.mapView);
        PointF[] from = new PointF[1];
        map.getMapAsync(mapboxMap -> from[0] = mapboxMap.getProjection().toScreenLocation(point));
        float x = map.getWidth() / 2f;
        float y = map.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Pressing at the point and moving to the view's centre pans the map so that the point
        // ends up under the centre. Event times run t, t+100 and t+300 from one down time, forming
        // a single gesture.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from[0].x, from[0].y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y, 0));
        // The finger rests for holdMs before lifting, giving the map time to settle unless holdMs
        // is 0.
        AppDriver.settle(holdMs);
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y, 0));
    }

    static void shows(Activity activity, String text) {
        try {
            // The text is polled for up to 6 s, and on timeout the error lists what the top window
            // does show.
            AppDriver.until(() -> AppDriver.withText(AppDriver.top(activity), text) != null, 6000);
        } catch (AssertionError e) {
            throw new AssertionError("no \"" + text + "\" on screen: " + AppDriver.describe(AppDriver.top(activity)));
        }
    }
}
