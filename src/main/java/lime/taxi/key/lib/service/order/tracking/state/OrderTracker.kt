/*
 * Polls the server for one order and turns each response's state code into a RecreateOrderState or
 * a callback on the owner. The constructor handles the first info and schedules an immediate
 * UpdateTask on a one-thread scheduled executor; each run fetches fresh info for the current
 * state's refId, passes it to onOrderUpdated, then reschedules itself at 10 s in the foreground
 * and 40 s otherwise. Older responses are dropped, and the state is replaced only when the code
 * changes. dispose nulls updateTask, which stops a running task before it dispatches or
 * reschedules.
 */
package lime.taxi.key.lib.service.order.tracking.state

import org.springframework.web.client.ResourceAccessException
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import lime.taxi.key.lib.ngui.ClientApplication
import lime.taxi.key.lib.service.ClientService
import lime.taxi.key.lib.service.order.OrderListener
import lime.taxi.key.lib.service.order.OrderStep
import lime.taxi.key.lib.service.order.state2.AutoArrivedState
import lime.taxi.key.lib.service.order.state2.AutoArrivingState
import lime.taxi.key.lib.service.order.state2.AutoConfirmState
import lime.taxi.key.lib.service.order.state2.CheckTripPaymentState
import lime.taxi.key.lib.service.order.state2.RecreateOrderState
import lime.taxi.key.lib.service.order.state2.SearchingState
import lime.taxi.key.lib.service.order.state2.TrackingState
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo

internal class OrderTracker(
    private val owner: OrderListener,
    info: ParamRespOrderInfo
)
    : OrderStep() {

    private var currentState: RecreateOrderState? = null
    /**
     * Starts at 0, which no branch of handleState handles, so any nonzero first code passes the
     * equality check.
     */
    private var stateCode: Int = 0

    //time period when user sees application
    private val visiblePeriod: Long = 10000

    //time period when user does not see application screen
    private val hiddenPeriod: Long = 40000

    /**
     * A single thread, so update runs never overlap.
     */
    private val executor = ScheduledThreadPoolExecutor(1)
    /**
     * UpdateTask compares itself with this field to know whether it may still act.
     */
    private var updateTask: UpdateTask? = UpdateTask()

    init {
        handleState(info)
        scheduleUpdate(0)
    }

    private fun dispatchInfo(info: ParamRespOrderInfo?) {
        if (info == null) {
            owner.onOrderUpdated(currentState!!.orderInfo)
        }
        else {
            applyInfo(info)
        }
    }

    private fun applyInfo(info: ParamRespOrderInfo) {
        handleState(info)
        // Called after handleState, so a state just built from this info also receives it.
        currentState?.updateOrder(info)
    }

    /**
     * notifyChanged fires only when replacing an existing state, never for the first one set from
     * init.
     */
    private fun setState(state: RecreateOrderState?) {
        val hadState = currentState != null
        currentState = state
        if (hadState) {
            owner.notifyChanged()
        }
    }

    fun enterArrivingState(info: ParamRespOrderInfo) {
        setState(AutoArrivingState(owner, info))
    }

    fun scheduleUpdate(delay: Long) {
        // Clearing first leaves at most one pending run, e.g. a call with delay 0 replaces a run
        // still waiting 40 s.
        executor.queue.clear()
        updateTask?.let { executor.schedule(it, delay, TimeUnit.MILLISECONDS) }
    }

    fun onOrderUpdated(info: ParamRespOrderInfo?) {
        // fault tolerance
        val currentOrderInfo = currentState?.orderInfo
        // Accepts when no info came, nothing is held, the timestamp is -1, or it is not older:
        // held 100 with new 90 is dropped, 100 with 100 is kept.
        if (updateTask != null
                && (info == null
                || currentOrderInfo == null
                || info.timestamp == -1L
                || currentOrderInfo.timestamp <= info.timestamp)) {
            // Only a false-to-true change turns the alternative on, and only in SearchingState; it
            // is checked before dispatchInfo.
            if (currentOrderInfo?.isNeedShowAlterOption != true && info?.isNeedShowAlterOption == true) {
                (currentState as? SearchingState)?.setAlternative(true)
            }
            dispatchInfo(info)
        }

    }

    override fun dispose() {
        // a pending update task stops once it is no longer the current one
        updateTask = null
        executor.shutdown()
        currentState?.onReset()
    }

    /**
     * A plain Any when no state has been set.
     */
    override fun createResult(): Any {
        return currentState ?: Any()
    }

    private fun handleState(info: ParamRespOrderInfo) {
        // Same code: the state object is kept, and applyInfo refreshes it through updateOrder.
        if (stateCode == info.state) {
            return
        }

        stateCode = info.state
        // The old state is reset before every branch, including those that only call the owner.
        currentState?.onReset()
        when (info.state) {
            1 -> setState(SearchingState(owner, info))
            2 -> setState(AutoConfirmState(owner, info))
            // Codes 3 and 8 share AutoArrivingState, which plays the ringtone only for 8.
            3,
            8 -> enterArrivingState(info)
            4 -> setState(AutoArrivedState(owner, info))
            5 -> setState(TrackingState(owner, info))
            6 -> owner.startRecreate(info)
            7 -> owner.onOrderCreated(info)
            61 -> setState(CheckTripPaymentState(owner, info))
            63 -> owner.finishRecreate(info)
            else -> {
                owner.reportUnknownState()
            }
        }
    }

    private inner class UpdateTask : Runnable {
        private val session by lazy { ClientService.getInstance() }

        private val isCurrent: Boolean
            get() = this == updateTask


        private fun refreshOrder(state: RecreateOrderState) {
            val refId = state.orderInfo.refId
            try {
                utilsHelper.logInfo("loop updateorder (currstate=$state)")

                // pending request
                val info = ClientService.getInstance().getCurrentOrderInfo2(refId)
                // Success zeroes the connection error count; ResourceAccessException increments
                // it, other throwables are reported, and run reschedules either way.
                session.setConnErrors(0)
                // dispose may have run during the request; the result is then discarded.
                if (!isCurrent) {
                    return
                }
                onOrderUpdated(info)
            } catch (e: ResourceAccessException) {
                session.incrementConnErrors()
                utilsHelper.logError("Error while updating order info! connErrorsCounter=" + session.connErrors, e)
            } catch (e: Throwable) {
                utilsHelper.reportException("Error while updating order info ", e)
            }

        }

        override fun run() {
            utilsHelper.logInfo("start update orders data loop ")
            if (!isCurrent) {
                return
            }

            // No state yet when the first code made none: nothing to poll this time, the loop goes on.
            currentState?.let { refreshOrder(it) }

            // Scheduled after the fetch ends, so the period counts from its end, not from the
            // run's start.
            scheduleUpdate(if (ClientApplication.getInstance().isInForeground) visiblePeriod else hiddenPeriod)
            utilsHelper.logInfo("stop update orders data loop ")
        }

    }
}
