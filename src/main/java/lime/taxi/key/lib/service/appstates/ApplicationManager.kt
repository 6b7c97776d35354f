/*
 * Runs the app-level state machine: one current ApplicationState, picked from fixed instances
 * built here, changes only through setState, which runs the old state's onExit before the new
 * state's onEnter. District info, order updates and restore requests go to whichever state is
 * current, and every registered PinResultCallback is then told the order provider's current ref
 * id. resolveNavigation turns the current state into a StateUIResult. For most states that result
 * is an activity intent. Otherwise it picks a fragment from the order's watcher, or from the
 * composing session when no watcher exists. OrderSettings reloads the current district's config on
 * the service executor and applies it back on the UI thread.
 */
package lime.taxi.key.lib.service.appstates

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import java.util.concurrent.CopyOnWriteArrayList
import lime.taxi.key.lib.dao.ComposingOrderData
import lime.taxi.key.lib.ngui.AbstractBaseComposingFragment
import lime.taxi.key.lib.ngui.FirstRunActivity
import lime.taxi.key.lib.ngui.WrongApiVersionActivity
import lime.taxi.key.lib.ngui.frmCanceledOrder
import lime.taxi.key.lib.ngui.frmCheckTrip
import lime.taxi.key.lib.ngui.frmCheckTripAskPayment
import lime.taxi.key.lib.ngui.frmCheckTripPaymentSuccess
import lime.taxi.key.lib.ngui.frmFromMap
import lime.taxi.key.lib.ngui.frmMainWithMap
import lime.taxi.key.lib.ngui.frmRegister
import lime.taxi.key.lib.ngui.frmSearchingForAutoChoose
import lime.taxi.key.lib.ngui.frmSearchingForAutoChooseConfirm
import lime.taxi.key.lib.ngui.frmWaitAutoPayment
import lime.taxi.key.lib.ngui.orderprogress.frmOrderProgressOnMap
import lime.taxi.key.lib.service.ClientService
import lime.taxi.key.lib.service.background.UserSession
import lime.taxi.key.lib.service.order.AutoInfoState
import lime.taxi.key.lib.service.order.DoneEvent
import lime.taxi.key.lib.service.order.ErrorEvent
import lime.taxi.key.lib.service.order.IdleEvent
import lime.taxi.key.lib.service.order.state2.AutoArrivedState
import lime.taxi.key.lib.service.order.state2.AutoArrivingState
import lime.taxi.key.lib.service.order.state2.AutoConfirmState
import lime.taxi.key.lib.service.order.state2.CheckTripPaymentState
import lime.taxi.key.lib.service.order.state2.SearchingState
import lime.taxi.key.lib.service.order.state2.TrackingState
import lime.taxi.key.lib.service.order.update.ChangeOrderState
import lime.taxi.key.lib.service.order.update.NotificationUpdate
import lime.taxi.key.lib.service.order.update.TripBonusUpdate
import lime.taxi.key.lib.service.order.update.TripCostUpdate
import lime.taxi.key.lib.utils.AppLogger
import lime.taxi.taxiclient.webAPIv2.DistrictInfo
import lime.taxi.taxiclient.webAPIv2.EstimCostInfo
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo

class ApplicationManager(private val service: ClientService) {
    /**
     * Each fixed state gets a back reference to this manager and is built once, so transitions
     * reuse the same instances instead of making new ones.
     */
    private val firstRunState = DistrictSelectState(this)
    @JvmField
    val registrationState = RegistrationState(this)
    @JvmField
    val orderProvider = OrderManager(this)
    @JvmField
    val orderSettings = OrderSettings()
    private val loadingState = SettingsCheckState(this)
    /**
     * An IdleState, so resolveNavigation routes it to WrongApiVersionActivity.
     */
    private val wrongApiVersionState = IdleState(this)
    /**
     * Starts in loadingState, so until setState is called, resolveNavigation only returns the
     * clear-back-stack result.
     */
    private var currentState: ApplicationState = loadingState
    /**
     * Copy-on-write lets notifyListeners iterate over a snapshot while another thread adds
     * listeners, without a ConcurrentModificationException.
     */
    private val listeners = CopyOnWriteArrayList<PinResultCallback>()
    private var logger = AppLogger.getInstance()

    /**
     * A state equal to the current one is ignored, so its onExit and onEnter are not re-run.
     * onEnter runs after currentState is swapped, so it already sees itself as current. This
     * method does not notify listeners.
     */
    fun setState(state: ApplicationState) {
        if (state == currentState) {
            return
        }
        logger.logInfo("Transition from line state: $currentState to: $state")
        currentState.onExit()
        this.currentState = state
        state.onEnter()
    }

    /**
     * Read through orderProvider.fragmentBridge on every access, not cached here.
     */
    val estimCost: EstimCostInfo?
        get() = orderProvider.fragmentBridge.estimCostInfo3

    val composingOrder: ComposingOrderData
        get() = orderProvider.fragmentBridge.composingOrder

    val registration: UserSession
        @JvmName("getSession") get() = registrationState.session

