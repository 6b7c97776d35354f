/*
 * Drives the composition of a taxi order for the screens that show it. It keeps the
 * ComposingOrderData and maps the visible fragment to a FragmentState. Background threads call
 * ClientService and report through the inherited presenterState: a ProgressBox while working, then
 * a ResponseBox carrying an event. createOrderState runs synchronous checks in a fixed order and
 * returns the Transition of the first one that matches. estimCost is an empty EstimCostInfo until
 * resetOrder copies the order's estimate into it; getEstimCostInfo3 and the feature check in
 * createOrderState read that copy.
 */
package lime.taxi.key.lib.service.order

import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import lime.taxi.key.lib.ngui.address.Address
import lime.taxi.key.lib.ngui.formdata.FormDataManager
import lime.taxi.key.lib.ngui.frmFromMap
import lime.taxi.key.lib.ngui.frmMainWithMap
import lime.taxi.key.lib.ngui.frmSearchingForAutoChoose
import lime.taxi.key.lib.ngui.frmSearchingForAutoChooseConfirm
import lime.taxi.key.lib.ngui.frmUseBonusDialog
import lime.taxi.key.lib.ngui.utils.PayTypeHelper
import lime.taxi.key.lib.dao.ComposingOrderData
import lime.taxi.key.lib.service.ClientService
import lime.taxi.key.lib.service.appstates.StateEvent
import lime.taxi.key.lib.service.order.state.AcceptedEvent
import lime.taxi.key.lib.service.order.state.ErrorListEvent
import lime.taxi.key.lib.service.order.state.ExpiredEvent
import lime.taxi.key.lib.service.order.state.PausedEvent
import lime.taxi.key.lib.service.order.state.PendingEvent
import lime.taxi.key.lib.service.order.state.RejectedEvent
import lime.taxi.key.lib.service.order.state.RetryingEvent
import lime.taxi.key.lib.service.order.state.ValidationErrorsEvent
import lime.taxi.key.lib.service.util.DisconnectingState
import lime.taxi.key.lib.service.util.StateHolder as ProgressBox
import lime.taxi.key.lib.service.util.ReconnectingState
import lime.taxi.key.lib.service.util.ResponseBox
import lime.taxi.key.lib.service.util.SuspendedState
import lime.taxi.key.lib.service.util.UtilityBase
import lime.taxi.key.lib.utils.AppLogger
import lime.taxi.taxiclient.webAPIv2.CouponInfo
import lime.taxi.taxiclient.webAPIv2.EstimCostInfo
import lime.taxi.taxiclient.webAPIv2.ParamRespCreateOrder

class OrderPresenter(initial: StateEvent, orderData: ComposingOrderData) : StateHolder(orderData.refid), OrderFlow {
    private var orderData: ComposingOrderData
    private var estimCost: EstimCostInfo = EstimCostInfo()
    /**
     * Stays ErrorEvent until showFragment sees one of the mapped fragments.
     */
    private var state: FragmentState = ErrorEvent()
    private var utilsHelper: AppLogger = AppLogger.getInstance()
    private val session: ClientService = ClientService.getInstance()

    init {
        this.orderData = orderData
        // Binds the initial event, then starts the order check, the order-data refresh, the
        // client-info send and the new-order analytics as soon as the presenter is built, before
        // any fragment is shown.
        initial.bind()
        orderData.checkOrderParamsAsync()
        ClientService.getInstance().refreshOrderDataAsync()
        ClientService.getInstance().sendClientInfoAsync()
        ClientService.getInstance().analytics.onOrderNew()
    }

    override fun showFragment(activeFragment: Fragment) {
        // Fragments not listed keep the previous state. For frmSearchingForAutoChooseConfirm, the
        // new AutoInfoState carries that fragment's auto.
        state = when (activeFragment) {
            is frmMainWithMap -> DoneEvent()
            is frmSearchingForAutoChoose -> IdleEvent()
            is frmSearchingForAutoChooseConfirm -> AutoInfoState(activeFragment.auto)
            is frmFromMap -> ErrorEvent()
            else -> state
        }
    }

