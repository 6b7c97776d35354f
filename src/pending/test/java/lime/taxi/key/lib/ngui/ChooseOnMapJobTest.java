package lime.taxi.key.lib.ngui;

import android.app.Activity;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;

import lime.taxi.key.host.AppDriver;
import lime.taxi.key.host.AppTestRunner;
import lime.taxi.key.host.Journeys;
import lime.taxi.key.id14.R;

/**
 * Job 4: a slot picked on the map (frmChooseOnMap). Waits here: the replaced frmFromMap's view is
 * destroyed after its exit animation, once the chooser is already resumed, and its onDestroyView hides
 * the shared map frame (with the address card) the chooser shows.
 */
@RunWith(AppTestRunner.class)
public class ChooseOnMapJobTest {
    @Test
    public void destinationPickedOnTheMap() {
        Journeys.deviceAt(55.7601, 37.6101);
        Activity activity = Journeys.onMainScreen("9111000005");
        shows(activity, "Тверская улица, 7");
        activity.findViewById(R.id.btnSearchTo).findViewById(R.id.content).performClick();
        AppDriver.settle(1500);
        AppDriver.top(activity).findViewById(R.id.btnChooseOnMap).findViewById(R.id.content).performClick();
        AppDriver.settle(1500);
        Journeys.print("chooser", activity);
        drag(activity, new LatLng(55.7700, 37.6300));
        shows(activity, "Садовая улица, 18");
        Journeys.print("chooser dragged", activity);
        Journeys.tap(activity, "Выбрать");
        AppDriver.settle(1500);
        Journeys.print("chosen", activity);
        shows(activity, "Заказать такси");
        shows(activity, "Садовая улица, 18");
    }

    /** The user drags the map until the point is under the centre, then lets go. */
    private static void drag(Activity activity, LatLng point) {
        MapView map = activity.findViewById(R.id.mapView);
        PointF[] from = new PointF[1];
        map.getMapAsync(mapboxMap -> from[0] = mapboxMap.getProjection().toScreenLocation(point));
        float x = map.getWidth() / 2f;
        float y = map.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from[0].x, from[0].y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y, 0));
        AppDriver.settle(200);
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y, 0));
    }

    static void shows(Activity activity, String text) {
        try {
            AppDriver.until(() -> AppDriver.withText(AppDriver.top(activity), text) != null, 6000);
        } catch (AssertionError e) {
            throw new AssertionError("no \"" + text + "\" on screen: " + AppDriver.describe(AppDriver.top(activity)));
        }
    }
}
