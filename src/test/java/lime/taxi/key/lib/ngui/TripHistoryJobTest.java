/*
 * Checks the trip history with one finished trip: its list entry, its details, repeating it as a
 * new order and deleting it. The popup menus for repeat and delete open in windows of their own.
 * popupItem therefore walks every root view known to WindowManagerGlobal, and findList searches
 * each one depth-first for a ListView whose item text matches. The trip comes from
 * FinishedTrips.finishedTrip and must exist before the history is opened. Deletion is checked both
 * on screen and in the server's order history.
 */
package lime.taxi.key.lib.ngui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import lime.taxi.key.host.AppDriver;
import lime.taxi.key.host.AppTestRunner;
import lime.taxi.key.host.Journeys;
import lime.taxi.key.host.StandInApplication;
import lime.taxi.key.id14.R;
import lime.taxi.key.lib.dao.ComposingOrderData;
import lime.taxi.key.lib.ngui.address.Address;
import lime.taxi.key.lib.service.ClientService;
import lime.taxi.taxiclient.webAPIv2.SerializedLimeAddress;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Drawer → my trips; the finished trip with its details; repeat order copies its addresses into a new composition; delete empties the history. */
@RunWith(AppTestRunner.class)
public class TripHistoryJobTest {
    /**
     * Route text as the history list and the details show it; both steps look the trip up by it.
     */
    private static final String ROUTE = "Тверская улица, 1 → Ленинский проспект, 30";

    @Test
    public void tripDetailsRepeatAndDelete() throws Exception {
        Activity main = Journeys.onMainScreen("9114000008");
        FinishedTrips.finishedTrip();
        main.findViewById(R.id.liHistory).performClick();
        Journeys.shows(main, ROUTE);
        Journeys.shows(main, "Выполнен");

        Journeys.tapRow(main, ROUTE);
        Journeys.shows(main, "Эконом");
        Journeys.shows(main, "Наличными");
        Journeys.shows(main, "Перевозчик: ООО Такси");
        // Keeps the current composition so the wait below can tell when a new one replaces it.
        ComposingOrderData before = ClientService.getInstance().getOrderSession().getComposingOrder();
        main.findViewById(R.id.llMenu).performClick();
        AppDriver.settle(300);
        popupItem("Повторить заказ");
        // Compares references: the wait ends when getComposingOrder returns a different object, up
        // to 5 s.
        AppDriver.until(() -> ClientService.getInstance().getOrderSession().getComposingOrder() != before, 5000);
        List<Address> route = ClientService.getInstance().getOrderSession().getComposingOrder().getAddressList();
        // The first two addresses of the new composition must carry these idx values from the
        // repeated trip.
        assertEquals(101, ((SerializedLimeAddress) route.get(0).toSerialized()).getIdx());
        assertEquals(108, ((SerializedLimeAddress) route.get(1).toSerialized()).getIdx());

        main.findViewById(R.id.liHistory).performClick();
        Journeys.shows(main, ROUTE);
        main.findViewById(R.id.llOption).performClick();
        AppDriver.settle(300);
        popupItem("Удалить из истории");
        Journeys.shows(main, "Поездок пока нет");
        // The server's history for the client must be empty too, not only the screen.
        assertEquals(0, StandInApplication.server().state.getOrderHistory(ClientService.getInstance().getSettings().getAuthRec()).getOrderInfoList().size());
    }

    /** Taps the item of the popup menu on screen, as a finger would. */
    private static void popupItem(String text) throws ReflectiveOperationException {
        // Popup windows are not part of the activity's views, so the roots are read from the
        // private mViews list of WindowManagerGlobal by reflection.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        java.lang.reflect.Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        for (Object root : (List<?>) views.get(instance)) {
            ListView list = findList((View) root);
            // Roots without a ListView give null and are skipped; items are compared by their
            // String.valueOf text.
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                    // Clicks through the list as a tap would, then settles 500 ms so the action
                    // can run before returning.
                    list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
                    AppDriver.settle(500);
                    return;
                }
            }
        }
        // Reached only when no root holds a list item with this exact text.
        throw new AssertionError("no popup menu item \"" + text + "\"");
    }

    /**
     * Depth-first search that returns the first ListView found, the view itself if it is one, or
     * null.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
