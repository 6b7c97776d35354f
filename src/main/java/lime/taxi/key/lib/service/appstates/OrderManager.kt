/*
 * Tracks the client's taxi orders: at most one order still being composed on the device, held by
 * an OrderPresenter, plus an OrderController in a map for each order known to the server, keyed by
 * refId. currentRefId selects which of these the UI shows, and each change of it is announced
 * through EventBus and the registered PinResultCallback listeners. Controllers report back through
 * one shared OrderCallback, which saves order info, re-applies order states, or starts a new
 * composer. Orders are saved in the background under a monitor that restoreOrders also takes, so
 * restoring and saving never interleave. AddressHolder keeps deep-link addresses until the next
 * createOrder without arguments uses them.
 */
package lime.taxi.key.lib.service.appstates

import android.net.Uri
import android.text.TextUtils
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.locks.ReadWriteLock
import java.util.concurrent.locks.ReentrantReadWriteLock
import lime.taxi.key.id14.R
import lime.taxi.key.lib.dao.ComposingOrderData
import lime.taxi.key.lib.dao.Settings
import lime.taxi.key.lib.ngui.ClientApplication
import lime.taxi.key.lib.ngui.address.Address
import lime.taxi.key.lib.ngui.address.CustomAddress
import lime.taxi.key.lib.ngui.formdata.FormDataManager
import lime.taxi.key.lib.service.ClientService
import lime.taxi.key.lib.service.order.ErrorEvent
import lime.taxi.key.lib.service.order.FragmentState
import lime.taxi.key.lib.service.order.OrderController
import lime.taxi.key.lib.service.order.OrderPresenter
import lime.taxi.key.lib.service.order.StateHolder
import lime.taxi.key.lib.service.order.Transition
import lime.taxi.key.lib.service.order.WaitingOrderState
import lime.taxi.key.lib.service.order.state.ClearedEvent
import lime.taxi.key.lib.service.order.state.ClosedEvent as ConfigCheckedEvent
import lime.taxi.key.lib.service.order.state.FinishedEvent
import lime.taxi.key.lib.service.order.state.HiddenEvent
import lime.taxi.key.lib.service.order.state.ShownEvent
import lime.taxi.key.lib.service.order.state.StartedEvent
import lime.taxi.key.lib.service.order.tracking.OrderHolder
import lime.taxi.key.lib.service.order.state2.AutoArrivingState
import lime.taxi.key.lib.service.order.state2.CheckTripPaymentState
import lime.taxi.key.lib.service.order.state2.RecreateOrderState
import lime.taxi.key.lib.service.order.state2.SearchingState
import lime.taxi.key.lib.service.order.state2.TrackingState
import lime.taxi.key.lib.service.order.update.ChangeOrderState
import lime.taxi.key.lib.service.order.update.NotificationUpdate
import lime.taxi.key.lib.service.order.update.TripBonusUpdate
import lime.taxi.key.lib.service.order.update.TripCostUpdate
import lime.taxi.key.lib.service.util.StateHolder as ProgressBox
import lime.taxi.key.lib.service.util.ReadyState
import lime.taxi.key.lib.service.util.ResponseBox
import lime.taxi.key.lib.service.util.ResumedState
import lime.taxi.key.lib.service.util.UtilityBase
import lime.taxi.key.lib.service.appstates.LockHelper.withWriteLock
import lime.taxi.key.lib.utils.applyAddresses
import lime.taxi.taxiclient.webAPIv2.CardBindInfo
import lime.taxi.taxiclient.webAPIv2.CouponInfo
import lime.taxi.taxiclient.webAPIv2.DistrictInfo
import lime.taxi.taxiclient.webAPIv2.EstimCostInfo
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo

class OrderManager(manager: ApplicationManager) : ApplicationState(manager) {

    /**
     * Set to true on the UI thread each time the composer is replaced or cleared, so observers
     * learn that the composer changed, not what it became.
     */
    val transientLiveData = MutableLiveData<Boolean>()

