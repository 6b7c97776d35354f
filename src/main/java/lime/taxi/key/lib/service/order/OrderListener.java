/*
 * Listener for order creation, order updates and unknown states; it also inherits recreate and
 * ref-id callbacks.
 */
package lime.taxi.key.lib.service.order;

import lime.taxi.key.lib.service.order.tracking.state.RecreateCallback;
import lime.taxi.key.lib.service.order.update.RefIdListener;
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo;

public interface OrderListener extends RecreateCallback, RefIdListener {
    void onOrderUpdated(ParamRespOrderInfo orderInfo);
    void onOrderCreated(ParamRespOrderInfo orderInfo);
    void reportUnknownState();
}
