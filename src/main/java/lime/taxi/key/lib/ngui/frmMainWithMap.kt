/*
 * Fragment that composes a taxi order over a map. It binds the address, options, wishes, payment
 * and create-order widgets to the session's composing order, and it redraws them and the map
 * markers whenever that order or its server state changes. In onResume it applies the order state
 * waiting in the provider callback for orderRefId, refreshes the display and starts a six-second
 * loop that re-checks the order parameters. Both create buttons run through createOrder, which
 * branches on the state returned by the order flow. Bottom sheets are built lazily, cached in
 * fields and dismissed in onDestroy. Companion fields keep the open address suggestion and a
 * redirect flag shared by all instances.
 */
package lime.taxi.key.lib.ngui

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.Style
import lime.taxi.key.id14.R
import lime.taxi.key.lib.dao.ComposingOrderData
import lime.taxi.key.lib.ngui.address.provider.AddressProvider
import lime.taxi.key.lib.ngui.choosepayment.BottomSheetChoosePayment
import lime.taxi.key.lib.ngui.choosepayment.IParentBottomSheetChooseOnMap
import lime.taxi.key.lib.ngui.suggest.SearchMode
import lime.taxi.key.lib.ngui.suggest.SearchModeOne
import lime.taxi.key.lib.ngui.suggest.SearchModeTwo
import lime.taxi.key.lib.ngui.utils.AlertUtils
import lime.taxi.key.lib.ngui.utils.DialogBtnData
import lime.taxi.key.lib.ngui.utils.MapWithMarkersHelper
import lime.taxi.key.lib.ngui.utils.PayTypeHelper
import lime.taxi.key.lib.ngui.utils.SnackbarUtils
import lime.taxi.key.lib.ngui.utils.debounce.setOnClickListenerWithDebounce
import lime.taxi.key.lib.ngui.widgets.ButtonCreateOrderWidget
import lime.taxi.key.lib.ngui.widgets.OrderAddressesWidget
import lime.taxi.key.lib.ngui.widgets.OrderOptionsWidget
import lime.taxi.key.lib.ngui.widgets.OrderWishesWidget
import lime.taxi.key.lib.ngui.widgets.PayItemWidget
import lime.taxi.key.lib.service.order.ActiveOrderState
import lime.taxi.key.lib.service.order.CanceledOrderState
import lime.taxi.key.lib.service.order.ChangedOrderState
import lime.taxi.key.lib.service.order.ClosedOrderState
import lime.taxi.key.lib.service.order.CompletedOrderState
import lime.taxi.key.lib.service.order.OrderFlow as ComposingStateManager
import lime.taxi.key.lib.service.order.DraftOrderState
import lime.taxi.key.lib.service.order.ExpiredOrderState
import lime.taxi.key.lib.service.order.FailedOrderState
import lime.taxi.key.lib.service.order.PaidOrderState
import lime.taxi.key.lib.service.order.PendingOrderState
import lime.taxi.key.lib.service.order.ReadyOrderState
import lime.taxi.key.lib.service.order.WaitingOrderState
import lime.taxi.key.lib.service.order.state.AcceptedEvent
import lime.taxi.key.lib.service.order.state.ClosedEvent
import lime.taxi.key.lib.service.order.state.ExpiredEvent
import lime.taxi.key.lib.service.order.state.OrderStateC
import lime.taxi.key.lib.service.order.state.OrderStateE
import lime.taxi.key.lib.service.order.state.OrderStateI
import lime.taxi.key.lib.service.order.state.PausedEvent
import lime.taxi.key.lib.service.order.state.RejectedEvent
import lime.taxi.key.lib.service.order.state.ValidationErrorsEvent
import lime.taxi.key.lib.service.util.DisconnectingState
import lime.taxi.key.lib.service.util.LabelHolder
import lime.taxi.key.lib.service.util.ReconnectingState
import lime.taxi.key.lib.service.util.ResponseBox
import lime.taxi.key.lib.service.util.StateHolder
import lime.taxi.key.lib.service.util.UtilityHolder
import lime.taxi.key.lib.utils.AppLogger
import lime.taxi.key.lib.utils.MapCameraUtils
import lime.taxi.key.lib.utils.setEnabledRecursive
import lime.taxi.taxiclient.webAPIv2.CouponInfo
import lime.taxi.taxiclient.webAPIv2.EstimCostInfo
import lime.taxi.taxiclient.webAPIv2.Point