    /**
     * Holds either the composer's refid or a key of the orders map; switchOrder, createOrder,
     * restoreOrders and the removal paths are what move it.
     */
    var currentRefId: String = ""
        private set

    /**
     * Holds only orders handed to the server (added by addOrder); the composer is never stored
     * here, so map lookups miss it and callbackFor checks the composer first.
     */
    private val orders = ConcurrentHashMap<String, OrderController>()

    val fragmentBridge: StateHandler = OrderStateDelegate()
    /**
     * Null once onOrderCreatedOnServer moves the composed order into the map, until the next
     * createOrder.
     */
    private var composer: OrderPresenter? = null

    private var pendingOrder = false
    /**
     * Monitor shared by restoreOrders and the saving threads of saveOrdersAsync, so a save never
     * runs while saved orders are being read back.
     */
    private val lock = Object()
    private val rwLock: ReadWriteLock = ReentrantReadWriteLock()
    /**
     * True if at least one controller is in RecreateOrderState, the same test saveOrdersAsync uses
     * to decide which orders to persist.
     */
    fun hasActiveOrder(): Boolean {
        var activeOrders = 0
        getOrders().forEach {
            if (it.value.isStateInstance(RecreateOrderState::class.java))
                activeOrders++
        }
        return activeOrders > 0
    }

    /**
     * Never returns null: an unknown refId yields a fresh, empty ParamRespOrderInfo.
     */
    fun getOrderInfo(refId: String): ParamRespOrderInfo {
        val order = getOrder(refId)
        return order?.orderInfo ?: ParamRespOrderInfo()
    }

    fun isCurrentComposer(refId: String): Boolean {
        return composer?.orderId == refId
    }

    /**
     * The config check runs off the calling thread, and the holder is looked up only after it
     * passes, so the event reaches whatever holds refId at that moment; a failed check sends
     * nothing.
     */
    fun pushToCallback(refId: String) {
        Thread(Runnable {
            if (ClientService.getInstance().checkConfig()) {
                val holder = callbackFor(refId)
                holder?.setPresenterState(ResponseBox(ConfigCheckedEvent()))
            }
        }).start()
    }

    /**
     * Parsed as isComposing() || (order != null && state test), so while the composer is current
     * this returns true for any refId, even one with no controller.
     */
    fun canModifyOrder(refId: String): Boolean {
        val order = getOrder(refId)
        return isComposing() || order != null
                && (order.isStateInstance(SearchingState::class.java)
                || order.isStateInstance(AutoArrivingState::class.java)
                || order.isStateInstance(TrackingState::class.java))
    }



    /**
     * Ignores which order is asked about: it only checks that the current selection is the
     * composer.
     */
    fun isComposing(): Boolean {
        return composer?.orderId == currentRefId
    }



    override fun onDistrictChanged(districtInfo: DistrictInfo) {
        machine.sendDistrictInfo(districtInfo)
    }

    /**
     * Shows progress on the holder at once, then calls deleteBindCard2 on a new thread; a null
     * result or an unsuccessful one both end in StartedEvent, only success gives FinishedEvent.
     */
    fun confirmOrderOnServer(refId: String, cardId: String) {
        callbackFor(refId)?.setPresenterState(ProgressBox(ResumedState()))
        Thread(Runnable {
            val bindResult = service.deleteBindCard2(cardId)
            if (bindResult?.isSuccess == true) {
                callbackFor(refId)?.setPresenterState(ResponseBox(FinishedEvent()))
            } else {
                callbackFor(refId)?.setPresenterState(ResponseBox(StartedEvent()))
            }
        }).start()
    }

