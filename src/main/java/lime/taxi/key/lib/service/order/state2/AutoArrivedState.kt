/*
 * Order state for a car that has arrived: construction posts a sticky Event, shows a system
 * notification and notifies the order service, forced when the order's refId differs from the
 * session's private key. The label fills a form-specific or default string with the car's color,
 * model and number in that order.
 */
package lime.taxi.key.lib.service.order.state2

import de.greenrobot.event.EventBus
import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.ClientApplication
import lime.taxi.key.lib.ngui.formdata.FormDataManager
import lime.taxi.key.lib.service.order.tracking.state.RecreateCallback
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo

class AutoArrivedState(callback: RecreateCallback, info: ParamRespOrderInfo) : RecreateOrderState(callback, info) {

    /**
     * Starts true and can only go false, through disable; nothing here sets it back.
     */
    var isActive = true
        private set

    init {
        // Sticky, so EventBus subscribers that register after this state is built still receive
        // the latest Event.
        EventBus.getDefault().postSticky(Event())
        session.showSystemNotification(1)
        session.notifyOrderServiceWithForce(orderInfo.refId, session.privateKey != info.refId)
    }

    override fun getLabel(): String {
        val resources = ClientApplication.getInstance().resources
        val autoinfo = orderInfo.autoinfo
        with (FormDataManager.getFormulations(orderInfo.estimCostInfo?.formId)?.autoArrivedDescrId() ?: R.string.state_autoarrived_descr) {
            return resources.getString(this, autoinfo.auto_color, autoinfo.auto_model, autoinfo.auto_number)
        }
    }

    fun disable() {
        isActive = false
    }

    class Event
}
