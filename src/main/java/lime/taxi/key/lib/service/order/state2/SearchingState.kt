/*
 * Models an order while a car is being searched for. It builds the status label and, on release,
 * notifies the order service. The ringtone plays only when an alternative offer is available.
 * Three flags drive this: the caller sets alternative, cancelAlternative sets cancelled, and
 * notified stops the ringtone from repeating.
 */
package lime.taxi.key.lib.service.order.state2

import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.ClientApplication
import lime.taxi.key.lib.ngui.formdata.FormDataManager
import lime.taxi.key.lib.ngui.formdata.formulations.FormDataFormulations
import lime.taxi.key.lib.service.order.tracking.state.RecreateCallback
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo

class SearchingState(callback: RecreateCallback?, info: ParamRespOrderInfo?) : RecreateOrderState(callback, info) {

    private var notified = false
    private var alternative = false
    private var cancelled = false

    private val formulations: FormDataFormulations?
        get() {
            // This is looked up again on every read, so a change to the order's formId is picked
            // up; a missing estimCostInfo passes a null formId.
            return FormDataManager.getFormulations(orderInfo.estimCostInfo?.formId)
        }


    fun hasAlternative(): Boolean {
        // Nothing resets cancelled, so once cancelAlternative runs this stays false even if
        // setAlternative(true) is called later.
        return alternative && !cancelled && orderInfo.alterEstimCostInfo != null
    }

    fun setAlternative(alternative: Boolean) {
        this.alternative = alternative
    }

    override fun releaseOrder() {
        // notified is set before ringing, so repeated releases of the same state ring at most once
        // while still notifying the service every time.
        if (hasAlternative() && !notified){
            notified = true
            session.playRingtone()
        }
        session.notifyOrderService(orderInfo.refId)
    }

    override fun getLabel(): String {
        val resurces = ClientApplication.getInstance().resources

        if (hasAlternative()) {
            val tmpLabel = formulations?.speedSearchDescrResId ?: R.string.state_searchingauto_descr_speed_search

            return resurces.getString(tmpLabel, orderInfo.estimCostInfo.alterOptionUserInfo)
        } else {
            val tmpLabel: Int = formulations?.descrResId ?: R.string.state_searchingauto_descr
            return resurces.getString(tmpLabel)
        }
    }

    fun cancelAlternative() {
        cancelled = true
    }

}