    /**
     * Label rules are tried in order and the first match wins: cancel reason, payment needed,
     * trip-check title, booked title for state 8, else the controller's own label; the
     * form-specific titles fall back to fixed string resources when FormDataManager has no
     * formulation.
     */
    fun getActiveOrders(): List<ActiveOrderInfo> {
        val list = ArrayList<ActiveOrderInfo>()
        for (e in getOrders()) {
            val info: String = if (e.value.isStateInstance(NotificationUpdate::class.java)) {
                e.value.orderInfo.cancel_reason
            } else if (e.value.isStateInstance(CheckTripPaymentState::class.java)) {
                getStringRes(R.string.order_info_need_pay)
            } else if (e.value.isStateInstance(TripCostUpdate::class.java)) {
                getStringRes(FormDataManager.getFormulations(e.value.orderInfo.estimCostInfo?.formId)?.checkTripTitle
                        ?: R.string.frmchecktrip_title)
            } else if (e.value.orderInfo.state == 8) {
                getStringRes(FormDataManager.getFormulations(e.value.orderInfo.estimCostInfo?.formId)?.bookedTitle
                        ?: R.string.order_info_predvar_booked)
            } else {
                e.value.getLabel()
            }
            list.add(ActiveOrderInfo(e.key, e.value.orderInfo.state, info, e.value.orderInfo.createtime, e.value.isSearchingAuto))
        }
        // Sorted oldest first by createTime, because the hash map iterates in no fixed order.
        list.sortBy { it.createTime }
        return list
    }

    private fun notifyChanged() {
        de.greenrobot.event.EventBus.getDefault().post(ApplicationManager.EmptyMarker())
    }

    private fun syncOrders() {
        applyOrderStates()
    }

    /**
     * Every listener gets the same currentRefId; CopyOnWriteArrayList lets addListener run during
     * this loop without breaking it.
     */
    private fun notifyListeners(needRevert: Boolean) {
        de.greenrobot.event.EventBus.getDefault().post(ApplicationManager.StringHolder(currentRefId))
        for (d in listeners) {
            d.onResult(currentRefId, needRevert)
        }
    }

    val addressHolder = AddressHolder()

    private fun getStringRes(stringRes: Int): String {
        return ClientApplication.getInstance().getString(stringRes)
    }

    /**
     * With orders left, the new current one is whichever entry the hash map yields first, not
     * necessarily the oldest; with none left, a fresh composer is created so that something is
     * always selected.
     */
    fun removeOrderWithLock(refId: String) {
        logger.logInfo("order remove start count = " + getOrders().size);
        withWriteLock(rwLock) {
            removeOrder(refId)
            if (!getOrders().isEmpty()) {
                currentRefId = getOrders().toList()[0].first
                notifyListeners(false)
            } else {
                createOrder()
            }
        }
        logger.logInfo("order remove end count = " + getOrders().size);
    }

    /**
     * disposeState runs while the controller is still in the map. For an unknown refId the map is
     * unchanged but saved data and the service session are still released.
     */
    private fun removeOrder(refId: String) {
        getOrders()[refId]?.disposeState()
        getOrders().remove(refId)
        service.settings.removeSavedOrderData(refId)
        removeSessionOrder(refId)
    }

    private fun removeSessionOrder(refId: String) {
        service.releaseOrderService(refId)
    }

    /**
     * Replaces any controller already stored under the same refId; every controller shares the
     * single lazily built callback.
     */
    private fun addOrder(orderInfo: ParamRespOrderInfo) {
        withWriteLock(rwLock) {
            getOrders()[orderInfo.refId] = OrderController(callback, orderInfo.refId, orderInfo)
        }
    }
    
    /**
     * LiveData.setValue must run on the main thread, hence the hop through runOnUiThread; the
     * composer field itself is set right away on the calling thread.
     */
    private fun setComposer(newComp: OrderPresenter?) {
        composer = newComp
        service.runOnUiThread {
            transientLiveData.setValue(true)
        }
    }

    private fun generateRefId(): String {
        return UUID.randomUUID().toString()
    }

    /**
     * arrive() runs before the listeners hear of the change; needRevert picks a full listener
     * notification over the plain EventBus marker.
     */
    private fun activateOrder(orderController: OrderController, needRevert: Boolean) {
        currentRefId = orderController.orderInfo.refId
        orderController.arrive()
        if (needRevert)
            notifyListeners(false)
        else
            notifyChanged()
    }

