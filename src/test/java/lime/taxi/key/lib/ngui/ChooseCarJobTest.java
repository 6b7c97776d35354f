package lime.taxi.key.lib.ngui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lime.taxi.key.host.AppDriver;
import lime.taxi.key.host.AppTestRunner;
import lime.taxi.key.host.Journeys;
import lime.taxi.key.host.StandInApplication;
import lime.taxi.key.id14.R;
import lime.taxi.taxiclient.webAPIv2.ParamReqAuthRec;
import lime.taxi.taxiclient.webAPIv2.ParamReqOrder;
import lime.taxi.taxiclient.webAPIv2.ParamReqRequestPin;
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo;
import lime.taxi.taxiclient.webAPIv2.SerializedAddress;
import lime.taxi.taxiclient.webAPIv2.SerializedLimeBuildingAddress;
import stubs.server.TaxiServerState;

import org.junit.Test;
import org.junit.runner.RunWith;

/** To a chosen car: the nearby cars are listed; a car taken meanwhile declines (71), another one confirms and takes the order. */
@RunWith(AppTestRunner.class)
public class ChooseCarJobTest {
    @Test
    public void takenCarDeclinesAndAnotherTakesTheOrder() throws Exception {
        StandInApplication.server().state.stepMillis = 600_000;
        Activity activity = Journeys.composedOrder("9130000004");
        activity.findViewById(R.id.btnChooseAuto).performClick();
        AppDriver.settle(1500);
        // The click may start a new screen, so the test follows to whatever activity is now on
        // top.
        activity = AppDriver.followAll(activity);
        Journeys.shows(activity, "Машины рядом");
        Journeys.tapRow(activity, "Kia Rio, белый, 2019 г.");
        Journeys.shows(activity, "До вас 0.6 км");

        anotherClientOrdersCar(11);
        Journeys.tap(activity, "Готово");
        Journeys.shows(activity, "Водитель отказался от заказа. Ищем другую машину");
        // The server records the decline as state 71 at the moment the app shows its dialog.
        assertEquals(71, OrderingSteps.serverOrderOf("+79130000004").getState());
        Journeys.tap(activity, "ОК");
        Journeys.shows(activity, "Машины рядом");
        // A final copy is needed because the lambda cannot capture activity, which is reassigned
        // further down.
        Activity list = activity;
        // Waits up to 10 s for the taken car to leave the list, so the next row tapped cannot be
        // its stale entry.
        AppDriver.until(() -> AppDriver.withText(AppDriver.top(list), "Kia Rio, белый, 2019 г.") == null, 10000);

        Journeys.tapRow(activity, "Hyundai Solaris, синий, 2018 г.");
        Journeys.tap(activity, "Готово");
        AppDriver.settle(2000);
        activity = AppDriver.followAll(activity);
        Journeys.shows(activity, "Hyundai Solaris (синий)");
        ParamRespOrderInfo order = OrderingSteps.serverOrderOf("+79130000004");
        // The order now belongs to the car of index 13 and no longer carries the decline state 71.
        assertEquals(13, order.getAutoinfo().getIdx());
        assertEquals(3, order.getState());
    }

    /** Another client, registered on the stand-in through its calls, orders this car from Тверская улица, 1. */
    private static void anotherClientOrdersCar(int carIdx) {
        TaxiServerState state = StandInApplication.server().state;
        String phone = "+79130000005";
        ParamReqRequestPin request = new ParamReqRequestPin();
        request.setPhone(phone);
        request.setConfigid(1);
        state.requestPin(request);
        ParamReqAuthRec auth = new ParamReqAuthRec();
        auth.setPhone(phone);
        auth.setPincode(Journeys.sentPin(phone));
        auth.setConfigid(1);
        state.registerPin(auth);
        ParamReqOrder order = new ParamReqOrder();
        order.setAuthrec(auth);
        // A fresh random refid makes each call a distinct order.
        order.setRefid(UUID.randomUUID().toString());
        order.setOptionid(1);
        order.setChoosedFeatures(new ArrayList<>());
        List<SerializedAddress> route = new ArrayList<>();
        // The two building indexes become the route's pickup and destination, in that order.
        for (int building : new int[] {101, 108}) {
            SerializedLimeBuildingAddress address = new SerializedLimeBuildingAddress();
            address.setIdx(building);
            route.add(address);
        }
        order.setAddressList(route);
        order.setToAutoId(carIdx);
        state.createOrder(order);
    }
}
