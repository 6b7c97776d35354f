package lime.taxi.key.lib.service.order.state2

import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.ClientApplication
import lime.taxi.key.lib.ngui.formdata.FormDataManager
import lime.taxi.key.lib.ngui.formdata.formulations.FormDataFormulations
import lime.taxi.key.lib.service.order.tracking.state.RecreateCallback
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo

internal class AutoArrivingState(callback: RecreateCallback, info: ParamRespOrderInfo) : RecreateOrderState(callback, info) {

    /**
     * Last waiting value seen, so releaseOrder can tell whether it changed; null until the first
     * release, which posts this state's label (the service was told while the old state was current).
     */
    private var waitingSeconds: Int? = null

    /**
     * Looked up on every access, so it follows the current orderInfo's formId.
     */
    private val formulations: FormDataFormulations?
        get() = FormDataManager.getFormulations(orderInfo.estimCostInfo?.formId)

    init {
        if (info.skipFoundAutoConfirm) {
            session.showSystemNotification(1)
        }

        if (info.state == 8) {
            session.playRingtone()
        }
    }

    /**
     * Notifies on the first release and on change, e.g. waiting 5 then 3 notifies, 3 then 3 does
     * not; the new value is then stored.
     */
    override fun releaseOrder() {
        if (waitingSeconds != orderInfo.autoinfo.waiting) {
            session.notifyOrderService(orderInfo.refId)
        }

        waitingSeconds = orderInfo.autoinfo.waiting
    }

    override fun getLabel(): String {
        val resources = ClientApplication.getInstance().resources
        // Predvar text wins over any waiting value.
        if (orderInfo.predvar) {
            return with (formulations?.autoArrivingPredvarId() ?: R.string.state_autoarriving_predvar) {
                resources.getString(this)
            }
        }

        val waiting = orderInfo.autoinfo.waiting
        // Zero or negative waiting shows the "now" text rather than a count.
        if (waiting <= 0) {
            return with (formulations?.autoArrivingTimeNowId() ?: R.string.state_autoarriving_timenow) {
                resources.getString(this)
            }
        }

        return with (formulations?.autoArrivingTimeId() ?: R.string.state_autoarriving_time) {
            resources.getString(this, waiting)
        }
    }
}