    /**
     * Returns the live map, not a copy; callers iterate it without holding any lock, which
     * ConcurrentHashMap allows without throwing.
     */
    private fun getOrders(): ConcurrentHashMap<String, OrderController> {
        rwLock.readLock().lock()
        try {
            return orders
        } finally {
            rwLock.readLock().unlock()
        }
    }
    /**
     * Runs in two passes: first drop controllers in ChangeOrderState (each removal may move
     * currentRefId or create a composer) and save, then re-arrive every remaining controller,
     * activating only the current one.
     */
    private fun applyOrderStates() {
        for (e in getOrders()) {
            if (e.value.isStateInstance(ChangeOrderState::class.java)) {
                removeOrderWithLock(e.value.orderInfo.refId)
            }
        }
        saveOrdersAsync()

        for (e in getOrders()) {
            if (e.key == currentRefId) {
                val order = getOrder(currentRefId)
                if (order != null) {
                    if (order.isStateInstance(OrderHolder::class.java)) {
                        // && binds tighter than ||, so a TrackingState order counts only with a
                        // driver assigned; e.g. tracking without a driver and no update state
                        // gives needRevert false and only notifyChanged.
                        val needRevert = order.isStateInstance(NotificationUpdate::class.java) ||
                                order.isStateInstance(CheckTripPaymentState::class.java) ||
                                order.isStateInstance(TripCostUpdate::class.java) ||
                                order.isStateInstance(TripBonusUpdate::class.java) ||
                                order.isStateInstance(TrackingState::class.java) && order.isDriverAssigned;
                        activateOrder(order, needRevert)
                    }
                }
            } else {
                val order = getOrder(e.key)
                if (order != null) {
                    order.arrive()
                }
            }
        }
    }

    var isPendingOrder: Boolean
        get() = pendingOrder
        set(pending) {
            pendingOrder = pending
        }

    private val callback: OrderCallback
        get() = callbackLazy.value

    /**
     * Built once on first use, so all controllers report to the same listener instance.
     */
    private val callbackLazy = lazy { OrderCallback() }

    /**
     * Receives events from controllers: new order info is saved, completion re-applies all order
     * states, a message releases that order's service session, and onSaved opens a new composer.
     */
    private inner class OrderCallback  : OrderStateListener {

        override fun getService(): ClientService {
            return this@OrderManager.service
        }

        override fun onOrderInfo(orderInfo: ParamRespOrderInfo) {
            saveOrdersAsync(orderInfo)
        }

        override fun onCompleted() {
            syncOrders()
        }

        override fun onMessage(refId: String) {
            removeSessionOrder(refId)
        }

        override fun onSaved(newOrderId: String, dropDeeplink: Boolean) {
            // dropDeeplink is passed as startOrderFor's pending flag.
            startOrderFor(newOrderId, dropDeeplink)
        }

    }

    /**
     * Forwards UI requests to the current composer; with no composer, calls do nothing or return
     * fixed fallbacks (null, WaitingOrderState, ErrorEvent, an empty ComposingOrderData).
     */
    private inner class OrderStateDelegate : StateHandler {

        override fun showFragment(fragment: Fragment) {
            composer?.showFragment(fragment)
        }

        override fun showOrderUpdate(orderInfo: UtilityBase) {
            composer?.showOrderUpdate(orderInfo)
        }

        override fun refreshOrder() {
            composer?.refreshOrder()
        }

        /**
         * Binding only triggers a save of the current order list.
         */
        override fun bind() {
            saveOrdersAsync()
        }

        override fun getEstimCostInfo3(): EstimCostInfo? {
            return composer?.getEstimCostInfo3()
        }

        override fun setStepIndex(stepIndex: Int) {
            composer?.setStepIndex(stepIndex)
        }

        override fun navigateTo(fragment: Fragment): FragmentState? {
            return composer?.navigateTo(fragment)
        }

        override fun createOrderState(rootFragmentState: Boolean): Transition {
            return composer?.createOrderState(rootFragmentState) ?: WaitingOrderState()
        }

        override fun resetOrder() {
            composer?.resetOrder()
        }

        override fun getCoupons(): MutableLiveData<CouponInfo>? {
            return composer?.coupons
        }

        override fun currentState(): FragmentState {
            return composer?.currentState() ?: ErrorEvent()
        }

        override fun getComposingOrder(): ComposingOrderData {
            return composer?.composingOrder ?: ComposingOrderData("")
        }
    }

