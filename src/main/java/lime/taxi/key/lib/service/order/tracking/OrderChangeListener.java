/*
 * Callback contract for order holders. OrderHolder passes the initial info through setOrderInfo
 * and calls notifyChanged after each update.
 */
package lime.taxi.key.lib.service.order.tracking;

import lime.taxi.key.lib.service.order.BaseEvent;
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo;

public interface OrderChangeListener extends BaseEvent {
    void notifyChanged();

    void setOrderInfo(ParamRespOrderInfo orderInfo);
}