    fun getCurrentState(): ApplicationState {
        return currentState
    }

    fun applyDistrictInfo(districtInfo: DistrictInfo) {
        // Listeners are notified after the current state handles the change, whatever that state
        // did with it.
        currentState.onDistrictChanged(districtInfo)
        notifyListeners()
    }

    fun sendDistrictInfo(districtInfo: DistrictInfo) {
        // Goes straight to registrationState, whatever state is current.
        registrationState.selectDistrict(districtInfo)
    }

    fun applyOrderUpdate(orderRefId: String, content: String) {
        currentState.onRegisterPin(orderRefId, content)
        notifyListeners()
    }

    fun addListener(listener: PinResultCallback) {
        listeners.add(listener)
        orderProvider.addListener(listener)
    }

    fun notifyListeners() {
        // Each listener gets the provider's currentRefId with false, synchronously on the caller's
        // thread.
        for (listener in listeners) {
            listener.onResult(orderProvider.currentRefId, false)
        }
    }

    fun getOrderInfo(orderRefId: String): ParamRespOrderInfo {
        return orderProvider.getOrderInfo(orderRefId)
    }

    fun resetCurrentState() {
        currentState.onRestoreState()
        notifyListeners()
    }

    override fun toString(): String {
        return String.format("ApplicationManager currentState=(%s)", currentState.toString())
    }

    fun restartLoading() {
        // Calls goBack on loadingState even when another state is current, then notifies
        // listeners.
        loadingState.goBack()

        notifyListeners()
    }

    fun recheckWrongApiVersion() {
        // Returns at once when the current state is any IdleState, wrongApiVersionState included,
        // so goBack and the notification only run from other states.
        if (currentState is IdleState) return

        wrongApiVersionState.goBack()
        notifyListeners()
    }

    fun restartFirstRun() {
        // Unlike restartLoading, this does not notify listeners.
        firstRunState.cancel()
    }

    /**
     * The screens of the address and car-choice flow. resolveNavigation only replaces a shown
     * fragment with a composing screen when the shown one is among these.
     */
    private fun isAutoChooseScreen(fragment: Fragment): Boolean {
        return (fragment is frmFromMap
                || fragment is frmMainWithMap
                || fragment is frmSearchingForAutoChoose
                || fragment is frmSearchingForAutoChooseConfirm)
    }