    /**
     * Looks for the first card on the fetched list whose binding id is not among the locally saved
     * binds, i.e. one bound since the last sync, and makes it the last used card and the
     * composer's card.
     */
    fun bindLastCard(refId: String, showOnUi: Boolean) {
        if (showOnUi) {
            callbackFor(refId)?.setPresenterState(ProgressBox(ReadyState()))
        }
        Thread {
            var card: CardBindInfo? = null
            val cardBinds = ClientService.getInstance().settings.listCardBinds
            val fetchedCardBinds = ClientService.getInstance().readCardBindList()
            // Three outcomes when showOnUi: fetch returned null gives ClearedEvent, no new card
            // gives HiddenEvent, a new card gives ShownEvent; the settings and composer updates
            // happen even when showOnUi is false.
            if (fetchedCardBinds != null) {
                for (listItem in fetchedCardBinds) {
                    if (service.getSettings().getCardByBindingId(cardBinds, listItem.bindingId) == null) {
                        card = listItem
                        break
                    }
                }
                if (card == null) {
                    if (showOnUi) {
                        callbackFor(refId)?.setPresenterState(ResponseBox(HiddenEvent()))
                    }
                } else {
                    val userInfo = service.getSettings().getUserInfo()
                    userInfo.setLastCardUsed(card)
                    service.getSettings().setAndSaveUserInfo(userInfo)
                    composer?.composingOrder?.card = card
                    if (showOnUi) {
                        callbackFor(refId)?.setPresenterState(ResponseBox(ShownEvent()))
                    }
                }
            } else {
                if (showOnUi) {
                    callbackFor(refId)?.setPresenterState(ResponseBox(ClearedEvent()))
                }
            }
        }.start()

    }

    /**
     * When pending, the new composer starts from the current composer's order if it is selected,
     * else from the addresses of the refId controller if it is in OrderHolder state; in every
     * other case it starts empty.
     */
    @JvmOverloads
    fun startOrderFor(refId: String, pending: Boolean = false) {
        isPendingOrder = pending
        var order: ComposingOrderData? = null
        if (pending) {
            if (composer?.orderId == currentRefId) {
                order = composer?.composingOrder
            } else {
                val orderController = getOrder(refId)
                if (orderController != null && orderController.isStateInstance(OrderHolder::class.java)) {
                    order = ComposingOrderData("")
                    val orderInfo = orderController.orderInfo
                    applyAddresses(order, orderInfo)
                }
            }
        }
        if (order == null) {
            order = ComposingOrderData("")
        }
        // The old refId entry is removed before the new composer is created, and createOrder
        // assigns a fresh refid, so the new order never reuses refId.
        withWriteLock(rwLock) {
            removeOrder(refId)
            createOrder(composingOrderData = order)
        }
    }

    /**
     * A composer is created only when applyAddresses accepts the server info; the pending flag is
     * set only in that case.
     */
    fun acceptOrderInfo(orderInfo: ParamRespOrderInfo): Boolean {
        val order = ComposingOrderData("")
        val accept = applyAddresses(order, orderInfo)
        if (accept) {
            pendingOrder = true
            createOrder(order)
        }
        return accept
    }

