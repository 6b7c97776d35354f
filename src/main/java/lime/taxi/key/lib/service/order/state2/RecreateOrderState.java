/*
 * Abstract order holder for the recreate flow that also serves as the order's details.
 * Construction first runs OrderHolder's setup against the callback. It then keeps the callback,
 * starts the order's service by refId and calls notifyChanged. It reports no points and takes its
 * label from the shared helper.
 */
package lime.taxi.key.lib.service.order.state2;

import java.util.ArrayList;
import java.util.List;

import lime.taxi.key.lib.service.order.tracking.OrderDetails;
import lime.taxi.key.lib.service.order.tracking.OrderHolder;
import lime.taxi.key.lib.service.order.tracking.state.RecreateCallback;
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo;
import lime.taxi.taxiclient.webAPIv2.Point;

public abstract class RecreateOrderState extends OrderHolder implements OrderDetails {
    private final RecreateCallback recreateCallback;

    protected RecreateOrderState(RecreateCallback recreateCallback, ParamRespOrderInfo orderInfo) {
        // OrderHolder's constructor runs here, before recreateCallback is assigned, so any
        // subclass code it reaches still sees that field as null.
        super(recreateCallback, orderInfo);
        this.recreateCallback = recreateCallback;
        // Starts the order's service, or updates its notification when it already runs; the
        // order's removal stops it.
        getSession().startOrderService(getOrderInfo().getRefId());
        recreateCallback.notifyChanged();
    }

    @Override
    public List<Point> getPoints() {
        // Each call returns a new empty list, so callers can modify it without affecting this
        // state.
        return new ArrayList<Point>();
    }

    protected final RecreateCallback getRecreateCallback() {
        return this.recreateCallback;
    }

    public void releaseOrder() {
        getSession().notifyOrderService(getOrderInfo().getRefId());
    }

    @Override
    public String getLabel() {
        // The helper nested in OrderDetails ignores its argument and returns an empty string.
        return OrderDetailsHelper.getLabel(this);
    }
}
