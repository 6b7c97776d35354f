/*
 * Order state for a found car: construction reports the find to analytics, shows a system message
 * for the order's refId and notifies the order service, forced when refId differs from the
 * session's private key.
 */
package lime.taxi.key.lib.service.order.state2

import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.ClientApplication
import lime.taxi.key.lib.ngui.formdata.FormDataManager
import lime.taxi.key.lib.service.order.tracking.state.RecreateCallback
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo

internal class AutoConfirmState(callback: RecreateCallback, info: ParamRespOrderInfo) : RecreateOrderState(callback, info) {
    init {

        session.analytics.onOrderCarFound()
        session.showSystemNotificationMessage(info.refId, 3, true)
        session.notifyOrderServiceWithForce(orderInfo.refId, session.privateKey != info.refId)
    }

    override fun getLabel(): String {
        val resources = ClientApplication.getInstance().resources
        // Falls back to the default resource when the form has no formulations or they give no id.
        with (FormDataManager.getFormulations(orderInfo.estimCostInfo?.formId)?.autoConfirmDescrId() ?: R.string.state_autoconfirm_descr) {
            return resources.getString(this)
        }
    }
}
