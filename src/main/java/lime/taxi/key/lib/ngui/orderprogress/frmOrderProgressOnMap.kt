/*
 * Shows one taxi order's progress over a Mapbox map, with a draggable bottom sheet and rows of
 * floating buttons. onCreateView builds the order info sheet. onViewCreated wires the card
 * chooser, starts the order update task, readies the map and the sheet, and loads the
 * OrderProgress subclass that matches the order watcher's current state. Change notices come in
 * through onOrderChanged and the onEventMainThread handlers. They go through updateOrderState to
 * turn request status into button wait modes, snackbars or dialogs, then refresh the progress, the
 * info sheet and the button rows. Shared state includes orderProgress, the view cache, the sheet
 * behavior, the running animation and the time of the last map touch, which holds back automatic
 * camera fitting.
 */
package lime.taxi.key.lib.ngui.orderprogress

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.NestedScrollView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.mapbox.mapboxsdk.maps.MapboxMap
import lime.taxi.key.id14.R
import lime.taxi.key.lib.dao.UserInfo
import lime.taxi.key.lib.ngui.AbstractBaseMapOrderFragment
import lime.taxi.key.lib.ngui.AutoDisplayUtils
import lime.taxi.key.lib.ngui.ListItemWidget
import lime.taxi.key.lib.ngui.RegisterCardFragment
import lime.taxi.key.lib.ngui.frmRedirect
import lime.taxi.key.lib.ngui.utils.AlertUtils
import lime.taxi.key.lib.ngui.utils.MapWithMarkersHelper
import lime.taxi.key.lib.ngui.utils.SnackbarUtils
import lime.taxi.key.lib.ngui.utils.debounce.setOnClickListenerWithDebounce
import lime.taxi.key.lib.ngui.widgets.AutoInfoWidget
import lime.taxi.key.lib.ngui.widgets.AutoNumberWidget
import lime.taxi.key.lib.ngui.widgets.ButtonTips
import lime.taxi.key.lib.ngui.widgets.ButtonWaiting
import lime.taxi.key.lib.ngui.widgets.FabWithTextWidget
import lime.taxi.key.lib.service.appstates.ApplicationManager.StringHolder as OrderChangedEvent
import lime.taxi.key.lib.service.util.ConnectedState as CancelRequest
import lime.taxi.key.lib.service.util.UtilityBase as OrderRequest
import lime.taxi.key.lib.service.util.StartingState as PaymentChangeRequest
import lime.taxi.key.lib.service.util.ResponseBox as RequestFinished
import lime.taxi.key.lib.service.util.StateHolder as RequestInProgress
import lime.taxi.key.lib.service.util.UtilityHolder as RequestStatus
import lime.taxi.key.lib.service.util.LabelHolder as RequestStatusEvent
import lime.taxi.key.lib.service.util.StoppedState as TipsChangeRequest
import lime.taxi.key.lib.service.util.ConnectingState as WaitingRequest
import lime.taxi.key.lib.service.order.state2.AutoConfirmState
import lime.taxi.key.lib.service.order.state2.AutoArrivingState as AutoOnWayState
import lime.taxi.key.lib.service.order.state2.AutoArrivedState as AutoWaitingState
import lime.taxi.key.lib.service.order.state2.SearchingState as SearchAutoState
import lime.taxi.key.lib.service.order.state2.TrackingState as TripState
import lime.taxi.key.lib.service.order.state.FailureEvent as CancelFailure
import lime.taxi.key.lib.service.order.state.OrderStateY as CancelResult
import lime.taxi.key.lib.service.order.state.SuccessEvent as CancelSuccess
import lime.taxi.key.lib.service.order.state.TimeoutEvent as CardChangeSuccess
import lime.taxi.key.lib.service.order.state.NetworkErrorEvent as OrderChangeNotice
import lime.taxi.key.lib.service.order.state.ServerErrorEvent as OrderChangeRejected
import lime.taxi.key.lib.service.order.state.OrderStateA as OrderChangeResult
import lime.taxi.key.lib.service.order.state.CancelledEvent as PaymentChangeFailure
import lime.taxi.key.lib.service.order.state.ErrorMessageEvent as PaymentChangeRejected
import lime.taxi.key.lib.service.order.state.OrderStateZ as PaymentChangeResult
import lime.taxi.key.lib.service.order.state.EmptyEvent as SearchUpdateResult
import lime.taxi.key.lib.service.order.state.IdleEvent as WaitingFailure
import lime.taxi.key.lib.service.order.state.OrderStateX as WaitingResult
import lime.taxi.key.lib.service.tasks.OrderUpdatesListener
import lime.taxi.key.lib.utils.ImageViewAuto
import lime.taxi.key.lib.utils.MapCameraUtils
import lime.taxi.taxiclient.webAPIv2.AutoInfo
import lime.taxi.taxiclient.webAPIv2.CardBindInfo
import lime.taxi.taxiclient.webAPIv2.ParamReqOrderChange
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo
import lime.taxi.taxiclient.webAPIv2.PayByCardInfo
import java.math.BigDecimal
import java.util.Collections

/**
 * The fragment is built through newInstance, which puts the order refId into the arguments that
 * onViewCreated reads.
 */
class frmOrderProgressOnMap : AbstractBaseMapOrderFragment() {

    /**
     * The presenter for the order's current stage. loadOrderProgress replaces it, and
     * onDestroyView sets it to null. When the watcher is in none of the handled states, the
     * previous presenter stays.
     */
    var orderProgress: OrderProgress? = null
        private set
    /**
     * Read once at construction. The card-change handling changes this same object and saves it
     * back through settings.
     */
    private val userInfo: UserInfo
    /**
     * Null until getMapAsync delivers the map, so updateCameraPadding does nothing before then.
     */
    private var mapboxMap: MapboxMap? = null
    /**
     * Created in initMap and destroyed and set to null in onDestroyView. updatePeekLayout feeds it
     * the peek height as bottom padding.
     */
    var mapMarkersHelper: MapWithMarkersHelper? = null
        private set

