/*
 * Order state after the trip, asking for payment: construction plays the ringtone, reports the
 * trip cost as a Long with the estimate's option id and name to analytics, then notifies the order
 * service, forced when refId differs from the private key.
 */
package lime.taxi.key.lib.service.order.state2

import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.ClientApplication
import lime.taxi.key.lib.service.order.tracking.state.RecreateCallback
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo

internal class CheckTripPaymentState(callback: RecreateCallback, info: ParamRespOrderInfo) : RecreateOrderState(callback, info) {

    init {
        session.playRingtone()
        session.analytics.onOrderTripFinished(
                info.tripInfo.cost.toLong(),
                info.estimCostInfo.optionid,
                info.estimCostInfo.optionname
        )


        session.notifyOrderServiceWithForce(orderInfo.refId, session.privateKey != info.refId)
    }

    override fun getLabel(): String {
        // A fixed string, with no per-form override as the other states have.
        return ClientApplication.getInstance().resources.getString(R.string.state_checktrip_askpayment_descr)
    }
}
