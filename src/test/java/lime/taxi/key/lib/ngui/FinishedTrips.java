package lime.taxi.key.lib.ngui;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lime.taxi.key.host.AppDriver;
import lime.taxi.key.host.Journeys;
import lime.taxi.key.host.StandInApplication;
import lime.taxi.key.id14.R;
import lime.taxi.key.lib.dao.ComposingOrderData;
import lime.taxi.key.lib.ngui.orderprogress.frmOrderProgressOnMap;
import lime.taxi.key.lib.service.ClientService;
import lime.taxi.taxiclient.webAPIv2.CardBindInfo;
import lime.taxi.taxiclient.webAPIv2.ParamReqOrder;
import lime.taxi.taxiclient.webAPIv2.ParamReqOrderAction;
import lime.taxi.taxiclient.webAPIv2.SerializedAddress;
import lime.taxi.taxiclient.webAPIv2.SerializedLimeBuildingAddress;
import stubs.server.TaxiServerState;

/** Trips of the signed-in user (Тверская улица, 1 → Ленинский проспект, 30), run to their end on the stand-in. */
final class FinishedTrips {
    private FinishedTrips() {
    }

    /** A trip created through the stand-in's own calls, ended; returns its refid. */
    static String finishedTrip() throws InterruptedException {
        TaxiServerState state = StandInApplication.server().state;
        ParamReqOrder order = new ParamReqOrder();
        order.setAuthrec(ClientService.getInstance().getSettings().getAuthRec());
        order.setRefid(UUID.randomUUID().toString());
        order.setOptionid(1);
        order.setChoosedFeatures(new ArrayList<>());
        List<SerializedAddress> route = new ArrayList<>();
        for (int building : new int[] {101, 108}) {
            SerializedLimeBuildingAddress address = new SerializedLimeBuildingAddress();
            address.setIdx(building);
            route.add(address);
        }
        order.setAddressList(route);
        state.createOrder(order);
        ParamReqOrderAction action = new ParamReqOrderAction();
        action.setAuthrec(order.getAuthrec());
        action.setRefid(order.getRefid());
        runTo(6, action);
        return order.getRefid();
    }

    /** The composing order to Ленинский проспект 30, paid by the card chosen in the payment sheet, is created by the app; the stand-in runs the trip to its end, and the app shows its payment screen. */
    static Activity cardTripAwaitingPayment(Activity main, CardBindInfo card) throws Exception {
        ClientService service = ClientService.getInstance();
        ComposingOrderData order = service.getOrderSession().getComposingOrder();
        AppDriver.until(() -> order.getAddressFrom().toPoint() != null, 5000);
        order.setAddressByIdent(service.getSettings().getAddressProvider().findAddresses(55.7120, 37.5800, 0.1, 1).get(0), order.getNthIdent(2));
        order.checkOrderParamsAsync();
        AppDriver.until(() -> order.getEstimCostInfo() != null, 5000);
        // the composer, as the search screen opens it, and the card chosen in its payment sheet; the composer shows it at once
        ((frmRedirect) main).showMainWithMap(order.getRefid());
        main = OrderingSteps.reach(main, frmMainWithMap.class, 5000);
        main.findViewById(R.id.liPayType).performClick();
        AppDriver.settle(1000);
        Journeys.tapRow(main, card.formattedPan());
        Journeys.tap(main, "Готово");
        if (AppDriver.withText(AppDriver.top(main), "Картой " + card.formattedPanSmall()) == null) {
            throw new AssertionError("the composer does not show the chosen card: " + AppDriver.describe(AppDriver.top(main)));
        }
        ParamReqOrderAction action = new ParamReqOrderAction();
        action.setAuthrec(service.getSettings().getAuthRec());
        action.setRefid(order.getRefid());
        new Thread(() -> service.createOrderAndCheck(order)).start();
        AppDriver.until(() -> StandInApplication.server().state.getCurrentOrderInfo(action).getState() == 1, 5000);
        main = OrderingSteps.reach(main, frmOrderProgressOnMap.class, 15000);
        runTo(61, action);
        main = OrderingSteps.reach(main, frmCheckTripAskPayment.class, 15000);
        Journeys.shows(main, "Оплата поездки");
        return main;
    }

    /** Runs the stand-in's order to this state, the client confirming the offered car. */
    private static void runTo(int end, ParamReqOrderAction action) throws InterruptedException {
        TaxiServerState state = StandInApplication.server().state;
        long step = state.stepMillis;
        state.stepMillis = 1;
        try {
            for (int i = 0, now = 0; i < 100 && (now = state.getCurrentOrderInfo(action).getState()) != end; i++) {
                if (now == 2) {
                    state.doConfirm(action);
                }
                Thread.sleep(5);
            }
        } finally {
            state.stepMillis = step;
        }
        if (state.getCurrentOrderInfo(action).getState() != end) {
            throw new AssertionError("the trip did not reach state " + end + " on the stand-in");
        }
    }
}