    // The map holder's align button: shown after the user moves the map, hidden once aligned
    private val mapContainer: FloatingActionButton
        get() = alignMapButton

    /**
     * Read fresh from the config on every access. For example, "0,5,10," splits to ["0","5","10"].
     * dropLastWhile removes only trailing empty entries, so an empty string gives an empty array.
     */
    private val tipVariants: Array<String>
        get() {
            val payByCardInfo = service.settings.currentConfig.payByCardInfo
            val tipVariants = payByCardInfo.tipVariants
            return tipVariants.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        }

    init {
        // Runs at construction, so the service settings must already be reachable before any view
        // exists.
        userInfo = service.settings.userInfo
    }

    // Views looked up in the fragment's root view, cached by id
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Lookups that find nothing store null, so they are tried again on the next call. When getView()
     * yields null, the call returns null cast to T and caches nothing.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findCachedView(id: Int): T {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            val root = getView() ?: return null as T
            view = root.findViewById(id)
            viewCache!![id] = view
        }
        return view as T
    }

    /**
     * Only empties the map. The next findCachedView call fills it again from the current root.
     */
    private fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Both branches end in applyMapSettings. The style is set only when getStyle() is null;
     * otherwise the settings are applied straight away.
     */
    private fun initMap() {
        // The helper is created before the map is ready, so updatePeekLayout can already set its
        // padding.
        mapMarkersHelper = MapWithMarkersHelper(mapView)
        mapView.getMapAsync { mapbox ->
            if (isAdded) {
                mapboxMap = mapbox
                if (mapbox.style == null) {
                    mapbox.setStyle(resources.getString(R.string.mapbox_lime_styleUrl)) { applyMapSettings(mapbox) }
                } else {
                    applyMapSettings(mapbox)
                }
            }
        }
    }

    /**
     * Caps zoom at 17 and applies the default UI padding. It then replays the stored order info
     * into the presenter so it can draw on the map that is now ready. The !! means the order
     * controller must hold info for this refId by this point.
     */
    private fun applyMapSettings(mapboxMap: MapboxMap) {
        mapboxMap.setMaxZoomPreference(17.0)
        MapCameraUtils.applyDefaultPadding(mapboxMap.uiSettings)
        if (orderProgress != null) {
            orderProgress!!.onOrderUpdate(service.orderController.getOrderInfo(orderProgress!!.refId)!!)
        }
    }

    /**
     * Called from requestMapFit. The align button is hidden because the presenter now positions
     * the camera itself.
     */
    private fun attachProgressToMap(mapboxMap: MapboxMap) {
        mapContainer.hide()
        if (orderProgress != null) orderProgress!!.onMapReady(mapboxMap)
    }

    /**
     * Switches only between collapsed and expanded. A tap while the sheet is dragging or settling
     * does nothing.
     */
    private fun toggleSheetExpanded() {
        if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        } else if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED)
        }
    }

    /**
     * Turns the presenter status into wait indicators. An in-progress request turns its control's
     * wait mode on, and a finished one turns it off. A PaymentChangeResult clears both the payment
     * progress and the tip button. No other finished result clears the tip button.
     */
    private fun handleOrderState(status: RequestStatus) {
        if (status is RequestFinished) {
            // Finished responses of any other type leave every wait indicator as it is.
            when (status.response) {
                is CancelResult -> {
                    if (orderProgress is OrderProgressSearchAuto) {
                        (orderProgress as OrderProgressSearchAuto).setWaitMode2(false)
                    }
                    if (orderProgress is OrderProgressAutoConfirm) {
                        (orderProgress as OrderProgressAutoConfirm).setButtonWaitMode(false)
                    }
                    // cancelFab stays null until updateFabContainers first builds a cancel button,
                    // so the safe call skips it until then.
                    cancelFab?.setWaitMode(false)
                }
                is PaymentChangeResult -> {
                    bottomSheetDialogOrderInfo.setPaymentProgress(false)
                    findCachedView<ButtonTips>(R.id.btnTips).setWaitMode(false)
                }
                is WaitingResult -> {
                    findCachedView<ButtonWaiting>(R.id.btnWaiting).setWaitMode(false)
                }
            }
        } else if (status is RequestInProgress) {
            // The request kind decides which control shows progress. Kinds not listed here change
            // nothing.
            val request: OrderRequest = status.state
            when (request) {
                is CancelRequest -> {
                    if (orderProgress is OrderProgressAutoConfirm) {
                        (orderProgress as OrderProgressAutoConfirm).setButtonWaitMode(true)
                    }
                    cancelFab?.setWaitMode(true)
                    if (orderProgress is OrderProgressSearchAuto) {
                        (orderProgress as OrderProgressSearchAuto).setWaitMode2(true)
                    }
                }
                is PaymentChangeRequest -> {
                    bottomSheetDialogOrderInfo.setPaymentProgress(true)
                }
                is TipsChangeRequest -> {
                    findCachedView<ButtonTips>(R.id.btnTips).setWaitMode(true)
                }
                is WaitingRequest -> {
                    findCachedView<ButtonWaiting>(R.id.btnWaiting).setWaitMode(true)
                }
            }
        }
    }

    /**
     * The tip button is visible only when the order is in the trip state, is paid by card, a card
     * payment config exists and its tipMode is not 0. Otherwise it is hidden. No loaded presenter
     * or no watcher leaves the button untouched.
     */
    private fun updateTipsButton() {
        if (orderProgress == null) {
            return
        }
        val stateManager = service.getOrderWatcher(orderProgress!!.refId) ?: return
        val payByCardInfo: PayByCardInfo? = service.settings.currentConfig.payByCardInfo
        val info = stateManager.orderInfo
        if (stateManager.isStateInstance(TripState::class.java)
            && info.isWithcardpayment && payByCardInfo != null && payByCardInfo.tipMode != 0
        ) {
            findCachedView<View>(R.id.btnTips).visibility = View.VISIBLE
            // Each time the button becomes visible, the top-right buttons are moved down below the
            // active orders widget.
            updateTipsMargin()
            val tip = info.tip
            val tipStr: String
            // A null, empty or zero tip shows the "none" text. Any other value must parse as a
            // number for toFloat.
            if (tip == null || tip == "" || tip.toFloat() == 0f) {
                tipStr = getString(R.string.btntips_text_none)
            } else {
                // This read is not null-checked again. The condition above already required
                // payByCardInfo to be non-null.
                val payByCardInfo = service.settings.currentConfig.payByCardInfo
                // Tip mode 1 keeps the tip in hundredths
                tipStr = if (payByCardInfo.tipMode == 1) {
                    // For example, tip "150" in mode 1 passes 1.5 to percentFormat. In any other
                    // mode, 150 goes to costFormatter.
                    String.format(
                        getString(R.string.btntips_text),
                        formatters.percentFormat.format(BigDecimal(tip).divide(BigDecimal(100)))
                    )
                } else {
                    String.format(
                        getString(R.string.btntips_text),
                        formatters.costFormatter.format(BigDecimal(tip))
                    )
                }
            }
            findCachedView<ButtonTips>(R.id.btnTips).findViewById<Button>(R.id.btnOk).text = tipStr
        } else {
            findCachedView<View>(R.id.btnTips).visibility = View.GONE
        }
    }

    /**
     * Assigned in bottomSheetOrderInfoSettings. layoutResId, toggleSheetExpanded and the back
     * handler read it, so they must not run before that point.
     */
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>
    /**
     * Created in onCreateView, so it exists before onViewCreated and onResume call it.
     */
    private lateinit var bottomSheetDialogOrderInfo: BottomSheetDialogOrderInfo
    /**
     * Kept so that onDestroy can dismiss the dialog if it is still open.
     */
    private var tipsDialog: AlertDialog? = null

    /**
     * Created in onViewCreated with the fragment_bottom_sheet layout and dismissed in
     * onDestroyView. updateCardViews refills its content on each open.
     */
    lateinit var bottomSheetDialogCardChoose: BottomSheetDialog

    /**
     * Rebuilds the card list on every open: a title, then the bound cards, then an add-card row
     * only when a card payment config exists.
     */
    private fun updateCardViews(info: ParamRespOrderInfo) {
        val llViews = bottomSheetDialogCardChoose.findViewById<View>(R.id.llViews) as LinearLayout
        llViews.removeAllViews()
        llViews.addView(layoutInflater.inflate(R.layout.item_bottom_sheet_title, null))
        val listCardBinds: MutableList<CardBindInfo> = service.settings.listCardBinds
        // Cards are ordered by formattedPan using plain string comparison, so a number starting
        // "4111" comes before one starting "5555".
        Collections.sort(listCardBinds, object : Comparator<CardBindInfo> {
            override fun compare(lhs: CardBindInfo, rhs: CardBindInfo): Int {
                return lhs.formattedPan().compareTo(rhs.formattedPan())
            }
        })
        for (cardInfo in listCardBinds) {
            llViews.addView(createItemPayCard(cardInfo, info))
        }
        if (service.settings.currentConfig.payByCardInfo != null) {
            llViews.addView(createItemAddCard())
        }
    }

    /**
     * Holds the sheet animation that is currently running. A new sheet state ends it before
     * starting another one, and onDestroyView cancels it.
     */
    private var animatorSet: AnimatorSet? = null

    /**
     * Read by handleOrderState to show progress on the cancel button while a cancel request runs.
     */
    private var cancelFab: FabWithTextWidget? = null

    /**
     * Rebuilds both button rows from scratch on every call. The cancel button is added outside the
     * trip state. The car row with call and going-out buttons is added only when an autoinfo
     * exists and the order is not in the search state. With no watcher, only the cancel row is
     * cleared before returning.
     */
    private fun updateFabContainers(orderInfo: ParamRespOrderInfo) {
        findCachedView<LinearLayout>(R.id.llCancelContainer).removeAllViews()
        val stateManager = service.getOrderWatcher(orderInfo.refId) ?: return
        if (!stateManager.isStateInstance(TripState::class.java)) {
            val fab = FabWithTextWidget(context!!, null)
            fab.setBtnName(fab.context.getString(R.string.menu_ordercancel))
            fab.setIcon(R.drawable.ic_cancel_order, null)
            val llRoot = fab.findViewById<LinearLayout>(R.id.llContainer)
            llRoot.setOnClickListenerWithDebounce {
                // The click is ignored while the button shows progress, which handleOrderState
                // turns on while a cancel request is in flight.
                if (!fab.isProgressVisible) {
                    confirmCancel(orderInfo.refId)
                }
            }
            // Stored so that handleOrderState can reach the button that is currently shown.
            cancelFab = fab
            findCachedView<LinearLayout>(R.id.llCancelContainer).addView(cancelFab)
        }
        findCachedView<LinearLayout>(R.id.llAutoContainer).removeAllViews()
        // Both the search state and a missing autoinfo leave the car row empty. Either one is
        // enough to stop here.
        if (stateManager.isStateInstance(SearchAutoState::class.java) || orderInfo.autoinfo == null) {
            return
        }
        val autoInfoWidget = AutoInfoWidget(context!!, null)
        val autoinfo = orderInfo.autoinfo
        autoInfoWidget.setRating(autoinfo.rating)
        val llRoot = autoInfoWidget.findViewById<LinearLayout>(R.id.llContainer)
        // A tap on the car summary expands the sheet rather than toggling it.
        llRoot.setOnClickListenerWithDebounce { bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED) }
        bottomSheetDialogOrderInfo.loadCarImage(autoInfoWidget.getIvAuto(), orderInfo)
        findCachedView<LinearLayout>(R.id.llAutoContainer).addView(autoInfoWidget)

        // Call
        val callFab = FabWithTextWidget(context!!, null)
        callFab.setBtnName(callFab.context.getString(R.string.menu_call))
        callFab.setIcon(R.drawable.ic_call, null)
        callFab.setBtnBackgroundTintList(androidx.core.content.ContextCompat.getColor(requireContext(), R.color.White))
        val llCall = callFab.findViewById<LinearLayout>(R.id.llContainer)
        llCall.setOnClickListenerWithDebounce {
            // The config chooses between the driver's own phone and the taxi service number.
            val phone = if (service.settings.currentConfig.isDirectDriverCall) {
                orderInfo.autoinfo.voditel_phone
            } else {
                service.settings.currentConfig.taxiphone
            }
            // ACTION_DIAL opens the dialer with the number filled in. The user still has to place
            // the call.
            val callIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
            startActivity(callIntent)
            service.analytics.onCallDriver()
        }
        findCachedView<LinearLayout>(R.id.llAutoContainer).addView(callFab)

        // Already going out
        if (stateManager.isStateInstance(AutoWaitingState::class.java) && stateManager.isSearchingAuto) {
            val goingOutFab = FabWithTextWidget(context!!, null)
            goingOutFab.setBtnName(goingOutFab.context.getString(R.string.menu_already_going_out))
            goingOutFab.setIcon(R.drawable.ic_already_going_out, null)
            goingOutFab.setBtnBackgroundTintList(androidx.core.content.ContextCompat.getColor(requireContext(), R.color.White))
            val llAlready = goingOutFab.findViewById<LinearLayout>(R.id.llContainer)
            llAlready.setOnClickListenerWithDebounce {
                service.confirmAutoArrivedAsync(orderInfo.refId)
                // Marking before the rebuild lets isSearchingAuto decide whether the button
                // comes back. The peek is measured again because the row's content changed.
                stateManager.onAutoSearchDone()
                updateFabContainers(orderInfo)
                updatePeekLayout()
            }
            findCachedView<LinearLayout>(R.id.llAutoContainer).addView(goingOutFab)
        }
    }

    /**
     * The pixel height is converted through service.pxToDp and padded by 10 before it is given to
     * the camera padding. The call is skipped until the map exists.
     */
    private fun updateCameraPadding(i: Int) {
        if (mapboxMap != null) {
            MapCameraUtils.applyMapPadding(mapboxMap!!.uiSettings, false, service.pxToDp(i.toFloat()) + 10)
        }
    }

    /**
     * Must run before anything reads bottomSheetBehavior. Four tap targets toggle the sheet, the
     * undiscounted cost gets a strike-through, and the sheet starts collapsed before the peek
     * height is measured.
     */
    private fun bottomSheetOrderInfoSettings() {
        bottomSheetBehavior = BottomSheetBehavior.from<View>(findCachedView<LinearLayout>(R.id.bottom_sheet))
        findCachedView<FrameLayout>(R.id.frTopChevron).setOnClickListenerWithDebounce { toggleSheetExpanded() }
        findCachedView<FrameLayout>(R.id.llPeek).setOnClickListenerWithDebounce { toggleSheetExpanded() }
        findCachedView<ImageViewAuto>(R.id.ivAuto).setOnClickListenerWithDebounce { toggleSheetExpanded() }
        findCachedView<LinearLayout>(R.id.llSearchInfoExpanded).setOnClickListenerWithDebounce { toggleSheetExpanded() }
        findCachedView<TextView>(R.id.tvOptionCostWithOutDiscount).paintFlags =
            findCachedView<TextView>(R.id.tvOptionCostWithOutDiscount).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED)
        bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(view: View, v: Float) {}
            // Calling end on the previous animation jumps it to its final values and fires its end
            // listener. That way its visibility change happens before the new fade starts.
            // Settling and hidden states only end the old animation.
            override fun onStateChanged(view: View, i: Int) {
                if (animatorSet != null) {
                    animatorSet!!.end()
                }
                // Dragging or expanding fades the blackout in to 0.3 alpha and the peek out to 0.
                // The peek becomes GONE when the fade ends.
                if (BottomSheetBehavior.STATE_DRAGGING == i || BottomSheetBehavior.STATE_EXPANDED == i) {
                    animatorSet = AnimatorSet()
                    animatorSet!!.duration = 300
                    animatorSet!!.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            // The listeners can fire after the fragment has been removed, and then
                            // they must not touch cached views.
                            if (isAdded) {
                                findCachedView<View>(R.id.llPeek).visibility = View.GONE
                            }
                        }

                        override fun onAnimationStart(animation: Animator) {
                            if (isAdded) {
                                findCachedView<View>(R.id.llBlackout).visibility = View.VISIBLE
                            }
                        }
                    })
                    animatorSet!!.play(ObjectAnimator.ofFloat(findCachedView<View>(R.id.llBlackout), View.ALPHA, 0.3f))
                        .with(ObjectAnimator.ofFloat(findCachedView<View>(R.id.llPeek), View.ALPHA, 0f))
                    animatorSet?.start()
                    // The chevron flips only on the expanded state, not while the sheet is being
                    // dragged.
                    if (BottomSheetBehavior.STATE_EXPANDED == i) {
                        findCachedView<ImageView>(R.id.ivChevron).setImageDrawable(drawableChevronDown)
                    }
                } else if (BottomSheetBehavior.STATE_COLLAPSED == i) {
                    // Collapsing runs the reverse fade. The peek becomes visible at the start and
                    // the blackout becomes GONE at the end.
                    animatorSet = AnimatorSet()
                    animatorSet!!.duration = 300
                    animatorSet!!.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            if (isAdded) {
                                findCachedView<View>(R.id.llBlackout).visibility = View.GONE
                            }
                        }

                        override fun onAnimationStart(animation: Animator) {
                            if (isAdded) {
                                findCachedView<View>(R.id.llPeek).visibility = View.VISIBLE
                            }
                        }
                    })
                    animatorSet!!.play(ObjectAnimator.ofFloat(findCachedView<View>(R.id.llBlackout), View.ALPHA, 0f))
                        .with(ObjectAnimator.ofFloat(findCachedView<View>(R.id.llPeek), View.ALPHA, 1f))
                    animatorSet?.start()
                    findCachedView<ImageView>(R.id.ivChevron).setImageDrawable(drawableChevronUp)
                    // This way the collapsed sheet reopens with its content scrolled to the top.
                    findCachedView<NestedScrollView>(R.id.svOrderInfo).fullScroll(View.FOCUS_UP)
                }
            }
        })
        // Called last, after the behavior is assigned, because the posted block sets the sheet's
        // peek height.
        updatePeekLayout()
    }

    /**
     * Reads the watcher's presenter status and first turns wait indicators on or off. Then, for a
     * finished request, it gives feedback by result family: cancel, order change, waiting, payment
     * and search update. Every handled family calls triggerPresenter before showing its snackbar
     * or dialog.
     */
    private fun updateOrderState() {
        // Returns early while there is no live view, so no cached view lookup runs against a
        // destroyed root.
        if (isViewDestroyed()) {
            return
        }
        if (orderProgress != null) {
            val progress = orderProgress
            val stateManager = service.getOrderWatcher(orderProgress!!.refId)
            if (stateManager != null) {

                // Status
                val ostatus = stateManager.presenterState
                if (ostatus is RequestInProgress) {
                    handleOrderState(ostatus)
                } else if (ostatus is RequestFinished) {
                    handleOrderState(ostatus)
                    val fstatus = ostatus.response
                    // Cancel request result
                    if (fstatus is CancelResult) {
                        stateManager.triggerPresenter()
                        if (fstatus is CancelSuccess) {
                            // Order canceled successfully
                            SnackbarUtils.showSnackbarRes(view, R.string.order_canceled)
                        } else if (fstatus is CancelFailure) {
                            // Order cancellation error occurred
                            AlertUtils.messageDialog(R.string.app_error_common).show(childFragmentManager, null)
                        }
                    }

                    // Order change request result
                    if (fstatus is OrderChangeResult) {
                        stateManager.triggerPresenter()
                        if (fstatus is OrderChangeNotice) {
                            SnackbarUtils.showSnackbar(view, fstatus.message)
                        } else if (fstatus is OrderChangeRejected) {
                            AlertUtils.textDialog(fstatus.message).show(childFragmentManager, null)
                            // A rejected order change resets the waiting seconds to 0 after the
                            // message dialog is shown.
                            stateManager.setWaitingSeconds(0L)
                        }
                    }

                    // Waiting request result
                    if (fstatus is WaitingResult) {
                        stateManager.triggerPresenter()
                        if (fstatus is WaitingFailure) {
                            SnackbarUtils.showAndLogSnackbarRes(view, R.string.app_error_common)
                        }
                    }
                    if (fstatus is PaymentChangeResult) {
                        stateManager.triggerPresenter()
                        if (fstatus is CardChangeSuccess) {
                            // Card changed, remember it as the last used payment method
                            val cards = service.settings.listCardBinds
                            // Matches the order's bindingid against the bound cards. If more than
                            // one card matches, the last one in the list is stored.
                            for (cardBindInfo in cards) {
                                if (cardBindInfo.bindingId.equals(displayOrderInfo.bindingid)) {
                                    userInfo.setLastCardUsed(cardBindInfo)
                                }
                            }
                            // Variant 3 is the value createItemPayCard checks before drawing the
                            // check mark on the last used card.
                            userInfo.setLastPaymentVariant(3)
                            service.settings.setAndSaveUserInfo(userInfo)
                        } else if (fstatus is PaymentChangeFailure) {
                            SnackbarUtils.showAndLogSnackbarRes(
                                findCachedView<TextView>(R.id.tvPaymentType),
                                R.string.app_error_common
                            )
                        } else if (fstatus is PaymentChangeRejected) {
                            AlertUtils.textDialog(fstatus.message).show(childFragmentManager, null)
                        }
                    }
                    if (fstatus is SearchUpdateResult) {
                        stateManager.triggerPresenter()
                        // Only the search presenter redraws its route for this result.
                        if (progress is OrderProgressSearchAuto) {
                            progress.showRoute()
                        }
                    }
                }
            }
        }
    }

    /**
     * A tap opens the add-card dialog for the current order and hides the card chooser. It does
     * nothing when no presenter is loaded.
     */
    private fun createItemAddCard(): ListItemWidget {
        val itemWidget = createPlainItem(resources.getString(R.string.paytypehelper_addcard))
        itemWidget.setOnClickListenerWithDebounce {
            val progress = orderProgress
            if (progress != null) {
                showAddCardFragment(progress.refId)
                bottomSheetDialogCardChoose.hide()
            }
        }
        itemWidget.setIcon(androidx.core.content.ContextCompat.getDrawable(itemWidget.context, R.drawable.ic_plus))
        itemWidget.setFirstLineTextColor(
            androidx.core.content.ContextCompat.getColor(
                itemWidget.context,
                R.color.theme_text_secondary
            )
        )
        return itemWidget
    }

    /**
     * The card is stored in the row's tag, and the click handler reads it back to send
     * paramCardBindingId with a PaymentChangeRequest. handleOrderState then shows payment progress
     * until the result arrives.
     */
    private fun createItemPayCard(info: CardBindInfo, orderInfo: ParamRespOrderInfo): ListItemWidget {
        val item = ListItemWidget(requireContext(), null).apply {
            setFirstLine(info.formattedPan())
            setOnClickListenerWithDebounce {
                val change = ParamReqOrderChange(service.settings.authRec)
                change.refid = orderInfo.refId
                change.mapParams["paramCardBindingId"] = (tag as CardBindInfo).bindingId
                this@frmOrderProgressOnMap.sendOrderChange(change, PaymentChangeRequest())
                bottomSheetDialogCardChoose.hide()
            }
            // The check mark needs three things: the order has a binding, the last payment variant
            // is 3, and the last used card has this bindingId. The order's own bindingid is not
            // compared with the card.
            if (orderInfo.bindingid != null &&
                userInfo.lastPaymentVariant == 3 && userInfo.lastCardUsed != null &&
                userInfo.lastCardUsed.bindingId == info.bindingId
            ) {
                setChevronIcon(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.ic_check))
                setIvChevronColorFilter(androidx.core.content.ContextCompat.getColor(context, R.color.theme_accent))
            } else {
                setChevronIcon(null)
            }
            setIcon(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.credit_card))
            tag = info
        }

        return item
    }

    /**
     * A row with no chevron and no icon. Callers such as createItemAddCard set their own icon
     * afterwards.
     */
    private fun createPlainItem(name: String): ListItemWidget {
        val item = ListItemWidget(
            activity, null
        )
        item.setFirstLine(name)
        item.setChevronIcon(null)
        item.setIcon(null)
        return item
    }

    /**
     * Clears the old presenter's markers, then builds a new presenter from the watcher's state.
     * On-way and waiting orders get the booked presenter when predvar is set, and the arrive
     * presenter otherwise. Without a watcher, the old presenter stays and its markers stay
     * cleared.
     */
    private fun loadOrderProgress(refId: String) {
        if (orderProgress != null) {
            orderProgress!!.clearMarkers()
        }
        val stateManager = service.getOrderWatcher(refId)
        if (stateManager != null) {
            if (stateManager.isStateInstance(SearchAutoState::class.java)) {
                val orderRefId = stateManager.orderInfo.refId
                orderProgress = OrderProgressSearchAuto(this, orderRefId)
            } else if (stateManager.isStateInstance(AutoConfirmState::class.java)) {
                val orderRefId = stateManager.orderInfo.refId
                orderProgress = OrderProgressAutoConfirm(this, orderRefId)
            } else if (stateManager.isStateInstance(AutoOnWayState::class.java) ||
                stateManager.isStateInstance(AutoWaitingState::class.java)
            ) {
                val orderInfo = stateManager.orderInfo
                val orderRefId = orderInfo.refId
                orderProgress =
                    if (orderInfo.predvar) OrderProgressPredvarBooked(this, orderRefId) else OrderProgressAutoArrive(
                        this,
                        orderRefId
                    )
            } else if (stateManager.isStateInstance(TripState::class.java)) {
                // Dismisses any dialog of the previous arrive or trip presenter before it is
                // replaced.
                releaseProgress()
                val orderRefId = stateManager.orderInfo.refId
                orderProgress = OrderProgressTrip(this, orderRefId)
            }
            updateTipsButton() // Show/hide tip button based on loaded order
        }
    }

    /**
     * Waits for the map, then hands it to the presenter only if the fragment is visible at that
     * moment.
     */
    private fun requestMapFit() {
        mapView.getMapAsync { mapbox ->
            if (isVisible) {
                attachProgressToMap(mapbox)
            }
        }
    }

    /**
     * Ignored while a tip request is in flight. Each variant becomes a radio button, and the one
     * equal to the current tip is preselected. For example, variants "0,5,10" with tip "5.0"
     * compare 5f to 5f and select index 1. With no match, index 0 is selected.
     */
    fun showTipsDialog() {
        if (findCachedView<ButtonTips>(R.id.btnTips).isProgressVisible()) {
            return
        }
        val view = layoutInflater.inflate(
            R.layout.choose_tips,
            LinearLayout(context), false
        )
        val radioGroup = view.findViewById<RadioGroup>(R.id.radioGroup)
        val variants = tipVariants
        val orderInfo = displayOrderInfo
        var selectedIndex = 0
        for (tipStr in variants) {
            val tipRadioButton =
                layoutInflater.inflate(R.layout.radiobutton, radioGroup, false) as RadioButton
            val btnText: String
            if (tipStr.toFloat() == 0f) {
                btnText = getString(R.string.btntips_text_none)
            } else {
                val payByCardInfo = service.settings.currentConfig.payByCardInfo
                btnText = if (payByCardInfo.tipMode == 1) {
                    formatters.percentFormat.format(BigDecimal(tipStr).divide(BigDecimal(100)))
                } else {
                    formatters.costFormatter.format(BigDecimal(tipStr))
                }
            }
            tipRadioButton.text = btnText
            radioGroup.addView(tipRadioButton)
            val tip = orderInfo.tip
            if (tip != null && tip != "" && tipStr.toFloat() == tip.toFloat()) {
                // indexOf returns the first equal string, so with duplicate variants the earliest
                // one is chosen.
                selectedIndex = variants.indexOf(tipStr)
            }
        }
        // Clearing first leaves exactly one checked button, even if the inflated layout checked
        // one by default.
        radioGroup.clearCheck()
        (radioGroup.getChildAt(selectedIndex) as RadioButton).isChecked = true
        tipsDialog = AlertDialog.Builder(activity!!)
            .setView(view)
            .setTitle(R.string.choose_tips_title)
            .setPositiveButton(R.string.choose_tips_btn_positive, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    // The radio children were added in variant order, so the child index maps
                    // straight to the variant. The raw variant string is sent as paramTip.
                    val tipStr = variants[getSelectedTipIndex(radioGroup)]
                    val change = ParamReqOrderChange(service.settings.authRec)
                    change.refid = orderInfo.refId
                    change.mapParams["paramTip"] = tipStr
                    sendOrderChange(change, TipsChangeRequest())
                }
            })
            .setNegativeButton(R.string.choose_tips_btn_negative, null)
            .show()

        tipsDialog?.show()
    }

    fun scrollToTop() {
        findCachedView<NestedScrollView>(R.id.svOrderInfo).scrollTo(0, 0)
    }

    /**
     * The time of the last map touch. It starts at 0, so automatic fitting is allowed from the
     * start.
     */
    private var lastUpdateTime: Long = 0

    /**
     * For example, after a touch at 100000 ms this is false at 108000 and true at 111000.
     * fitMapIfNeed uses it to hold back automatic camera fits while the user explores the map.
     */
    val isUpdateTimeout: Boolean
        get() = System.currentTimeMillis() - lastUpdateTime > 10000

    @SuppressLint("ClickableViewAccessibility")
    fun setMapTouchEnabled(enabled: Boolean) {
        // Returning false lets the map handle the gesture, while returning true consumes it and
        // freezes the map. Every touch event while enabled restarts the 10 s window and shows the
        // align button.
        mapView.setOnTouchListener { _, _ ->
            if (enabled) {
                logger.onMapTouched()
                lastUpdateTime = System.currentTimeMillis()
                mapContainer.show()
                false
            } else {
                true
            }
        }
    }

    private var addCardDialog: AlertDialog? = null

    fun showAddCardFragment(refId: String) {
        // The dialog is kept so that onDestroyView can dismiss it.
        addCardDialog = RegisterCardFragment.showConfirmDialog(this, null, refId)
    }

    fun releaseMapView() {
    }

    /**
     * Loaded on first use. requireContext needs the fragment to be attached at that point.
     */
    private val drawableChevronUp by lazy {
        androidx.core.content.ContextCompat.getDrawable(
            requireContext(),
            R.drawable.ic_chevron_up_bottom_panel
        )
    }

    private val drawableChevronDown by lazy {
        androidx.core.content.ContextCompat.getDrawable(
            requireContext(),
            R.drawable.ic_chevron_down_bottom_panel
        )
    }

    /**
     * The dimension is truncated to whole pixels and added to the peek frame's height in
     * updatePeekLayout.
     */
    val chevronHeight: Int
        get() = resources.getDimension(R.dimen.bottom_sheet_order_info_chevron_height).toInt()

    // Height of the sheet's peek, the part of the map the bottom content covers
    override val layoutResId: Int
        get() = bottomSheetBehavior.peekHeight

    /**
     * Tells a frmRedirect activity about the change, applies the request status, then refreshes.
     * In the confirm state the sheet collapses and only the presenter is updated. In other states
     * the tip button, info sheet and map fit are also refreshed, and the fit is subject to the 10
     * s touch rule. The button rows are rebuilt in both cases.
     */
    override fun onOrderChanged() {
        val activity = activity
        if (activity is frmRedirect) {
            activity.onCurrentOrderChanged()
        }
        updateOrderState()
        if (orderProgress != null) {
            val stateManager = service.getOrderWatcher(orderProgress!!.refId)
            if (stateManager != null) {
                val order = stateManager.orderInfo
                if (stateManager.isStateInstance(AutoConfirmState::class.java)) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED)
                    orderProgress!!.onOrderUpdate(order)
                } else {
                    updateTipsButton()
                    orderProgress!!.onOrderUpdate(order)
                    bottomSheetDialogOrderInfo.updateOrderInfo(order)
                    fitMapIfNeed()
                }
                updateFabContainers(order)
            }
        }
    }

    /**
     * Pushes the top-right buttons below the active orders widget. For example, a widget 120 px
     * high with a 16 px layout_margin gives a top margin of 104. A hidden widget gives 0.
     */
    fun updateTipsMargin() {
        var offset = 0
        val tipsContainer = mapHolder.activeOrdersWidget
        if (tipsContainer.visibility == View.VISIBLE) {
            tipsContainer.measure(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            offset =
                tipsContainer.measuredHeight - tipsContainer.resources.getDimension(R.dimen.layout_margin).toInt()
        }
        val snackbarLayout = findCachedView<LinearLayout>(R.id.llTopRightButtons)
        val params = snackbarLayout.layoutParams as RelativeLayout.LayoutParams
        params.setMargins(params.leftMargin, offset, params.rightMargin, params.bottomMargin)
        findCachedView<LinearLayout>(R.id.llTopRightButtons).requestLayout()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The sheet helper is created before the view is returned, because onViewCreated and
        // onResume both use it.
        val view = inflater.inflate(R.layout.frmorderprogressonmap, container, false)
        this.bottomSheetDialogOrderInfo = BottomSheetDialogOrderInfo(this)
        return view
    }

    /**
     * A null autoInfo leaves the peek text and number as they were.
     */
    fun updateAutoInfo(autoInfo: AutoInfo?) {
        if (autoInfo != null) {
            findCachedView<TextView>(R.id.tvPeekAutoInfo).text = AutoDisplayUtils.describeAuto(autoInfo)
            findCachedView<AutoNumberWidget>(R.id.autoNumberWidget).setNumber(autoInfo.auto_number)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Any tip dialog still open would otherwise outlive the fragment.
        tipsDialog?.dismiss()
    }

    /**
     * Posted so that it runs after layout has measured llPeek. For example, a 200 px peek frame, a
     * 24 px chevron and a 16 px button margin give a peek of 224. The align button then sits 240
     * px from the bottom. The same peek also feeds the camera padding and the marker padding.
     */
    fun updatePeekLayout() {
        findCachedView<FrameLayout>(R.id.llPeek).post {
            if (isAdded) {
                val peekHeight =
                    findCachedView<FrameLayout>(R.id.llPeek).height + chevronHeight
                bottomSheetBehavior.setPeekHeight(peekHeight)
                updateCameraPadding(peekHeight)
                mapMarkersHelper?.setBottomPadding(peekHeight)
                val lp = mapContainer.layoutParams as FrameLayout.LayoutParams
                lp.bottomMargin = peekHeight + resources.getDimension(R.dimen.frm_order_progress_on_map_fbalignmap_bottom_margin)
                    .toInt()
                mapContainer.requestLayout()
            }
        }
    }

    /**
     * The progress is released before super.onDestroyView(). Markers, dialogs, the animation and the view
     * cache follow, so nothing touches the old views.
     */
    override fun onDestroyView() {
        if (orderProgress != null) {
            orderProgress!!.clearMarkers()
        }
        super.onDestroyView()
        if (mapMarkersHelper != null) {
            mapMarkersHelper!!.onDestroy()
        }
        // Set to null so that updatePeekLayout's safe call skips the destroyed helper.
        mapMarkersHelper = null
        releaseProgress()
        bottomSheetDialogCardChoose.dismiss()
        orderProgress = null
        val aBar = actionBarHolder
        // Hides the action bar that onViewCreated made visible.
        aBar?.setActionBarVisibility(View.GONE)
        if (addCardDialog != null) {
            addCardDialog!!.dismiss()
        }
        if (animatorSet != null) {
            animatorSet!!.cancel()
        }
        clearViewCache()
    }

    /**
     * The watcher is found by the change's refid. Without a watcher, the change is dropped and no
     * wait indicator appears.
     */
    fun sendOrderChange(change: ParamReqOrderChange, request: OrderRequest) {
        val stateManager = service.getOrderWatcher(change.refid)
        if (stateManager != null) {
            stateManager.changeOrder(change, request)
        }
    }

    override fun onResume() {
        super.onResume()
        // Applies any status that changed while paused, then resets the waiting seconds to 0.
        updateOrderState()
        if (orderProgress != null) {
            val stateManager = service.getOrderWatcher(orderProgress!!.refId)
            if (stateManager != null) {
                stateManager.setWaitingSeconds(0L)
            }
        }
        // This can be an empty ParamRespOrderInfo when no presenter or stored order exists. The
        // presenter, info sheet and button rows still receive it.
        val o: ParamRespOrderInfo = displayOrderInfo
        if (orderProgress != null) {
            orderProgress!!.onOrderUpdate(o)
        }
        bottomSheetDialogOrderInfo.updateOrderInfo(o)
        updateFabContainers(o)

        // Unlike fitMapIfNeed, this always asks for a fit on resume, whatever the touch timeout
        // says.
        requestMapFit()
    }

    fun reloadOrderProgress(refId: String) {
        loadOrderProgress(refId)
    }

    fun onEventMainThread(e: AutoWaitingState.Event) {
        // Sticky events stay in EventBus until removed. Removing it here stops the same event from
        // being delivered again on a later registration.
        de.greenrobot.event.EventBus.getDefault().removeStickyEvent(e)
    }

    /**
     * Setup order matters. bottomSheetOrderInfoSettings must assign the sheet behavior before
     * later code reads its state. The presenter is then loaded from the refId argument that
     * newInstance stored; a missing argument throws at the !!.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (actionBarHolder != null) {
            actionBarHolder!!.setActionBarVisibility(View.VISIBLE)
        }
        bottomSheetDialogCardChoose = BottomSheetDialog(activity!!)
        bottomSheetDialogCardChoose.setContentView(activity!!.layoutInflater.inflate(R.layout.fragment_bottom_sheet, null))
        findCachedView<LinearLayout>(R.id.llPaymentChange).setOnClickListenerWithDebounce {
            updateCardViews(displayOrderInfo)
            bottomSheetDialogCardChoose.show()
        }

        // Starts the order update task through the base class while the view is alive.
        startTrackedTask(OrderUpdatesListener())

        // Tap on the blackout collapses the sheet
        findCachedView<LinearLayout>(R.id.llBlackout).setOnClickListenerWithDebounce {
            if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED)
            }
        }
        initMap()
        bottomSheetOrderInfoSettings()

        loadOrderProgress(arguments!!.getString("param_order_ref_id")!!)

        // Tip usage
        val b = findCachedView<ButtonTips>(R.id.btnTips)
        val p = b.findViewById<Button>(R.id.btnOk)
        p.setOnClickListenerWithDebounce {
            showTipsDialog()
        }
        updateTipsButton()

        // Click on the map align button
        mapContainer.setOnClickListenerWithDebounce {
            if (orderProgress != null) {
                if (orderProgress is OrderProgressTrip) {
                    if ((orderProgress as OrderProgressTrip).centerOnRoute()) {
                        mapContainer.hide()
                    }
                } else {
                    fitMapIfNeed(true)
                }
            }
        }
    }

    /**
     * Only the arrive and trip presenters own dialogs. Other presenter types are left alone.
     */
    fun releaseProgress() {
        if (orderProgress is OrderProgressAutoArrive) {
            (orderProgress as OrderProgressAutoArrive).dismissDialog()
        }
        if (orderProgress is OrderProgressTrip) {
            (orderProgress as OrderProgressTrip).dismissDialog()
        }
    }

    /**
     * Back collapses an expanded sheet; otherwise it sends the whole task to the background. It
     * returns true in both cases.
     */
    override fun allowsBackNavigation(): Boolean {
        if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED)
        } else {
            activity!!.moveTaskToBack(true)
        }
        return true
    }

    override fun onProgressFinished(code: Int, action: Runnable) {
        super.onProgressFinished(code, action)
    }

    /**
     * Returns the index of the first checked child, or 0 when none is checked. It expects the
     * radio group to hold one child per tip variant.
     */
    fun getSelectedTipIndex(radioGroup: RadioGroup): Int {
        for (i in 0 until tipVariants.size) {
            val radioButton = radioGroup.getChildAt(i) as RadioButton
            if (radioButton.isChecked) return i
        }
        return 0
    }

    /**
     * Falls back to a new empty ParamRespOrderInfo when no presenter is loaded or the controller
     * has no info for its refId.
     */
    val displayOrderInfo: ParamRespOrderInfo
        get() {
            if (orderProgress != null) {
                val o = service.orderController.getOrderInfo(orderProgress!!.refId)
                if (o != null) return o
            }
            return ParamRespOrderInfo()
        }

    /**
     * The event's value is taken as the refId of the order to show. The presenter and info sheet
     * are refreshed, but the button rows are not rebuilt.
     */
    fun onEventMainThread(e: OrderChangedEvent) {
        loadOrderProgress(e.value)
        val o = displayOrderInfo
        if (orderProgress != null) {
            orderProgress!!.onOrderUpdate(o)
        }
        bottomSheetDialogOrderInfo.updateOrderInfo(o)
    }

    /**
     * byUser skips the touch timeout, so a tap on the align button always fits the map.
     */
    fun fitMapIfNeed(byUser: Boolean = false) {
        if (isUpdateTimeout || byUser) {
            requestMapFit()
        }
    }

    fun onEventMainThread(e: RequestStatusEvent) {
        val o = orderProgress
        // Status events for any other order, or events arriving while no presenter is loaded, are
        // ignored.
        if (o != null && e.label == o.refId) {
            updateOrderState()
        }
    }

    companion object {
        /**
         * Stores the refId under the key that onViewCreated reads back with !!.
         */
        fun newInstance(refId: String): frmOrderProgressOnMap {
            val fragment = frmOrderProgressOnMap()
            val arguments = Bundle()
            arguments.putString("param_order_ref_id", refId)
            fragment.setArguments(arguments)
            return fragment
        }
    }
}
