package lime.taxi.key.lib.ngui;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lime.taxi.key.host.StandInApplication;
import lime.taxi.key.lib.service.ClientService;
import lime.taxi.taxiclient.webAPIv2.ParamReqOrder;
import lime.taxi.taxiclient.webAPIv2.ParamReqOrderAction;
import lime.taxi.taxiclient.webAPIv2.SerializedAddress;
import lime.taxi.taxiclient.webAPIv2.SerializedLimeBuildingAddress;
import stubs.server.TaxiServerState;

/** A trip of the signed-in user (Тверская улица, 1 → Ленинский проспект, 30), run to its end on the stand-in through its own calls. */
final class FinishedTrips {
    private FinishedTrips() {
    }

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
        long step = state.stepMillis;
        state.stepMillis = 1;
        try {
            for (int i = 0; i < 100 && state.getCurrentOrderInfo(action).getState() != 6; i++) {
                if (state.getCurrentOrderInfo(action).getState() == 2) {
                    state.doConfirm(action);
                }
                Thread.sleep(5);
            }
        } finally {
            state.stepMillis = step;
        }
        if (state.getCurrentOrderInfo(action).getState() != 6) {
            throw new AssertionError("the trip did not end on the stand-in");
        }
        return order.getRefid();
    }
}
