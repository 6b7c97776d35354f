/*
 * Holds an order's current info and reports changes to one listener. The constructor compares the
 * new info with the info the session's order watcher already has and may mark a TrackingState as
 * started. It then hands the info to the listener. Later, updateOrder replaces the info and calls
 * notifyChanged.
 */
package lime.taxi.key.lib.service.order.tracking;

import lime.taxi.key.lib.service.order.OrderController;
import lime.taxi.key.lib.service.order.state2.TrackingState;
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo;

public abstract class OrderHolder extends TrackedScreen {
    private ParamRespOrderInfo orderInfo;
    private final OrderChangeListener listener;
    protected OrderHolder(OrderChangeListener listener, ParamRespOrderInfo orderInfo) {
        this.listener = listener;
        this.orderInfo = orderInfo;

        // orderInfo must be non-null, because its refId keys the watcher lookup.
        OrderController order = getSession().getOrderWatcher(this.orderInfo.getRefId());
        ParamRespOrderInfo info = order != null ? order.getOrderInfo() : null;
        // Started is set only when the watcher's info has the autodial flag false and the new info
        // has it true. A missing watcher or missing info counts as true, so nothing is set. For
        // example, old false and new true sets started, while old true and new true does not.
        if (!(info == null ? true : info.getStateAutodialAutoOnTheGoWait()) && orderInfo.getStateAutodialAutoOnTheGoWait()) {
            TrackingState tracking = this instanceof TrackingState ? (TrackingState)this : null;
            if (tracking != null) {
                tracking.setStarted(true);
            }
        }

        listener.setOrderInfo(orderInfo);
    }

    public final void updateOrder(ParamRespOrderInfo orderInfo) {
        // Verbose turns on only when automatic payment changes from false to true. This test has
        // to read the old info before the line below replaces it.
        if (this instanceof TrackingState && orderInfo.isStatePaymentAutomatic() && !this.orderInfo.isStatePaymentAutomatic()) {
            ((TrackingState)this).setVerbose(true);
        }
        this.orderInfo = orderInfo;
        listener.notifyChanged();
    }

    public final ParamRespOrderInfo getOrderInfo() {
        return orderInfo;
    }
}
