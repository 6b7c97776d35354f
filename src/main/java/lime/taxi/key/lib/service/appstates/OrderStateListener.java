/*
 * Callbacks for order progress: order info, messages, a save with its ref id and new-order flag,
 * and completion.
 */
package lime.taxi.key.lib.service.appstates;

import lime.taxi.key.lib.service.ClientService;
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo;

public interface OrderStateListener {
    void onOrderInfo(ParamRespOrderInfo orderInfo);
    void onMessage(String message);
    void onSaved(String refId, boolean isNewOrder);
    ClientService getService();
    void onCompleted();
}