    override fun showOrderUpdate(utility: UtilityBase?) {
        // Assigned before the thread starts, so observers see progress at once.
        presenterState = ProgressBox(utility)
        Thread {
            val now = System.currentTimeMillis()
            // Wait up to 10 seconds for the cost estimate to arrive
            do {
                // Polled in a loop that has no sleep, and the loop body runs at least once. If the
                // loop starts at t=0 and an estimate appears at t=3000, the loop ends there; if
                // none appears by t=10000, the loop exits and RejectedEvent follows.
                val estimCost = orderData.estimCostInfo
                if (estimCost != null) {
                    // PausedEvent needs all three conditions: a check response, a non-empty error
                    // list and a chosen coupon. Otherwise the utility type decides the event.
                    if (orderData.respCheckOrder != null &&
                        !orderData.respCheckOrder.responseErrorInfoList.isNullOrEmpty() &&
                        orderData.couponId != null) {
                        presenterState = ResponseBox(PausedEvent())
                        return@Thread
                    }

                    // A null utility, or any type other than the two connection states, gives
                    // RetryingEvent.
                    when (utility) {
                        is DisconnectingState, is ReconnectingState -> presenterState = ResponseBox(
                            ExpiredEvent())
                        else -> presenterState = ResponseBox(RetryingEvent())
                    }
                    return@Thread
                }
            } while ((now + 10000) >= System.currentTimeMillis())
            presenterState = ResponseBox(RejectedEvent())
        }.start()
    }

    override fun refreshOrder() {
        // Uses ReconnectingState as the progress marker for the create-and-check request.
        presenterState = ProgressBox(ReconnectingState())
        Thread {
            ClientService.getInstance().sendClientInfoAsync()
            val result: ParamRespCreateOrder? =
                session.createOrderAndCheck(orderData)
            if (result?.respCheckOrder != null) {
                // Stores the server's check response on the order before the outcome is chosen, so
                // later reads of respCheckOrder see it.
                orderData.updateRespCheckOrder(result.respCheckOrder, true)
            }
            if (result?.respCheckOrder == null || result.respCheckOrder.responseErrorInfoList.isEmpty()) {
                // A null result or a result with no check response counts as accepted.
                if (result?.respCheckOrder == null) presenterState = ResponseBox(AcceptedEvent())
            } else {
                // A non-empty error list is passed as it stands to ValidationErrorsEvent.
                presenterState = ResponseBox(ValidationErrorsEvent(result.respCheckOrder.responseErrorInfoList))
            }
        }.start()
    }

    /**
     * Returns the copy made by resetOrder; if no copy was ever made, or the copy failed, it
     * returns the empty instance from construction.
     */
    override fun getEstimCostInfo3(): EstimCostInfo = estimCost

    override fun setStepIndex(step_index: Int) {
        presenterState = ProgressBox(SuspendedState())
        Thread {
            ClientService.getInstance().sendClientInfoAsync()
            // The step index is stored as the target auto id before the request, so
            // createOrderToAuto reads it from orderData.
            orderData.setToAutoId(step_index)
            val result: ParamRespCreateOrder? = ClientService.getInstance().createOrderToAuto(orderData)
            if (result?.respCheckOrder != null) {
                orderData.updateRespCheckOrder(result.respCheckOrder, true)
            }
            // A missing result, a missing check response or an empty error list all give
            // PendingEvent. Only listed errors give ErrorListEvent.
            if (result?.respCheckOrder == null || result.respCheckOrder.responseErrorInfoList.isEmpty()) {
                presenterState = ResponseBox(PendingEvent())
            } else {
                presenterState =
                    ResponseBox(ErrorListEvent(result.respCheckOrder.responseErrorInfoList))
            }
        }.start()
    }

    /**
     * Maps fragments differently from showFragment. frmFromMap and every other fragment give null.
     */
    override fun navigateTo(activeFragment: Fragment): FragmentState? = when (activeFragment) {
        is frmMainWithMap -> ErrorEvent()
        is frmSearchingForAutoChoose -> DoneEvent()
        is frmSearchingForAutoChooseConfirm -> IdleEvent()
        else -> null
    }

