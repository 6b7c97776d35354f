/*
 * A trip-cost update that also reports a successful card payment, using the cost before bonus
 * converted to Long, after the parent's trip-finished event.
 */
package lime.taxi.key.lib.service.order.update

import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo

internal class TripBonusUpdate(refIdListener: RefIdListener, recreateOrderInfo: ParamRespOrderInfo) : TripCostUpdate(refIdListener , recreateOrderInfo) {
    init {
        session.analytics.onPaymentCardSuccess(recreateOrderInfo.tripInfo.costWithoutBonus.toLong())
    }
}
