/*
 * Final OrderUpdate that adds nothing; its constructor passes the listener and order info straight
 * to the superclass.
 */
package lime.taxi.key.lib.service.order.update;

import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo;

public final class ChangeOrderState extends OrderUpdate {
    public ChangeOrderState(RefIdListener listener, ParamRespOrderInfo info) {
        super(listener, info);
    }
}