    override fun createOrderState(isValidationEnabled: Boolean): Transition {
        // apply returns orderData itself, so shrinkAddressMap and the isSuggestedUseBonus writes
        // below change the stored order.
        val composingOrder: ComposingOrderData = orderData.apply {
            shrinkAddressMap()
        }
        if (composingOrder.addressFrom == Address.nullAddress) return ReadyOrderState()
        // Matches against estimCost, the copy from resetOrder, not against the order's live
        // estimate.
        if (composingOrder.getUnknownFeaturesList(estimCost.featureInfoList).isNotEmpty()) {
            return ExpiredOrderState()
        }
        // Runs only when validation is requested. A true result from validateForm gives
        // ClosedOrderState.
        if (isValidationEnabled && FormDataManager.validateForm(composingOrder.formDataList)) {
            return ClosedOrderState()
        }
        if (session.isNetworkUnavailable) return CompletedOrderState()
        // This null check comes before the estimCostInfo reads below it.
        if (composingOrder.estimCostInfo == null) return ActiveOrderState()
        if (composingOrder.estimCostInfo.isRequiredAddressTo &&
            composingOrder.checkAddressToAndSetCheckFailed()) {
            return PendingOrderState()
        }
        if ((composingOrder.respCheckOrder != null) &&
            composingOrder.withdogovor &&
            composingOrder.respCheckOrder != null &&
            composingOrder.respCheckOrder.predlagdogovorblock) {
            return CanceledOrderState()
        }
        // Reached only after the address-to and contract checks have passed.
        if (!composingOrder.checkTimeOutIncrCost()) {
            return ChangedOrderState()
        }
        val settings = session.settings
        val config = settings.getCurrentConfig()
        // Removes invalid coupons first. PaidOrderState then needs all of these: a bonus offer not
        // yet made, bonusShowOffer true, at least one configured coupon, no chosen coupon,
        // lastPaymentVariant other than 2, and bonus payment enabled.
        if (config.isCouponEnabled) {
            PayTypeHelper.removeInvalidCoupon(composingOrder)
            // Если заказ можно оплатить бонусом -> предлагаем
            if (!composingOrder.isSuggestedUseBonus &&
                composingOrder.estimCostInfo.bonusInfo.bonusShowOffer != null &&
                composingOrder.estimCostInfo.bonusInfo.bonusShowOffer) {
                if (config.couponList.size > 0 &&
                    composingOrder.couponId == null &&
                    settings.getUserInfo().lastPaymentVariant != 2 &&
                    composingOrder.estimCostInfo.bonusInfo.bonusPayEnabled) {
                    // Setting the flag before returning keeps later calls from offering the bonus
                    // again.
                    composingOrder.isSuggestedUseBonus = true
                    return PaidOrderState()
                }
            }
        }
        // A second bonus offer, used when the coupon branch returned nothing. It also depends on
        // frmUseBonusDialog.isBonusUsable(), and it sets the same one-time flag.
        if (!composingOrder.isSuggestedUseBonus) {
            val info = composingOrder.estimCostInfo.bonusInfo
            if (info != null && info.bonusShowOffer != null && info.bonusShowOffer && frmUseBonusDialog.isBonusUsable()) {
                composingOrder.isSuggestedUseBonus = true
                return FailedOrderState()
            }
        }
        // Returned only when no earlier check matched.
        return DraftOrderState()
    }

    override fun resetOrder() {
        try {
            if (orderData.estimCostInfo != null) {
                // A failure in clone or in the cast is caught and logged as a warning, and
                // estimCost keeps its previous value.
                val cost: Any? = orderData.estimCostInfo.clone()
                estimCost = cost as EstimCostInfo
            }
        } catch (exp: Exception) {
            utilsHelper.logWarning(exp.toString())
        }
    }

    override fun getCoupons(): MutableLiveData<CouponInfo> = couponLiveData
    /**
     * Declared after its getter but created when the presenter is built, so getCoupons always
     * returns this same instance.
     */
    private val couponLiveData: MutableLiveData<CouponInfo> = MutableLiveData<CouponInfo>()

    override fun currentState(): FragmentState = state

    override fun getComposingOrder(): ComposingOrderData = orderData

    override fun toString(): String {
        return OrderPresenter::class.java.simpleName
    }
}
