package lime.taxi.key.lib.ngui.orderprogress;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;

import lime.taxi.key.host.AppDriver;
import lime.taxi.key.host.Journeys;
import lime.taxi.key.lib.dao.ComposingOrderData;
import lime.taxi.key.lib.ngui.OrderingSteps;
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
        return orderedFrom(Journeys.onMainScreen(phone));
    }

    /** From the main screen: the order to Ленинский проспект 30 from where the device is; ends on the progress screen. */
    static Activity orderedFrom(Activity activity) {
        ClientService service = ClientService.getInstance();
        // the destination, as the search screen hands it to the composing order, and the price check the main screen runs
        ComposingOrderData order = service.getOrderSession().getComposingOrder();
        AppDriver.until(() -> order.getAddressFrom().toPoint() != null, 5000);
        order.setAddressByIdent(service.getSettings().getAddressProvider().findAddresses(55.7120, 37.5800, 0.1, 1).get(0), order.getNthIdent(2));
        order.checkOrderParamsAsync();
        AppDriver.until(() -> order.getEstimCostInfo() != null, 5000);
        // the create button's work (OrderPresenter.refreshOrder)
        refId = order.getRefid();
        // the order waits on the stand-in until the app shows it (the test's own pace follows)
        stubs.server.TaxiServerState state = lime.taxi.key.host.StandInApplication.server().state;
        long step = state.stepMillis;
        state.stepMillis = 600000;
        new Thread(() -> service.createOrderAndCheck(order)).start();
        Activity[] now = {activity};
        try {
            AppDriver.until(() -> (now[0] = shown(now[0])) != null && OrderingSteps.content(now[0]) instanceof frmOrderProgressOnMap, 15000);
        } catch (AssertionError e) {
            throw new AssertionError("no progress screen: " + AppDriver.describe(AppDriver.top(now[0])));
        } finally {
            state.stepMillis = step;
        }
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
        return serverInfo().getState();
    }

    /** The order as the stand-in server has it. */
    static lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo serverInfo() {
        lime.taxi.taxiclient.webAPIv2.ParamReqOrderAction action = new lime.taxi.taxiclient.webAPIv2.ParamReqOrderAction();
        action.setAuthrec(ClientService.getInstance().getSettings().getAuthRec());
        action.setRefid(refId);
        return lime.taxi.key.host.StandInApplication.server().state.getCurrentOrderInfo(action);
    }

    /** Creates the services the app started, as Android would (Robolectric only records the start). */
    static void startedServices() {
        android.content.Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() == null) {
                continue;
            }
            try {
                @SuppressWarnings("unchecked")
                Class<? extends android.app.Service> type = (Class<? extends android.app.Service>) Class.forName(intent.getComponent().getClassName());
                org.robolectric.Robolectric.buildService(type, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the app, creating the services it starts, until the order's notification says this (or starts with it). */
    static void awaitNotification(String text, long timeoutMs) {
        try {
            AppDriver.until(() -> {
                startedServices();
                return notificationText() != null && notificationText().startsWith(text);
            }, timeoutMs);
        } catch (AssertionError e) {
            throw new AssertionError("the notification says \"" + notificationText() + "\", not \"" + text + "\"");
        }
    }

    /** The text of the order's notification (OrderService1's id), or null. */
    static String notificationText() {
        android.app.NotificationManager nm = (android.app.NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification n = shadowOf(nm).getNotification(101);
        return n == null ? null : String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
    }

    /**
     * The app's process ends and the app starts again from its launcher: the activities go, the
     * orders' polling ends with the process, and the app's singleton is made anew from settings.
     */
    static Activity restarted(Activity activity) {
        ClientService old = ClientService.getInstance();
        lime.taxi.key.lib.service.order.OrderController order = old.getOrderWatcher(refId);
        if (order != null) {
            for (java.lang.reflect.Method m : order.getClass().getDeclaredMethods()) {
                if (m.getName().startsWith("refreshState")) {
                    try {
                        m.invoke(order);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        old.release();
        activity.finish();
        AppDriver.settle(500);
        try {
            java.lang.reflect.Field instance = ClientService.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        RuntimeEnvironment.getApplication().onCreate();
        Activity[] now = {AppDriver.launch(lime.taxi.key.lib.ngui.frmRedirect.class)};
        AppDriver.until(() -> OrderingSteps.content(now[0] = shown(now[0])) instanceof frmOrderProgressOnMap, 10000);
        return now[0];
    }

    /** Runs the app, following its screens, until the top window shows a text containing this part; fails with what is on screen. */
    static Activity awaitPart(Activity activity, String part, long timeoutMs) {
        Activity[] now = {activity};
        try {
            AppDriver.until(() -> showsPart(now[0] = shown(now[0]), part), timeoutMs);
        } catch (AssertionError e) {
            throw new AssertionError("no \"" + part + "\" on screen: " + AppDriver.describe(AppDriver.top(now[0])));
        }
        return now[0];
    }

    /** Some visible text of the top window contains this part. */
    static boolean showsPart(Activity activity, String part) {
        for (String line : AppDriver.describe(AppDriver.top(activity))) {
            if (line.contains(part)) {
                return true;
            }
        }
        return false;
    }

    static boolean shows(Activity activity, String text) {
        return AppDriver.withText(AppDriver.top(activity), text) != null;
    }
}
