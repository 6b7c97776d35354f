/*
 * Reports a finished trip to analytics with the trip cost as a Long and the option's id and name,
 * after OrderUpdate has passed on the refId.
 */
package lime.taxi.key.lib.service.order.update

import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo

internal open class TripCostUpdate(refIdListener: RefIdListener, recreateOrderInfo: ParamRespOrderInfo) : OrderUpdate(refIdListener , recreateOrderInfo) {
    init {
        session.analytics.onOrderTripFinished(
                recreateOrderInfo.tripInfo.cost.toLong(),
                recreateOrderInfo.estimCostInfo.optionid,
                recreateOrderInfo.estimCostInfo.optionname)
    }
}
