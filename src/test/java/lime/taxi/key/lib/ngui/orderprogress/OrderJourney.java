package lime.taxi.key.lib.ngui.orderprogress;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.RuntimeEnvironment;

import lime.taxi.key.host.AppDriver;
import lime.taxi.key.host.Journeys;
import lime.taxi.key.id14.R;
import lime.taxi.key.lib.dao.ComposingOrderData;
import lime.taxi.key.lib.service.ClientService;

/** A new user at Тверская 1 who orders a taxi to Ленинский проспект 30; ends on the order's progress screen. */
final class OrderJourney {
    static String refId;

    private OrderJourney() {
    }

    static Activity ordered(String phone) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(55.7570);
        here.setLongitude(37.6130);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // the alarm's sound plays as a one-second clip
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        Activity activity = Journeys.onMainScreen(phone);
        ClientService service = ClientService.getInstance();
        // the destination, as the search screen hands it to the composing order, and the price check the main screen runs
        ComposingOrderData order = service.getOrderSession().getComposingOrder();
        AppDriver.until(() -> order.getAddressFrom().toPoint() != null, 5000);
        order.setAddressByIdent(service.getSettings().getAddressProvider().findAddresses(55.7120, 37.5800, 0.1, 1).get(0), order.getNthIdent(2));
        order.checkOrderParamsAsync();
        AppDriver.until(() -> order.getEstimCostInfo() != null, 5000);
        // the create button's work (OrderPresenter.refreshOrder)
        refId = order.getRefid();
        new Thread(() -> service.createOrderAndCheck(order)).start();
        Activity[] now = {activity};
        AppDriver.until(() -> (now[0] = shown(now[0])) != null && progressOf(now[0]) instanceof frmOrderProgressOnMap, 15000);
        return now[0];
    }

    /** The activity the app shows now: follows the screens it started. */
    static Activity shown(Activity activity) {
        for (int i = 0; i < 10; i++) {
            android.content.Intent next = shadowOf(activity).peekNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(activity.getClass().getName())
                    && (next.getFlags() & android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                // SINGLE_TOP: Android hands the intent to the activity on top instead of creating another
                shadowOf(activity).getNextStartedActivity();
                try {
                    java.lang.reflect.Method onNewIntent = Activity.class.getDeclaredMethod("onNewIntent", android.content.Intent.class);
                    onNewIntent.setAccessible(true);
                    onNewIntent.invoke(activity, next);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                AppDriver.settle(300);
                continue;
            }
            Activity started = AppDriver.follow(activity);
            if (started == activity) {
                return activity;
            }
            activity = started;
        }
        return activity;
    }

    /** The order's state on the stand-in server. */
    static int serverState() {
        lime.taxi.taxiclient.webAPIv2.ParamReqOrderAction action = new lime.taxi.taxiclient.webAPIv2.ParamReqOrderAction();
        action.setAuthrec(ClientService.getInstance().getSettings().getAuthRec());
        action.setRefid(refId);
        return lime.taxi.key.host.StandInApplication.server().state.getCurrentOrderInfo(action).getState();
    }

    static boolean shows(Activity activity, String text) {
        return AppDriver.withText(AppDriver.top(activity), text) != null;
    }

    static Fragment progressOf(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }
}