class frmMainWithMap : AbstractBaseMapFragment(), IParentBottomSheetChooseOnMap {
    /**
     * Ident of the address position last picked in selectOrderAddress; intermediate stops pass it
     * to SearchModeOne.
     */
    private var selectedIdent: String? = null
    /**
     * When true, tryCreateOrder may hand off to the auto-search screen, and createOrder passes
     * DisconnectingState instead of ReconnectingState. It is reset to false on every onResume.
     */
    private var chooseAutoEnabled = false
    private var mapHelper: MapWithMarkersHelper? = null
    /**
     * Created on first request by getPaymentSheet and reused afterwards, so the sheet keeps the
     * same instance and its state between showings.
     */
    private var paymentSheet: BottomSheetChoosePayment? = null
    private var optionsSheet: BottomSheetOptionItemFragment? = null
    private var wishesSheet: BottomSheetOrderWishesFragment? = null
    private var orderCommentSheet: frmBottomOrderComment? = null
    /**
     * Read from the arguments in onCreateView; any access before that throws because the property
     * is lateinit.
     */
    private lateinit var orderRefId: String
    /**
     * Assigned only in the FailedOrderState branch of createOrder, which is why onDestroyView
     * checks isInitialized before dismissing it.
     */
    private lateinit var bonusDialog: AlertDialog
    /**
     * Set by onSwitchRequested and consumed in onResume, so the payment sheet is reopened only
     * once the fragment is resumed again.
     */
    private var paymentSheetPending = false
    /**
     * Looked up from settings on first use and then kept for the fragment's lifetime.
     */
    private val addressProvider: AddressProvider by lazy {
        session.settings.addressProvider
    }
    /**
     * Runs the order re-check loop; scheduleOrderCheck clears every callback on it before posting,
     * so at most one tick is pending.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Re-read from the session on every access rather than cached.
     */
    private val composingStateManager: ComposingStateManager
        get() = session.orderSession

    /**
     * Also re-read on each access, so code that fills in a field and then reads it back should
     * hold one local reference.
     */
    private val orderData: ComposingOrderData
        get() = session.orderController.composingOrder

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Clears the provider's pending-order flag each time this screen's view is built.
        session.orderController.orderProvider.isPendingOrder = false
        actionBarHolder?.setHomeButtonVisibility(View.VISIBLE)
        actionBarHolder?.setActionButtonsVisibility(View.VISIBLE)

        setupMap()

        requireView().findViewById<OrderAddressesWidget>(R.id.addressesWidget).setParams(this)
        requireView().findViewById<OrderOptionsWidget>(R.id.orderOptions).setParams(this)
        requireView().findViewById<OrderWishesWidget>(R.id.liWishes).setParams(this)
        requireView().findViewById<PayItemWidget>(R.id.liPayType).setOnClickListenerWithDebounce {
            onPaymentSheetRequested()
        }
        // Both buttons end in createOrder; they differ only in the chooseAutoEnabled value they
        // set first.
        requireView().findViewById<ButtonCreateOrderWidget>(R.id.btnCreateOrderWidget)
            .setButtonCreateOrderClickListener {
                disableChooseAuto()
            }
        requireView().findViewById<ButtonCreateOrderWidget>(R.id.btnCreateOrderWidget)
            .setButtonChooseAutoClickListener {
                enableChooseAuto()
            }
        requireView().findViewById<FloatingActionButton>(R.id.fbAlignMap)
            .setOnClickListenerWithDebounce {
                resetMapAlignment()
            }
        // Consume a pending sticky update left by the map picker
        de.greenrobot.event.EventBus.getDefault().getStickyEvent(frmFromMap.EventUpdateDisplayFromMap::class.java)?.let {
            de.greenrobot.event.EventBus.getDefault().removeStickyEvent(it)
        }
        // A suggestion position kept in the companion reopens the address picker for that same
        // position after the view is recreated.
        sSuggestShowed?.let {
            selectOrderAddress(it.shownCount)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The argument is required: newInstance always sets it, and a missing bundle or key throws
        // here.
        orderRefId = arguments!!.getString("param_order_ref_id")!!
        return inflater.inflate(R.layout.frmmainwithmap, container, false)
    }