    @JvmOverloads
    fun createOrder(composingOrderData: ComposingOrderData? = null) {
        // A passed-in order always gets a new UUID refid, overwriting the one it had.
        composingOrderData?.setRefId(generateRefId())
        val composingOrder = composingOrderData ?: ComposingOrderData(generateRefId())
        // Deep-link addresses apply only when no order data is passed; index i maps to ident i +
        // 1, so the first address fills the first ident, and clear() makes the link apply once.
        if (composingOrderData == null && addressHolder.isDeepLink) {
            addressHolder.getAddressList().forEachIndexed { i, a -> composingOrder.setAddressByIdent(a, composingOrder.getNthIdent(i + 1)) }
            addressHolder.clear()
        }
        val composer = OrderPresenter(fragmentBridge, composingOrder)
        currentRefId = composer.composingOrder.refid
        setComposer(composer)
        notifyListeners(true)
    }

    /**
     * Saved orders are restored oldest first; when the time since the last user activity exceeds
     * the settings timeout, only predvar orders come back, and a null activity timestamp counts as
     * not too long.
     */
    fun restoreOrders() {
        applyState()
        synchronized(lock) {
            val order = service.settings.readLastSavedOrdersData().value
            val rows = order.values.toMutableList()
            if (rows.isNotEmpty()) {
                var firstOrderToCenter: ParamRespOrderInfo? = null
                for (orderInfo in rows.sortedBy { it.createtime }) {
                    val lastUserActivityTS = service.settings.getLastUserActivityTS()
                    val inactivityTooLong = if (lastUserActivityTS == null) false else System.currentTimeMillis() - lastUserActivityTS > Settings.TIMEOUT_RUNAPP_LOSTSTATEEXECUTINGONSERVER
                    logger.logInfo("inactivityTooLong = $inactivityTooLong");
                    if (orderInfo.predvar || !inactivityTooLong) {
                        // Orders saved in state 71 are always skipped on restore.
                        if (orderInfo.state == 71) continue;
                        addOrder(orderInfo)

                        if (firstOrderToCenter == null) {
                            firstOrderToCenter = orderInfo
                        }
                    }
                }
                // A pending deep link wins over restored orders: they stay in the map but a new
                // composer becomes current.
                if (addressHolder.isDeepLink) {
                    createOrder()
                } else if (getOrders().isEmpty()) {
                    createOrder()
                } else if (firstOrderToCenter != null) {
                    // The oldest restored order is selected; if every saved row was skipped the
                    // map is empty and the branch above creates a composer.
                    currentRefId = firstOrderToCenter.refId
                    notifyListeners(false)
                }
            } else {
                createOrder()
            }
        }
    }

    /**
     * Runs on its own thread; the given info is merged into its controller first so the saved
     * snapshot includes it, and only controllers in RecreateOrderState are written, so the
     * composer is never saved.
     */
    @JvmOverloads
    fun saveOrdersAsync(orderInfo: ParamRespOrderInfo? = null) {
        Thread(Runnable {
            synchronized(lock) {
                if (orderInfo != null)
                    getOrder(orderInfo.refId)?.updateOrderInfo(orderInfo)
                val rows: MutableList<ParamRespOrderInfo> = ArrayList()
                for (e in getOrders()) {
                    val oc = e.value
                    if (oc.isStateInstance(RecreateOrderState::class.java)) {
                        val order = e.value.orderInfo
                        rows.add(order)
                    }
                }
                service.settings.saveLastOrdersData(rows)
            }
        }).start()
    }

    /**
     * A null refId returns null without touching the map.
     */
    fun getOrder(refId: String?): OrderController? {
        return refId?.let { getOrders()[it] }
    }

    private val listeners = CopyOnWriteArrayList<PinResultCallback>()

    fun addListener(pinResultCallback: PinResultCallback) {
        listeners.add(pinResultCallback)
    }

    /**
     * Looks refId up in the map; when it is missing, selection falls back to the composer, and
     * with no composer nothing changes and no listener is told.
     */
    fun switchOrder(refId: String) {
        for (e in getOrders()) {
            if (e.key == refId) {
                currentRefId = e.key
                service.notifyOrderService(e.key)
                notifyListeners(false)
                return
            }
        }
        val comp = composer;
        if (comp != null) {
            currentRefId = comp.orderId
            notifyListeners(false)
        }
    }

