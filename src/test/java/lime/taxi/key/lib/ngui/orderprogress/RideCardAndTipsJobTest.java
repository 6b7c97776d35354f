package lime.taxi.key.lib.ngui.orderprogress;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import lime.taxi.key.host.AppDriver;
import lime.taxi.key.host.AppTestRunner;
import lime.taxi.key.host.Journeys;
import lime.taxi.key.host.StandInApplication;
import lime.taxi.key.id14.R;
import lime.taxi.key.lib.comm.payment.PaymentTypeCard;
import lime.taxi.key.lib.ngui.OrderingSteps;
import lime.taxi.key.lib.service.ClientService;
import lime.taxi.taxiclient.webAPIv2.CardBindInfo;
import lime.taxi.taxiclient.webAPIv2.ParamReqAuthRec;
import lime.taxi.taxiclient.webAPIv2.ParamReqOrderAction;
import stubs.server.TaxiServerState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** During a ride paid by card the user changes the card, and in the trip chooses the driver's tip from the config's variants; at the end the app waits for the card's automatic payment. */
@RunWith(AppTestRunner.class)
public class RideCardAndTipsJobTest {
    /**
     * cardGatewayApproves is static, so it outlives this test; it is set back to false for the
     * tests after it.
     */
    @After
    public void gatewayDeclinesAgain() {
        TaxiServerState.cardGatewayApproves = false;
    }

    @Test
    public void cardChangedWhileSearchingAndTipChosenInTheTripThenPaidAutomatically() throws Exception {
        TaxiServerState state = StandInApplication.server().state;
        // The device's location is set without ordered(), so the card can be put on the composing
        // order before orderedFrom creates the order.
        Journeys.deviceAt(55.7570, 37.6130);
        Activity a = Journeys.onMainScreen("9140000002");
        ParamReqAuthRec auth = ClientService.getInstance().getSettings().getAuthRec();
        CardBindInfo first = OrderingSteps.boundCard(auth, 0);
        CardBindInfo second = OrderingSteps.boundCard(auth, 1);
        // Set before creation, so the created order carries the first card's binding id, which the
        // next check reads from the server.
        ClientService.getInstance().getOrderSession().getComposingOrder().setPaymentType(new PaymentTypeCard(false, null, first));
        Activity progress = OrderJourney.orderedFrom(a);
        assertEquals(first.getBindingId(), OrderJourney.serverInfo().getBindingid());

        progress.findViewById(R.id.llPaymentChange).performClick();
        AppDriver.settle(500);
        Journeys.tapRow(progress, second.formattedPan());
        // First the server takes the new binding, then the screen's payment label shows the second
        // card's number.
        AppDriver.until(() -> second.getBindingId().equals(OrderJourney.serverInfo().getBindingid()), 5000);
        AppDriver.until(() -> second.formattedPan().contentEquals(((TextView) progress.findViewById(R.id.tvPaymentVariant)).getText()), 5000);
        assertEquals(second.getBindingId(), ClientService.getInstance().getSettings().getUserInfo().getLastCardUsed().getBindingId());
        // The user's settings remember the change as the last payment variant, 3.
        assertEquals(3, ClientService.getInstance().getSettings().getUserInfo().getLastPaymentVariant());

        // the car comes, the user comes out: the trip
        state.stepMillis = 1;
        // With a 1 ms step, each read advances the order one step; the loop makes at most 100
        // passes, 5 ms apart, and stops once the state reads 5. At 2 it confirms the car; at 4 it
        // freezes the step before confirming the coming-out, so the order stops at 5 and does not
        // run past it.
        try {
            for (int i = 0, now = 0; i < 100 && (now = OrderJourney.serverState()) != 5; i++) {
                if (now == 2) {
                    state.doConfirm(action());
                } else if (now == 4) {
                    state.stepMillis = 600_000;
                    state.doConfirmAutoArrived(action());
                }
                Thread.sleep(5);
            }
        } finally {
            state.stepMillis = 600_000;
        }
        assertEquals(5, OrderJourney.serverState());
        Activity trip = OrderJourney.awaitPart(progress, "Чаевые", 15000);
        Journeys.tap(trip, "Чаевые");
        Journeys.shows(trip, "Чаевые водителю");
        Journeys.tap(trip, "10%");
        Journeys.tap(trip, "Выбрать");
        // The server holds the tip as the string "10" after the 10% choice.
        AppDriver.until(() -> "10".equals(OrderJourney.serverInfo().getTip()), 5000);
        Journeys.shows(trip, "Чаевые: 10%");

        // the trip ends: the app waits while the stand-in charges the card; the bank declines, the app asks to pay
        endStep(state);
        AppDriver.until(() -> OrderingSteps.content(AppDriver.followAll(trip)) instanceof lime.taxi.key.lib.ngui.frmWaitAutoPayment, 20000);
        Journeys.shows(trip, "Оплата");
        // The second step, which leaves the order in state 61.
        endStep(state);
        assertEquals(61, OrderJourney.serverState());
        AppDriver.until(() -> OrderingSteps.content(AppDriver.followAll(trip)) instanceof lime.taxi.key.lib.ngui.frmCheckTripAskPayment, 20000);
    }

    /** The stand-in moves the order one step on, with no request of the app in between. */
    private static void endStep(TaxiServerState state) throws InterruptedException {
        // Holding the state's lock while the step is set to 1 ms, the 5 ms sleep lets that step
        // elapse, and this one read moves the order exactly one step before the step is frozen
        // again.
        synchronized (state) {
            state.stepMillis = 1;
            Thread.sleep(5);
            OrderJourney.serverInfo();
            state.stepMillis = 600_000;
        }
    }

    private static ParamReqOrderAction action() {
        ParamReqOrderAction action = new ParamReqOrderAction();
        action.setAuthrec(ClientService.getInstance().getSettings().getAuthRec());
        action.setRefid(OrderJourney.refId);
        return action;
    }
}