    /**
     * Only records the request; showing is deferred to onResume, where it is skipped if the sheet
     * is already added.
     */
    override fun onSwitchRequested() {
        paymentSheetPending = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // dismissAllowingStateLoss avoids the exception a plain dismiss throws when the state has
        // already been saved.
        paymentSheet?.dismissAllowingStateLoss()
        optionsSheet?.dismissAllowingStateLoss()
        wishesSheet?.dismissAllowingStateLoss()
        orderCommentSheet?.dismissAllowingStateLoss()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onDestroyView() {
        // Uses view? because the view may already be gone; the address bottom sheet is closed
        // before the base class tears down the view.
        view?.findViewById<OrderAddressesWidget>(R.id.addressesWidget)?.dismissBottomSheet()
        super.onDestroyView()
        mapHelper?.onDestroy()
        mapHelper = null
        // The touch listener stays when the next fragment is also an AbstractBaseMapFragment;
        // otherwise it is removed.
        if (successor !is AbstractBaseMapFragment) mapView.setOnTouchListener(null)
        actionBarHolder?.setHomeButtonVisibility(View.GONE)
        actionBarHolder?.setActionButtonsVisibility(View.GONE)
        // The suggestion survives only when a redirect has been flagged, and the flag is one-shot:
        // it is cleared right after, whatever its value.
        if (!sRedirectFlag) {
            sSuggestShowed = null
        }
        sRedirectFlag = false
        if (::bonusDialog.isInitialized) {
            bonusDialog.dismiss()
        }
    }

    /**
     * Measures bottom_content on every access and returns its measured height in pixels; the map
     * padding is derived from this value.
     */
    override val layoutResId: Int get() {
        requireView().findViewById<LinearLayout>(R.id.bottom_content).measure(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        return requireView().findViewById<LinearLayout>(R.id.bottom_content).measuredHeight
    }

    /**
     * State is handled first, while chooseAutoEnabled still holds the value from before the pause;
     * then the flag is reset and the display, callback push and check loop follow.
     */
    override fun onResume() {
        super.onResume()
        handleOrderState()
        chooseAutoEnabled = false
        onUpdateDisplayState()
        session.orderController.orderProvider.pushToCallback(orderRefId)
        scheduleOrderCheck()
        // Opens the sheet when a switch was requested and the sheet is either missing or not
        // currently added.
        if (paymentSheetPending && paymentSheet?.isAdded != true) {
            paymentSheetPending = false
            showPaymentSheet()
        }
        requireView().findViewById<OrderAddressesWidget>(R.id.addressesWidget)
            .removeEmptyLastAddress(orderData)
        checkUserAgreement()
    }

    /**
     * While the create button is in wait mode, back is allowed straight away and the address
     * provider is not reset; otherwise the provider is reset and the base class decides.
     */
    override fun allowsBackNavigation(): Boolean {
        if (requireView().findViewById<ButtonCreateOrderWidget>(R.id.btnCreateOrderWidget).isInWaitMode()) {
            return true
        }
        addressProvider.reset()
        return super.allowsBackNavigation()
    }

    @Suppress("DEPRECATION")
    private fun handleOrderState() {
        // Does nothing before the fragment is started or when there is no callback registered for
        // this order.
        if (!isStarted) return
        val callback = session.orderController.orderProvider.callbackFor(orderRefId) ?: return
        // When the sheet is resumed, the sheet handles the state and nothing below runs.
        paymentSheet?.takeIf { it.isResumed }?.let {
            return it.processOrderState()
        }
        // A ResponseBox re-enables the panel and then reacts to its response; a StateHolder only
        // switches the bottom panel into its wait layout.
        callback.presenterState.let { action ->
            when (action) {
                is ResponseBox -> {
                    updateBottomState(action)
                    action.response?.let { data ->
                        if (data is OrderStateI) {
                            callback.triggerPresenter()
                            when (data) {
                                is ExpiredEvent -> createOrder(false)
                                is RejectedEvent -> SnackbarUtils.showSnackbarRes(
                                    view,
                                    R.string.app_error_common
                                )
                                is PausedEvent -> {}
                            }
                        }
                        if (data is OrderStateC) {
                            callback.triggerPresenter()
                            when (data) {
                                is ValidationErrorsEvent -> {
                                    // The errors list must not be empty, since first() throws on
                                    // an empty list; only the first error is shown.
                                    val error = data.errors.first()
                                    // This error code leads to the cost-change dialog instead of a
                                    // plain titled alert.
                                    if (error.code == "04") {
                                        showCostChangedAlert()
                                    } else {
                                        val title = error.title
                                        // A null message falls back to the common error text,
                                        // while the title is passed through as given.
                                        val message = error.message
                                            ?: getString(R.string.app_error_common)
                                        AlertUtils.titledDialog(title, message).show(childFragmentManager, null)
                                    }
                                }
                                is AcceptedEvent -> SnackbarUtils.showSnackbarRes(
                                    view,
                                    R.string.app_error_common
                                )
                            }
                        }
                        if (data is OrderStateE) {
                            callback.triggerPresenter()
                            when (data) {
                                is ClosedEvent -> actionBarHolder?.refreshActionBar(true)
                            }
                        }
                    }
                }
                is StateHolder -> updateBottomState(action)
            }
        }
    }

    @Suppress("DEPRECATION")
    private fun updateBottomState(action: UtilityHolder) {
        when (action) {
            is ResponseBox -> {
                when (action.response) {
                    is OrderStateC, is OrderStateI -> {
                        // A server answer re-enables every child of the bottom panel and clears
                        // both button spinners.
                        setEnabledRecursive(
                            requireView().findViewById<LinearLayout>(R.id.bottom_content),
                            true
                        )
                        requireView().findViewById<ButtonCreateOrderWidget>(R.id.btnCreateOrderWidget)
                            .run {
                                setWaitModeBtnCreateOrder(false)
                                setWaitModeBtnChooseAuto(false)
                            }
                    }
                }
            }
            is StateHolder -> {
                when (action.state) {
                    is ReconnectingState -> {
                        // With ReconnectingState, which createOrder passes when choose-auto is
                        // off, the panel is locked and the create button shows its wait mode.
                        setEnabledRecursive(
                            requireView().findViewById<LinearLayout>(R.id.bottom_content),
                            false
                        )
                        requireView().findViewById<ButtonCreateOrderWidget>(R.id.btnCreateOrderWidget)
                            .setWaitModeBtnCreateOrder(true)
                    }
                    is DisconnectingState -> {
                        // With DisconnectingState, which createOrder passes when choose-auto is
                        // on, the panel is locked and the choose-auto button shows its wait mode
                        // instead.
                        setEnabledRecursive(
                            requireView().findViewById<LinearLayout>(R.id.bottom_content),
                            false
                        )
                        requireView().findViewById<ButtonCreateOrderWidget>(R.id.btnCreateOrderWidget)
                            .setWaitModeBtnChooseAuto(true)
                    }
                }
            }
        }
    }

    private fun updateMapPadding() {
        // The padding equals the bottom panel's measured pixel height, so markers are not hidden
        // behind the panel.
        mapHelper?.setBottomPadding(layoutResId)
    }

    /**
     * Handler named in the greenrobot EventBus onEventMainThread style; it reacts only to labels
     * equal to this fragment's orderRefId.
     */
    fun onEventMainThread(n: LabelHolder) {
        n.label.takeIf { orderRefId == it }?.let {
            handleOrderState()
        }
    }

    fun onEventMainThread(display: EventUpdateDisplay) {
        requireView().findViewById<OrderAddressesWidget>(R.id.addressesWidget)
            .removeEmptyLastAddress(orderData)
    }

    /**
     * The event itself is not read; any change to the composing order redraws the widgets and
     * refreshes the map holder.
     */
    fun onEventMainThread(event: ComposingOrderData.ComposingOrderChangedEvent?) {
        onUpdateDisplayState()
        mapHolder.refresh()
    }

    private fun scheduleOrderCheck() {
        // stackTrace[0] of a new Throwable is the current method, so this logs the name
        // scheduleOrderCheck.
        AppLogger.getInstance().logInfo(Throwable().stackTrace[0].methodName)
        if (!isResumed) return
        // Clearing before posting keeps repeated calls, one from each onResume, from stacking
        // parallel loops.
        mainHandler.removeCallbacksAndMessages(null)
        orderData.checkOrderParamsAsyncWithoutNullable()
        // Re-check the order parameters periodically
        mainHandler.postDelayed({
            // Each tick reschedules only while isResumed is still true, so the loop stops by itself once
            // it turns false.
            if (isResumed) {
                scheduleOrderCheck()
            }
        }, 6000L)
    }

    private fun enableChooseAuto() {
        chooseAutoEnabled = true
        createOrder()
    }

    private fun disableChooseAuto() {
        chooseAutoEnabled = false
        createOrder()
    }

    /**
     * The server path is skipped only when a check response exists, the config enables
     * choose-auto, ispredvar is false and the user pressed choose-auto. For example, pressing
     * choose-auto while ispredvar is true still creates the order on the server.
     */
    private fun tryCreateOrder() {
        AppLogger.getInstance().logInfo(Throwable().stackTrace[0].methodName)
        AppLogger.getInstance().logInfo("frmMain tryCreateOrder")
        orderData.respCheckOrder?.let {
            val config = session.settings.currentConfig
            if (config.isChooseAutoEnabled && !it.ispredvar && chooseAutoEnabled) {
                AppLogger.getInstance().logInfo("frmMain there are nearest autos")
                (activity as frmRedirect).showSearchingForAuto(orderRefId)
                return
            }
        }
        AppLogger.getInstance().logInfo(Throwable().stackTrace[0].methodName)
        AppLogger.getInstance().logInfo("frmMain tryCreateOrderOnServer")
        // Clears any chosen auto before asking the order flow to refresh, so a server-side order
        // is never tied to an earlier pick.
        orderData.setToAutoId(null)
        composingStateManager.refreshOrder()
    }

    private fun onUpdateDisplayState() {
        // Each step below calls requireView, so the early return also protects against running
        // without a view.
        if (!isStarted) return
        AppLogger.getInstance().logInfo("call onUpdateDisplayState (this.isStarted()=$isStarted)")
        updateAddresses()
        updateMapMarkers()
        requireView().findViewById<OrderWishesWidget>(R.id.liWishes).updateWishesInfo()
        wishesSheet?.updateDisplay()
        // The estimate list may be null when no check response has arrived yet.
        requireView().findViewById<OrderOptionsWidget>(R.id.orderOptions).setOptions(orderData.respCheckOrder?.estimCostList)
        actionBarHolder?.refreshActionBar(true)
        updatePaymentWidget()
        AppLogger.getInstance().logInfo("end onUpdateDisplayState")
        // The create button is bound last, after the payment widget has normalized the payment
        // variant.
        requireView().findViewById<ButtonCreateOrderWidget>(R.id.btnCreateOrderWidget).bindOrderData(
            orderData)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupMap() {
        // The helper exists synchronously, but the map itself arrives later through getMapAsync,
        // and the callback returns early if the fragment is no longer added.
        mapHelper = MapWithMarkersHelper(mapView)
        mapView.getMapAsync { mapboxMap ->
            if (!isAdded) return@getMapAsync
            // When getStyle() is null, the style is set first and markers and camera padding are
            // applied in its load callback. updateMapPadding below runs in both branches, in the
            // first one possibly before the style loads.
            if (mapboxMap.style == null) {
                mapboxMap.setStyle(
                    resources.getString(R.string.mapbox_lime_styleUrl),
                    Style.OnStyleLoaded {
                        updateMapMarkers()
                        MapCameraUtils.setupCameraPadding(
                            mapboxMap.uiSettings,
                            false,
                            getMapPaddingHeight()
                        )
                    })
            } else {
                MapCameraUtils.setupCameraPadding(
                    mapboxMap.uiSettings,
                    false,
                    getMapPaddingHeight()
                )
            }
            updateMapPadding()
        }
        // Offer the align button again once the user has moved the map
        mapView.setOnTouchListener { _, event: MotionEvent ->
            if (event.action == MotionEvent.ACTION_UP) {
                requireView().findViewById<FloatingActionButton>(R.id.fbAlignMap).show()
            }
            false
        }
    }

    /**
     * Converts the bottom panel's pixel height to dp through the session before passing it as
     * camera padding.
     */
    private fun getMapPaddingHeight(): Int = session.pxToDp(layoutResId.toFloat())

    /**
     * Returns early while the helper is null, which is before setupMap and after onDestroyView.
     */
    private fun updateMapMarkers() {
        val helper = mapHelper ?: return
        // A missing response or missing coords gives an empty list rather than null.
        val coords = toLatLngList(orderData.respCheckOrder?.coords)
        val ordered = helper.buildOrderedPoints(orderData.addressList, coords)
        var updated = helper.addAddressMarkers(ordered)
        if (helper.animateOrderPath(coords, ordered)) {
            updated = true
        }
        orderData.respCheckOrder?.nearestAutos?.let { autos ->
            helper.updateAutoMarkers(autos)
        }
        // After markers or the route change, the align button is hidden until the next touch shows
        // it again.
        if (updated) {
            requireView().findViewById<FloatingActionButton>(R.id.fbAlignMap).hide()
        }
    }

    private fun updateAddresses() {
        AppLogger.getInstance().logInfo("call updateAddreses")
        requireView().findViewById<OrderAddressesWidget>(R.id.addressesWidget)
            .updateAddressLabels(orderData)
        AppLogger.getInstance().logInfo("end updateAddreses")
    }

    private fun updatePaymentWidget() {
        // One order for the whole binding: with no composer (a trip running) each read of the
        // property is a new empty order, and the card filled in below would be read from another.
        val orderData = orderData
        PayTypeHelper.normalizePaymentVariant(orderData)
        val userInfo = session.settings.userInfo
        val currentConfig = session.settings.currentConfig
        val couponList: List<CouponInfo> = currentConfig.couponList
        var coupon: CouponInfo? = null
        // The loop has no break, so if two coupons share the same idx the last one in the list
        // wins. For example, couponId 5 against idx values 3, 5 and 5 selects the third entry.
        if (orderData.couponId != null && couponList.size > 0) {
            for (coup in couponList) {
                if (orderData.couponId != null) {
                    if (coup.idx != null && orderData.couponId == coup.idx) {
                        coupon = coup
                    }
                }
            }
        }
        // Variant 2 uses the contract only when the check response carries predlagdogovorid. For
        // example, variant 2 with a null predlagdogovorid fails both branches and binds cash.
        if (userInfo.lastPaymentVariant == 2 && orderData.respCheckOrder != null && orderData.respCheckOrder?.predlagdogovorid != null) {
            PayTypeHelper.bindContractPayment(
                requireView().findViewById<PayItemWidget>(R.id.liPayType),
                orderData.respCheckOrder
            )
        } else if (userInfo.lastPaymentVariant == 3) {
            // An order with no card yet takes the last card the user used before binding.
            if (orderData.card == null) orderData.card = userInfo.lastCardUsed
            PayTypeHelper.bindCardPayment(
                requireView().findViewById<PayItemWidget>(R.id.liPayType),
                orderData.card,
                coupon,
                orderData
            )
        } else {
            PayTypeHelper.bindCashPayment(requireView().findViewById<PayItemWidget>(R.id.liPayType), coupon, orderData)
        }
    }

    private fun resetMapAlignment() {
        mapHelper?.fitAllMarkers()
        requireView().findViewById<FloatingActionButton>(R.id.fbAlignMap).hide()
    }

    /**
     * actionState is computed up front but only the ActiveOrderState and FailedOrderState branches
     * use it. freeParking defaults to true, and every retry inside this class passes false.
     */
    fun createOrder(freeParking: Boolean = true) {
        val actionState = if (chooseAutoEnabled) {
            DisconnectingState()
        } else {
            ReconnectingState()
        }
        // Each state returned by the order flow maps to exactly one UI reaction; WaitingOrderState
        // does nothing.
        when (composingStateManager.createOrderState(freeParking)) {
            is DraftOrderState -> tryCreateOrder()
            is WaitingOrderState -> {}
            is ExpiredOrderState -> {
                requireView().findViewById<OrderWishesWidget>(R.id.liWishes).showFeaturesDialog(
                    true
                )
            }
            is CompletedOrderState -> {
                SnackbarUtils.showSnackbarRes(view, R.string.app_error_common)
            }
            is ClosedOrderState -> {
                // Simulates a tap on the wishes container, reusing whatever its click handler
                // opens.
                requireView().findViewById<OrderWishesWidget>(R.id.liWishes)
                    .findViewById<LinearLayout>(R.id.llContainer).callOnClick()
            }
            is ActiveOrderState -> {
                composingStateManager.showOrderUpdate(actionState)
            }
            is CanceledOrderState -> {
                // This branch needs a non-null check response, since respCheckOrder is
                // dereferenced with !!.
                SnackbarUtils.showSnackbar(
                    view,
                    getString(
                        R.string.frmmain_cantdogovor,
                        orderData.respCheckOrder!!.predlagdogovorcomment
                    )
                )
            }
            is ReadyOrderState -> {
                SnackbarUtils.showAndLogSnackbar(view, getString(R.string.frmmain_needspecifyfrom))
                // Marks the from-address as failed before redrawing, so the redraw reflects the
                // mark.
                orderData.setAddressFromCheckFailed(true)
                onUpdateDisplayState()
            }
            is PendingOrderState -> {
                SnackbarUtils.showAndLogSnackbar(view, getString(R.string.frmmain_needspecifyto))
                onUpdateDisplayState()
            }
            is ChangedOrderState -> {
                showCostChangedAlert()
            }
            is PaidOrderState -> {
                // Falls back to the common error text when there is no estimate or it lacks bonus
                // info.
                val bonusInfo = orderData.estimCostInfo?.takeIf {
                    it.bonusInfo != null
                }?.bonusInfo
                val bonusText = if (bonusInfo == null
                ) {
                    resources.getString(R.string.app_error_common)
                } else {
                    bonusInfo.bonusPayInfo
                }
                AlertUtils.createDialog(
                    getString(R.string.coupon_use_dialog_title),
                    bonusText,
                    DialogBtnData(getString(R.string.app_continue)) { createOrder(false) },
                    DialogBtnData(getString(R.string.coupon_select)) { showPaymentSheet() }
                ).show(childFragmentManager, null)
            }
            is FailedOrderState -> {
                // Each call replaces the stored dialog. Its button shows the order update when
                // there is no estimate and otherwise retries creation with freeParking false.
                bonusDialog = frmUseBonusDialog.createBonusDialog(
                    context
                ) { _: DialogInterface?, _: Int ->
                    if (orderData.estimCostInfo == null) composingStateManager.showOrderUpdate(
                        actionState
                    )
                    else createOrder(false)
                }
            }
        }
    }

    private fun showCostChangedAlert() {
        // A null result from getLastShowedCostData means there is nothing to show, and the method
        // returns without a dialog.
        val (newOrderCost, costText) = orderData.getLastShowedCostData(
            context, formatters.currFmt
        ) ?: return
        AlertUtils.costChangeDialog(orderData, costText) {
            // Accepting first stores the new cost as the last one shown, then retries creation
            // with freeParking false.
            orderData.setLastShowedCost(newOrderCost.toDouble())
            createOrder(false)
        }.show(childFragmentManager, null)
    }

    private fun showPaymentSheet() {
        if (!isAdded) return
        // The sheet is shown on the activity's fragment manager, not childFragmentManager, and
        // only when it is not already added.
        getPaymentSheet().takeIf { it.isAdded == false }
            ?.show(
                activity!!.supportFragmentManager,
                BottomSheetChoosePayment.className
            )
    }

    private fun getPaymentSheet(): BottomSheetChoosePayment = paymentSheet ?: run {
        // The fragment passes itself twice, as the first two arguments, together with the order
        // id.
        BottomSheetChoosePayment.newInstance(this, this, orderRefId).also {
            paymentSheet = it
        }
    }

    private fun onPaymentSheetRequested() {
        showPaymentSheet()
    }

    private fun toLatLngList(list: List<Point>?): List<LatLng> {
        val out: MutableList<LatLng> = ArrayList()
        if (list != null) {
            for (p in list) {
                out.add(LatLng(p.lat, p.lon))
            }
        }
        return out
    }

    /**
     * Reads the last measured height without measuring again, so it is 0 until the content has
     * been laid out.
     */
    val contentHeight: Int get() = requireView().findViewById<LinearLayout>(R.id.content).measuredHeight

    fun showOrderWishes() {
        // An existing sheet rebuilds its display before showing; a new one gets this fragment as
        // its back-reference.
        wishesSheet?.recreateDisplay()
        if (wishesSheet == null) {
            wishesSheet = BottomSheetOrderWishesFragment().apply {
                fragment = this@frmMainWithMap
            }
        }
        wishesSheet?.takeIf { it.isAdded == false }
            ?.show(
                activity!!.supportFragmentManager,
                "bottomSheetOrderWishesFragment"
            )
    }

    /**
     * Does nothing when the sheet was never created.
     */
    fun dismissOrderWishes() {
        wishesSheet?.dismiss()
    }

    fun showOrderComment() {
        if (orderCommentSheet == null) orderCommentSheet = frmBottomOrderComment()
        orderCommentSheet.takeIf { it?.isAdded == false }
            ?.show(
                activity!!.supportFragmentManager,
                "frmOrderComment"
            )
    }

    fun selectOrderAddress(no: Int) {
        addressProvider.reset()
        // The position is stored in the companion so that onViewCreated can reopen this picker if
        // the view is rebuilt.
        sSuggestShowed = StateSuggestShowed(no)
        selectedIdent = orderData.getNthIdent(no)
        // Positions 1 and 2 are the start and destination, the rest are intermediate stops
        val search: SearchMode = if (no == 1 || no == 2) {
            SearchModeTwo(no == 1)
        } else {
            // Positions above 2 require getNthIdent to return a non-null ident, because of the !!.
            SearchModeOne(selectedIdent!!)
        }
        addFragment(
            addressProvider.createFragment(
                "top",
                search
            )
        )
    }

    fun showOptionsSheet(info: EstimCostInfo) {
        val fm = activity!!.supportFragmentManager
        // The sheet is created once with references back to this fragment and its options widget.
        if (optionsSheet == null) {
            optionsSheet = BottomSheetOptionItemFragment().apply {
                mainWithMap = this@frmMainWithMap
                optionsWidget = this@frmMainWithMap.requireView().findViewById(R.id.orderOptions)
            }
        }
        optionsSheet?.takeIf { it.isAdded == false }
            ?.run {
                // The estimate is updated only when the sheet is about to be shown; one that is
                // already added keeps its previous estimate.
                estimCostInfo = info
                show(fm, "bottomSheetOrderOptionFragment")
            }
    }

    companion object {
        /**
         * Stores orderRefId under the key that onCreateView requires.
         */
        fun newInstance(orderRefId: String): frmMainWithMap = frmMainWithMap().apply {
            arguments = Bundle().apply {
                putString("param_order_ref_id", orderRefId)
            }
        }

        /**
         * Static state, so it is shared by every instance and outlives any single view.
         */
        private var sSuggestShowed: StateSuggestShowed? = null

        fun setSuggestShowed(showed: StateSuggestShowed?) {
            sSuggestShowed = showed
        }

        private var sRedirectFlag = false

        /**
         * Set this flag before leaving the screen to keep sSuggestShowed through the next
         * onDestroyView.
         */
        fun setRedirectFlag(value: Boolean) {
            sRedirectFlag = value
        }
    }
}