    /**
     * The composer wins when its id matches, so a refId that is also a map key still reaches the
     * composer.
     */
    fun callbackFor(refId: String): StateHolder? {

        if (isCurrentComposer(refId)) {
            return composer
        } else {
            return getOrder(refId)
        }
    }

    /**
     * The composer's order moves into the map as a controller and the composer is cleared;
     * currentRefId is left as it was, so it now names the new map entry when the server kept the
     * composer's refid.
     */
    fun onOrderCreatedOnServer(orderInfo: ParamRespOrderInfo?) {
        val composer = this.composer
        if (composer != null) {
            if (orderInfo == null) {
                // the server returned no order info, so it is built from the composing order
                val fakeOrderInfo = composer.composingOrder.asParamRespOrderInfo(1)
                // Analytics get the cost converted with toLong() together with the option id and
                // name.
                val cost = fakeOrderInfo.estimCostInfo.cost.toLong()
                service.analytics.onOrderCreateSuccess(cost, fakeOrderInfo.estimCostInfo.optionid, fakeOrderInfo.estimCostInfo.optionname)
                addOrder(fakeOrderInfo)
                saveOrdersAsync(fakeOrderInfo)
            } else {
                addOrder(orderInfo)
                saveOrdersAsync(orderInfo)
            }
            setComposer(null)
            notifyListeners(false)
        } else {
            // Without a composer there is nothing to hand over, so the call is only reported.
            reportInvalidTransition("creatingOrderOnServerSuccess not handled by state " + machine.getCurrentState())
        }
    }

    /**
     * applyState runs before the fresh composer is created, as in restoreOrders.
     */
    fun resetToNewOrder() {
        applyState()
        createOrder()
    }


    /**
     * Collects addresses from a deep link until createOrder uses them; entries are appended in
     * from, to order.
     */
    inner class AddressHolder() {

        private var hasDeepLink = false
        private val addresses: MutableList<Address>
        fun getAddressList(): List<Address> {
            return addresses
        }

        val isDeepLink: Boolean
            get() {
                return hasDeepLink
            }

        init {
            addresses = ArrayList()
        }

        private fun parseAddress(uri: Uri, nameKey: String, latKey: String, lonKey: String): Address {
            return try {
                val latitude = uri.getQueryParameter(latKey)!!.toDouble()
                val longitude = uri.getQueryParameter(lonKey)!!.toDouble()
                val nameString = uri.getQueryParameter(nameKey)
                val name = if (TextUtils.isEmpty(nameString)) {
                    ClientApplication.getInstance().getString(R.string.custom_address_default_name)
                } else nameString
                val address = CustomAddress(latitude, longitude, name, 1)
                address
            } catch (ex: Exception) {
                Address.nullAddress
            }

        }

        fun clear() {
            this.hasDeepLink = false
            addresses.clear()
        }

        /**
         * Adds both addresses when at least one parsed (compared by identity to nullAddress), so
         * one can be the null address; a second call without clear() appends two more.
         */
        fun parseDeepLink(deepLinkUri: Uri) {
            val fromAddr = parseAddress(deepLinkUri, "from_address", "start_latitude", "start_longitude")
            val toAddr = parseAddress(deepLinkUri, "to_address", "end_latitude", "end_longitude")
            val nullAddress = Address.nullAddress
            if (fromAddr !== nullAddress || toAddr !== nullAddress) {
                addresses.addAll(arrayListOf(fromAddr, toAddr))
                this.hasDeepLink = true
                service.getOrderController().orderProvider.isPendingOrder = true
            }
            // Creates the composer at once only while OrderManager is the controller's current
            // state; otherwise the stored link waits for createOrder or restoreOrders to find
            // isDeepLink set.
            if (service.getOrderController().getCurrentState() is OrderManager) {
                createOrder()
            }
        }

    }

    companion object

}
