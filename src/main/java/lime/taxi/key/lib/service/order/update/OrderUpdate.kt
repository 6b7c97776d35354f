/*
 * Base for order updates. Each construction passes the new refId to the listener after
 * OrderHolder's setup and before any subclass init block runs.
 */
package lime.taxi.key.lib.service.order.update

import lime.taxi.key.lib.service.order.tracking.OrderHolder
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo

internal abstract class OrderUpdate protected constructor(refIdListener: RefIdListener, recreateOrderInfo: ParamRespOrderInfo) : OrderHolder(refIdListener , recreateOrderInfo) {
    init {
        refIdListener.setRefId(recreateOrderInfo.refId)
    }
}