    fun resolveNavigation(
        context: Context,
        orderRefId: String,
        currentFragment: Fragment?
    ): StateUIResult {
        // The activity states are checked first. Each builds an intent with CLEAR_TOP and
        // SINGLE_TOP, so an existing instance of that activity is brought forward instead of being
        // stacked again.
        val state = currentState
        if (state is DistrictSelectState) {
            val intent = Intent(context, FirstRunActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            return StateUIResult(orderRefId, intent)
        }
        if (state is RegistrationState) {
            val intent = Intent(context, frmRegister::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            return StateUIResult(orderRefId, intent)
        }
        if (state is IdleState) {
            val intent = Intent(context, WrongApiVersionActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            return StateUIResult(orderRefId, intent)
        }
        if (state is SettingsCheckState) {
            // The settings check asks for the back stack to be cleared and supplies neither intent
            // nor fragment.
            return StateUIResult(orderRefId, null, clearBackStack = true)
        }
        // A fragment is only chosen when it differs from the one already shown
        var targetFragment: Fragment? = null
        var ready = true
        // A watcher means the order is already placed and tracked. Without one, the order can only
        // be the one being composed.
        val watcher = service.getOrderWatcher(orderRefId)
        if (watcher != null) {
            // These checks are separate ifs, not else-ifs, so when more than one matches, the last
            // assignment to targetFragment wins. Each one leaves targetFragment null if the wanted
            // screen is already the current fragment.
            if (watcher.isStateInstance(
                    SearchingState::class.java
                ) && (currentFragment == null || currentFragment.javaClass != frmOrderProgressOnMap::class.java)
            ) {
                targetFragment = frmOrderProgressOnMap.newInstance(orderRefId)
            }
            if (watcher.isStateInstance(AutoConfirmState::class.java) && (currentFragment == null || currentFragment.javaClass != frmOrderProgressOnMap::class.java)) {
                targetFragment = frmOrderProgressOnMap.newInstance(orderRefId)
            }
            if ((watcher.isStateInstance(AutoArrivingState::class.java) || watcher.isStateInstance(
                    AutoArrivedState::class.java
                )) && (currentFragment == null || currentFragment.javaClass != frmOrderProgressOnMap::class.java)
            ) {
                targetFragment = frmOrderProgressOnMap.newInstance(orderRefId)
            }
            if (watcher.isStateInstance(
                    TrackingState::class.java
                )
            ) {
                // With automatic payment, tracking shows the waiting screen instead of the map
                // progress screen.
                if (watcher.orderInfo.isStatePaymentAutomatic()) {
                    if (currentFragment == null || currentFragment.javaClass != frmWaitAutoPayment::class.java) {
                        targetFragment = frmWaitAutoPayment.newInstance(orderRefId)
                    }
                } else if (currentFragment == null || currentFragment.javaClass != frmOrderProgressOnMap::class.java) {
                    targetFragment = frmOrderProgressOnMap.newInstance(orderRefId)
                }
            }
            if (watcher.isStateInstance(
                    CheckTripPaymentState::class.java
                ) && (currentFragment == null || currentFragment.javaClass != frmCheckTripAskPayment::class.java)
            ) {
                targetFragment = frmCheckTripAskPayment.newInstance(orderRefId)
            }
            // The bonus screen sets ready to false only when it is newly chosen, and it stays true
            // if that screen is already shown. TripCostUpdate is checked only when TripBonusUpdate
            // does not match.
            if (watcher.isStateInstance(
                    TripBonusUpdate::class.java
                )
            ) {
                if (currentFragment == null || currentFragment.javaClass != frmCheckTripPaymentSuccess::class.java) {
                    targetFragment = frmCheckTripPaymentSuccess.newInstance(orderRefId)
                    ready = false
                }
            } else if (watcher.isStateInstance(
                    TripCostUpdate::class.java
                ) && (currentFragment == null || currentFragment.javaClass != frmCheckTrip::class.java)
            ) {
                targetFragment = frmCheckTrip.newInstance(orderRefId)
            }
            // Checked last, so a cancel or change notice overrides any screen picked above.
            if ((watcher.isStateInstance(
                    NotificationUpdate::class.java
                )
                        || watcher.isStateInstance(ChangeOrderState::class.java)) && (currentFragment == null || currentFragment.javaClass != frmCanceledOrder::class.java)
            ) {
                targetFragment = frmCanceledOrder.newInstance(orderRefId)
            }
        } else {
            // Ref ids that are neither watched nor the current composer get a result with no
            // fragment.
            if (service.orderController.orderProvider.isCurrentComposer(orderRefId)) {
                val fragmentState = service.orderSession.currentState()
                // Any session state not listed throws IllegalStateException out of
                // resolveNavigation.
                val factory = when (fragmentState) {
                    is DoneEvent -> FragmentFactory(
                        frmMainWithMap::class.java, {
                            frmMainWithMap.newInstance(
                                orderRefId
                            )
                        }
                    )

                    is ErrorEvent -> if (service.orderController.orderProvider.isPendingOrder) {
                        FragmentFactory(
                            frmMainWithMap::class.java, {
                                frmMainWithMap.newInstance(
                                    orderRefId
                                )
                            }
                        )
                    } else {
                        FragmentFactory(
                            frmFromMap::class.java,
                            { frmFromMap.newInstance(orderRefId) }
                        )
                    }

                    is IdleEvent -> FragmentFactory(
                        frmSearchingForAutoChoose::class.java,
                        {
                            frmSearchingForAutoChoose.newInstance(
                                orderRefId
                            )
                        })

                    is AutoInfoState -> FragmentFactory(
                        frmSearchingForAutoChooseConfirm::class.java,
                        {
                            frmSearchingForAutoChooseConfirm.newInstance(
                                fragmentState.autoInfo, orderRefId
                            )
                        })

                    else -> throw IllegalStateException("no screen for $fragmentState")
                }
                // Replaces the screen only when nothing is shown, or when a different auto-choose
                // screen is shown. For example, with frmFromMap shown and an IdleEvent,
                // frmSearchingForAutoChoose is built. With frmOrderProgressOnMap shown, nothing
                // changes because that screen is not in the auto-choose set.
                if (currentFragment == null || (currentFragment.javaClass != factory.fragmentClass && isAutoChooseScreen(
                        currentFragment
                    ))
                ) {
                    // The lambda runs only here, so no fragment is created when the current screen
                    // is kept.
                    targetFragment = factory.factory()
                }
            }
        }
        // Fragment routes never carry an intent and never clear the back stack.
        return StateUIResult(orderRefId, null, targetFragment, false, ready)
    }

    /**
     * Pairs the class compared against the shown fragment with a lambda that builds the
     * replacement. T only types fragmentClass.
     */
    private class FragmentFactory<T>(
        val fragmentClass: Class<T>,
        val factory: () -> AbstractBaseComposingFragment
    ) {
    }

    /**
     * Loads the config of the district stored in the current config off the main thread, then
     * applies that district there, as the district pickers do once its config is loaded.
     */
    inner class OrderSettings {
        fun reload() {
            // The district is read on the calling thread before the task is queued, so the task
            // uses this value even if the config changes while it waits.
            val districtInfo = service.settings.currentConfig.districtInfo
            service.executor.execute {
                // When the request returns false, nothing is applied and no listener is notified.
                if (service.requestConfigForDistrict(districtInfo)) {
                    // Posted to the UI thread, so the state callback and listener notifications in
                    // applyDistrictInfo run there.
                    service.runOnUiThread { applyDistrictInfo(districtInfo) }
                }
            }
        }
    }

    /**
     * Holds a single String value and has no behavior of its own.
     */
    class StringHolder(val value: String) {
    }

    class EmptyMarker {
    }
}
