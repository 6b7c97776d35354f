package lime.taxi.key.lib.ngui.orderprogress;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import lime.taxi.key.host.AppDriver;
import lime.taxi.key.host.AppTestRunner;
import lime.taxi.key.host.Journeys;
import lime.taxi.key.host.StandInApplication;
import lime.taxi.key.id14.R;
import lime.taxi.key.lib.ngui.OrderingSteps;
import lime.taxi.key.lib.ngui.address.HistoryAddressRec;
import lime.taxi.key.lib.ngui.address.provider.AddressHistoryProvider;
import lime.taxi.key.lib.service.ClientService;
import stubs.server.TaxiServerState;

/** A second order from the drawer while the first runs; the order cards and each order's notification switch between them. */
@RunWith(AppTestRunner.class)
public class SeveralOrdersJobTest {
    @Before
    public void fastOrders() {
        StandInApplication.server().state.stepMillis = 2000;
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
    }

    @Test
    public void secondOrderFromTheDrawerAndSwitchingBetweenThem() {
        TaxiServerState server = StandInApplication.server().state;
        // the first order's car is on its way, then both orders stay where they are
        Activity a = OrderJourney.awaitPart(OrderJourney.ordered("9150000001"), "Отказаться", 15000);
        String first = OrderJourney.refId;
        server.stepMillis = 600000;
        Journeys.tap(a, "Подтвердить");
        a = OrderJourney.awaitPart(a, "Машина приедет через", 10000);
        startedServices();
        ClientService service = ClientService.getInstance();
        // the first pickup, as the pickup screen keeps it in the history when the destination is chosen
        AddressHistoryProvider.getInstance().add(new HistoryAddressRec(service.getSettings().getAddressProvider().findAddresses(55.7570, 37.6130, 0.1, 1).get(0), "", false));

        // the drawer's "new order" item (the drawer stays locked on the progress screen)
        a.findViewById(R.id.liNewOrder).performClick();
        AppDriver.settle(500);
        Journeys.tap(a, "Создать");
        // the second composer: the last order's pickup, the destination as the search screen hands it over
        a = OrderJourney.shown(a);
        Journeys.shows(a, "Тверская улица, 1");
        lime.taxi.key.lib.dao.ComposingOrderData order = service.getOrderSession().getComposingOrder();
        order.setAddressByIdent(service.getSettings().getAddressProvider().findAddresses(55.7120, 37.5800, 0.1, 1).get(0), order.getNthIdent(2));
        Journeys.shows(a, "180\u00a0р");
        String second = order.getRefid();
        Journeys.tap(a, "Заказать такси");
        a = OrderJourney.awaitPart(a, "Ищем машину", 10000);

        // the order cards (each card also tells its order's state): the first one shows its car
        Journeys.tapRow(a, "1");
        a = showing(a, first, true);
        Journeys.tapRow(a, "2");
        a = showing(a, second, false);

        // each order's notification opens its order
        a = showing(opened(a, "Машина приедет"), first, true);
        a = showing(opened(a, "Ищем машину"), second, false);
    }

    /** The app shows this order's progress screen: with the car on its way or still searching. */
    private static Activity showing(Activity activity, String refId, boolean car) {
        Activity[] now = {activity};
        try {
            AppDriver.until(() -> refId.equals(ClientService.getInstance().getPrivateKey())
                    && OrderJourney.shows(now[0] = OrderJourney.shown(now[0]), "Kia Rio (белый)") == car
                    && OrderingSteps.content(now[0]) instanceof frmOrderProgressOnMap, 5000);
        } catch (AssertionError e) {
            throw new AssertionError("not the order " + refId + ": " + AppDriver.describe(AppDriver.top(now[0])));
        }
        return now[0];
    }

    /** Taps the order notification that says this, as the user would. */
    private static Activity opened(Activity activity, String text) {
        Notification[] found = {null};
        java.util.List<String> texts = new java.util.ArrayList<>();
        try {
            AppDriver.until(() -> {
                startedServices();
                NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
                texts.clear();
                for (Notification n : Shadows.shadowOf(nm).getAllNotifications()) {
                    texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
                    if (texts.get(texts.size() - 1).startsWith(text)) {
                        found[0] = n;
                    }
                }
                return found[0] != null;
            }, 12000);
        } catch (AssertionError e) {
            throw new AssertionError("no notification \"" + text + "\" in " + texts);
        }
        try {
            found[0].contentIntent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
        return OrderJourney.shown(activity);
    }

    /** Creates the order services the app started, as Android would, and lists them as running (Robolectric lists none). */
    private static void startedServices() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.content.Intent intent;
        while ((intent = Shadows.shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null) {
                android.app.ActivityManager.RunningServiceInfo info = new android.app.ActivityManager.RunningServiceInfo();
                info.service = intent.getComponent();
                running.add(info);
                try {
                    org.robolectric.Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Service.class), intent).create().startCommand(0, 1);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        Shadows.shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }

    private static final java.util.List<android.app.ActivityManager.RunningServiceInfo> running = new java.util.ArrayList<>();
}
