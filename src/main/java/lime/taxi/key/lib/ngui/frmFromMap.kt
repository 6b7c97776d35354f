/*
 * Lets the user pick a taxi pickup point on a map, optionally a destination, and then hands
 * control back to the main order screen through frmRedirect. onViewCreated wires the map, address
 * widget and buttons: pickup taps open the search for slot 1, the destination card opens it for
 * slot 2, and the two confirm buttons run confirmAddresses, which leads to selectFromAddress and
 * then handleAddressSelected. The selected addresses live in the shared orderData, and
 * currentIdent tracks which slot the open search or confirmation is filling. Companion state keeps
 * an open search alive across view recreation, and onDestroyView clears it unless setKeepMap(true)
 * was called first. EventBus events, background task results and order status labels feed back
 * into the same helpers.
 */
package lime.taxi.key.lib.ngui

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.cardview.widget.CardView
import androidx.core.text.HtmlCompat
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import de.greenrobot.event.EventBus
import lime.taxi.key.id14.R
import lime.taxi.key.lib.comm.ClientAgreeLicense
import lime.taxi.key.lib.dao.ComposingOrderData
import app.ui.binding.FromMapBinding
import lime.taxi.key.lib.ngui.address.Address
import lime.taxi.key.lib.ngui.address.HistoryAddressRec
import lime.taxi.key.lib.ngui.address.LimePlaceAddress
import lime.taxi.key.lib.ngui.address.NullAddress
import lime.taxi.key.lib.ngui.address.adapter.LastAddressToTipsListAdapter
import lime.taxi.key.lib.ngui.address.provider.AddressHistoryProvider
import lime.taxi.key.lib.ngui.suggest.SearchModeOne
import lime.taxi.key.lib.ngui.suggest.comment.frmAddressComment
import lime.taxi.key.lib.ngui.utils.AlertUtils
import lime.taxi.key.lib.ngui.utils.DialogBtnData
import lime.taxi.key.lib.ngui.utils.SnackbarUtils
import lime.taxi.key.lib.ngui.utils.debounce.setOnClickListenerWithDebounce
import lime.taxi.key.lib.service.background.DistrictTracker
import lime.taxi.key.lib.service.background.FavoritesRefreshTask
import lime.taxi.key.lib.service.background.UpdateUserPrefsTask
import lime.taxi.key.lib.service.order.state.ClosedEvent
import lime.taxi.key.lib.service.order.state.OrderStateE
import lime.taxi.key.lib.service.util.LabelHolder
import lime.taxi.key.lib.service.util.ResponseBox
import lime.taxi.key.lib.service.util.StateHolder
import lime.taxi.taxiclient.webAPIv2.AutoInfo
import lime.taxi.taxiclient.webAPIv2.DistrictInfo

class frmFromMap : frmFromMapBase() {
    /**
     * Tapping a recent address in the tips list sets it as the destination and returns to the main
     * form.
     */
    private val lastAddressAdapter = LastAddressToTipsListAdapter { setAddressToAndShowMainForm(it) }
    /**
     * Returns a height in dp, not a resource id. If the imHereButton is visible, it uses that
     * button's dimension. Otherwise it measures bottomWithTips at exactly the parent's width with
     * unbounded height. It then adds 40. It reads binding, so it can only be used after
     * onCreateView.
     */
    override val layoutResId: Int
        get() = session.pxToDp(when {
            binding.imHereButton.visibility == View.VISIBLE -> resources.getDimension(R.dimen.button_rounded_style_height)
            else -> binding.bottomWithTips.let { it.measure(View.MeasureSpec.makeMeasureSpec((it.parent as View).width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)); it.measuredHeight.toFloat() }
        }) + 40

    /**
     * Assigned in onCreateView. Any access before that throws.
     */
    lateinit var binding: FromMapBinding

    companion object {

        /**
         * Shared by every instance. The next onDestroyView reads it and then resets it to false,
         * so each setKeepMap(true) covers only one teardown.
         */
        private var keepMapState = false

        /**
         * Remembers which search was open (shownCount). onViewCreated reopens that search, and
         * onDestroyView clears it unless keepMapState is set.
         */
        private var suggestShowedState: StateSuggestShowed? = null

        fun setSuggestShowed(suggestShowedState: StateSuggestShowed?) {
            Companion.suggestShowedState = suggestShowedState
        }

        @JvmStatic
        fun newInstance(orderRefId: String): frmFromMap {
            val fragment = frmFromMap()
            val bundle = Bundle()
            bundle.putString("param_order_ref_id", orderRefId)
            fragment.arguments = bundle
            return fragment
        }

        fun setKeepMap(keepMapState: Boolean) {
            Companion.keepMapState = keepMapState
        }
    }

    /**
     * Null means the value has not been read yet. onViewCreated resets it, and the first non-null
     * value from estimCostInfo is kept until then.
     */
    private var requiredAddressToCache: Boolean? = null
    /**
     * Written by selectFromAddress and showSearchFragment. The EventUpdateDisplay handler reads it
     * to decide which slot to re-handle.
     */
    private var currentIdent: String? = null

    // Offers to switch to the detected district, at most once per district
    private fun applyDistrict(district: DistrictInfo?) {
        val currentDistrict = session.settings.currentConfig.districtInfo
        // retryCounter holds the idx of the last district offered. For example, with current 3,
        // detected 5 and retryCounter 0, the dialog opens and retryCounter becomes 5, so a later
        // detection of 5 shows nothing, even if the user cancelled.
        if (district != null && currentDistrict.idx != district.idx
                && session.retryCounter != district.idx) {
            session.retryCounter = district.idx
            showChangeDistrictDialog(district)
        }
    }

    private fun showChangeDistrictDialog(district: DistrictInfo) {
        AlertUtils.createDialog(
                getString(R.string.frmfrommap_dialogchange_district_title),
                String.format(resources.getString(R.string.frmfrommap_dialogchange_district_message), district.name),
                DialogBtnData(getString(R.string.frmfrommap_dialogchange_district_btn_ok), {
                    // The config is saved before onLocationAvailable runs, so that call already
                    // sees the new district. Cancel has no action.
                    val currentConfig = session.settings.currentConfig
                    currentConfig.districtInfo = district
                    session.settings.setAndSaveCurrentConfig(currentConfig)
                    onLocationAvailable()
                    println("showOfferChangeDistrict changed")
                }),
                DialogBtnData(getString(R.string.dialog_button_cancel), null)
        ).show(parentFragmentManager, null)
    }

    private lateinit var orderRefId: String
    private var nearestAutos: List<AutoInfo>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Throws if the fragment was not created through newInstance.
        orderRefId = arguments?.getString("param_order_ref_id")!!
        binding = FromMapBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    /**
     * Both idents are computed once per instance, from the first and second slots of orderData.
     */
    private val IDENT_FROM: String by lazy { orderData.getNthIdent(1) }
    private val IDENT_TO: String by lazy { orderData.getNthIdent(2) }

    @SuppressLint("ClickableViewAccessibility")
    override fun onDestroyView() {
        super.onDestroyView()
        actionBarHolder?.setTitleVisibility(View.GONE)
        actionBarHolder?.setSubtitleVisibility(View.GONE)
        // The map frame stays visible and clickable only when the next screen is also a map
        // fragment. Otherwise its listener is dropped and the frame is hidden.
        if (successor !is AbstractBaseMapFragment) with(mapHolder.mapFrame) {
            setOnClickListener(null)
            visibility = View.GONE
        }
        // Swapped for a no-op so a click on the widget after the view is gone no longer opens the
        // search, unless the pickup screen that replaced this one has already set its own.
        if (successor !is frmFromMap) llAddressInfoWidget.findViewById<CardView>(R.id.llAddress)
                .setOnClickListenerWithDebounce { }
        // The remembered search survives only if setKeepMap(true) was called before this teardown.
        if (!keepMapState)
            setSuggestShowed(null)
        Companion.keepMapState = false
    }

    private fun refreshOrderStatus() {
        // Does nothing until the fragment is started. A StateHolder means no response yet, so it
        // returns. From a ResponseBox, only an OrderStateE response re-triggers the presenter, and
        // a ClosedEvent also hides the back button.
        if (!isStarted) return
        val callback = session.orderController.orderProvider.callbackFor(orderRefId) ?: return
        val w = callback.presenterState.let {
            when (it) {
                is StateHolder -> return
                is ResponseBox -> it.response
            }
        }
        if (w is OrderStateE) {
            callback.triggerPresenter()
            if (w is ClosedEvent)
                actionBarHolder?.setBackVisible(false)
        }
    }

    private fun selectFromAddress(address: Address?, confirmFrom: Boolean, confirmTo: Boolean) {
        // Records whether the pickup was confirmed. If the address still needs a comment, it opens
        // the slot 1 search, passing confirmTo as "immediately". Otherwise it hides the comment
        // buttons and, unless confirmTo is set, hands the address on as the pickup.
        searchDone = true
        setSelectFromAddressOnMapFinished(confirmFrom)
        val needResolve = addressProvider.needsComment(address, needCommentToAddress())
        currentIdent = IDENT_FROM
        if (needResolve) {
            showSearchFragment(1, confirmTo)
        } else {
            setCommentButtonsVisible(false)
            if (!confirmTo)
                // currentIdent is set just above, so the throw is not reached.
                handleAddressSelected(address, currentIdent ?: throw NullPointerException())
        }
    }

    override fun onResume() {
        super.onResume()
        refreshOrderStatus()
        actionBarHolder?.setBackVisible(false)
        session.orderController.orderProvider.pushToCallback(orderRefId)
        with(orderData.addressFrom) {
            if (this !is NullAddress)
                showAddress(this)
        }

        // The confirm-email dialog appears only for users with an email while the flag is set. The
        // flag is cleared right after, so the dialog shows once.
        if (!TextUtils.isEmpty(session.settings.userInfo.userProfile.email) &&
                session.settings.isNeedShowDialogConfirmEmail) {
            showConfirmEmailDialog()
            session.settings.setNeedShowDialogConfirmEmail(false)
        }
        // The detected district comes back through onProgressFinished, which calls applyDistrict.
        startTrackedTask(DistrictTracker())
        checkUserAgreement()
    }

    /**
     * After an order change, the without-destination card and the car markers are recalculated,
     * and the map markers are cleared.
     */
    fun onEventMainThread(d: ComposingOrderData.ComposingOrderChangedEvent) {
        updateBtnWithoutTo()
        updateNearestAutos()
        mapHolder.clearMarkers()
    }

    /**
     * Posted as a sticky event and consumed in onViewCreated. There it dispatches to the
     * EventUpdateDisplay handler, because no handler takes this subclass directly.
     */
    class EventUpdateDisplayFromMap(display: Boolean = false) : EventUpdateDisplay(display)

    private fun needCommentToAddress(): Boolean {
        return session.settings.currentConfig.isNeedRequestCommentToAddress
    }

    private fun confirmAddresses(confirmFrom: Boolean, confirmTo: Boolean) {
        // Without a selection it only shows a snackbar. Otherwise every slot after the first is
        // nulled by its ident: for [A, B, C], the idents for positions 2 and 3 are cleared before
        // the map is shrunk.
        if (selectedAddress === Address.nullAddress)
            SnackbarUtils.showSnackbar(view, getString(R.string.frmfrommap_addressnotchoosed))
        else {
            orderData.addressList.forEach {
                if (it != orderData.addressList.first())
                    orderData.setAddressByIdent(Address.nullAddress, orderData.getNthIdent(orderData.addressList.indexOf(it) + 1))
            }
            orderData.shrinkAddressMap()
            selectFromAddress(selectedAddress, confirmFrom, confirmTo)
        }
    }

    private fun setSelectFromAddressOnMapFinished(confirmFrom: Boolean) {
        orderData.setSelectFromAddressOnMapFinished(confirmFrom)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The same view wires two paths: pickup taps (map frame and address widget) open search
        // slot 1, and the destination card opens slot 2.
        pendingCenter = false
        binding.currentLocationButton.setOnClickListenerWithDebounce {
            onLocationAvailable()
        }
        shownAddress = Address.nullAddress
        setAddressInfo(notFound)
        with(mapHolder.mapFrame) {
            visibility = View.VISIBLE
            setOnClickListenerWithDebounce {
                showFromSearch()
            }
        }

        binding.searchToButton.findViewById<CardView>(R.id.content)
                .setOnClickListenerWithDebounce {
                    showToSearch()
                }

        llAddressInfoWidget.findViewById<CardView>(R.id.llAddress)
                .setOnClickListenerWithDebounce {
                    showFromSearch()
                }
        // Forces updateBtnWithoutTo to re-read estimCostInfo for this view.
        requiredAddressToCache = null
        // "Without destination" confirms the pickup and goes on to the main form. imHereButton
        // instead passes confirmTo, so selectFromAddress stops after any comment search.
        binding.withoutToCard.setOnClickListenerWithDebounce {
            confirmAddresses(true, false)
        }
        binding.imHereButton.setOnClickListenerWithDebounce { confirmAddresses(false, true) }


        // The sticky event is removed after it is handled, so it is processed only once.
        EventBus.getDefault().getStickyEvent(EventUpdateDisplayFromMap::class.java)?.let {
            onEventMainThread(it)
            EventBus.getDefault().removeStickyEvent(it)
        }
        actionBarHolder?.setTitleVisibility(View.VISIBLE)
        actionBarHolder?.setSubtitleVisibility(View.VISIBLE)

        startTrackedTask(FavoritesRefreshTask())

        // Reopens the search that was open before the view was recreated.
        suggestShowedState?.let {
            showSearchFragment(it.shownCount, false)
        }
        with(binding.addressTipsList) {
            adapter = lastAddressAdapter
        }
        updateBtnWithoutTo()
        updateCommentButtons()
    }

    private fun showFromSearch() {
        // Seeds the provider with the current pickup, which onCommentDismissed later reads back.
        addressProvider.lastSelectedAddress = orderData.addressFrom
        showSearchFragment(1, false)
    }

    private fun updateNearestAutos() {
        // Car markers are redrawn only when the check response carries a different list instance,
        // compared by identity. The list is remembered only while a check response exists.
        val chkOrder = orderData.respCheckOrder
        if (chkOrder != null) {
            val nearest = chkOrder.nearestAutos
            if (nearest != null) {
                if (nearestAutos !== nearest) {
                    if (chkOrder.nearestAutos != null)
                        markersHelper!!.updateAutoMarkers(chkOrder.nearestAutos)
                }
            }
            nearestAutos = nearest
        }
    }

    private fun showToSearch() {
        // The destination slot and the provider are cleared first, so the search starts empty.
        orderData.setAddressByIdent(Address.nullAddress, orderData.getNthIdent(2))
        addressProvider.reset()
        showSearchFragment(2, false)
    }

    private fun updateBtnWithoutTo() {
        // Priority is the cached estimCostInfo flag, then the first cached estimate's flag, then
        // false. For example, with no cost info and an empty cache the card is shown. A null
        // estimCostInfo leaves the cache null, so the next call tries again.
        if (requiredAddressToCache == null) {
            requiredAddressToCache = orderData.estimCostInfo?.isRequiredAddressTo
        }
        when {
            requiredAddressToCache
                    ?: session.settings.cacheEstimCostInfoList.run {
                        if (size > 0) first().isRequiredAddressTo else false
                    } -> binding.withoutToCard.visibility = View.GONE
            else -> binding.withoutToCard.visibility = View.VISIBLE
        }
    }

    override fun onCameraSettled() {
        updateCommentButtons()
    }

    private fun updateCommentButtons() {
        setCommentButtonsVisible(session.settings.currentConfig.isNeedRequestCommentToAddress)
    }

    private fun setCommentButtonsVisible(visibleState: Boolean) {
        // binding must not be touched after the view is destroyed. imHereButton and bottomWithTips
        // are kept mutually exclusive, which also decides layoutResId's height. Camera padding is
        // reapplied after both visibilities are set.
        if (!isViewDestroyed) {
            if (visibleState) {
                with(binding.imHereButton) {
                    visibility = View.VISIBLE
                }
                with(binding.bottomWithTips) {
                    visibility = View.GONE
                }
            } else {
                with(binding.imHereButton) {
                    visibility = View.GONE
                }
                with(binding.bottomWithTips) {
                    visibility = View.VISIBLE
                }
            }
            applyCameraPadding()
        }
    }

    override fun onStart() {
        super.onStart()
        // A known pickup moves the camera to its point, and toPoint()!! throws if it has none.
        // With no pickup and no finished search, the shown address is cleared and detection
        // starts.
        with(orderData.addressFrom) {
            if (this !== Address.nullAddress) {
                searchDone = true
                map?.let {
                    it.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(toPoint()!!.lat,
                            toPoint()!!.lon), defaultZoom.toDouble()), cameraDuration)
                }
            }
        }
        if (!searchDone) {
            showAddress(null)
            startDetecting()
        }
    }

    override fun onProgressFinished(taskTag: Int, task: Runnable) {
        // The three checks are independent. Favorites fill the tips list and make it visible only
        // when there is at least one entry. District results go to applyDistrict. A successful
        // prefs update marks the licence as agreed while keeping the stored agreementVer.
        if (isViewDestroyed) return
        when (task) {
            is FavoritesRefreshTask -> {
                if (task.lastAddresses.size > 0) {
                    ArrayList<Address>().run {
                        task.lastAddresses.forEach {
                            add(it.address)
                        }
                        lastAddressAdapter.setAddresses(this)
                    }
                    with(binding.addressTipsList) {
                        visibility = View.VISIBLE
                    }
                }
            }
        }
        when (task) {
            is DistrictTracker -> {
                applyDistrict(task.getNearestDistrict())
            }
        }
        when (task) {
            is UpdateUserPrefsTask -> {
                task.response?.let {
                    if (it.isSuccess)
                        session.settings.setClientAgreedLicense(ClientAgreeLicense(true,
                                session.settings.clientAgreedLicense.agreementVer))
                }
            }
        }
        super.onProgressFinished(taskTag, task)
    }

    override fun onAddressSelected() {
        lastAddressAdapter.refresh()
    }

    override fun onAddressChanged(address: Address) {
        orderData.addressFrom = address
    }

    fun onEventMainThread(d: EventUpdateDisplay) {
        // The pickup slot hides the comment buttons and re-handles addressFrom. Any other ident
        // re-handles the second entry of addressList.
        if (d.display) {
            currentIdent?.let { ident ->
                handleAddressSelected(if (ident == IDENT_FROM) {
                    setCommentButtonsVisible(false)
                    orderData.addressFrom
                } else
                    orderData.addressList[1], ident)
            }
        }
    }

    private fun showConfirmEmailDialog() {
        val title = getString(R.string.frmuserinfo_dialog_email_need_confirm_title)
        // The email is HTML-encoded before it is placed inside the link markup passed to fromHtml.
        val message = String.format(
                getString(R.string.frmuserinfo_dialog_email_need_confirm), " <a href=\"\">" + TextUtils.htmlEncode(session.settings.userInfo.userProfile.email) + "</a>")
        AlertUtils.titledDialog(title, HtmlCompat.fromHtml(message, 0)).show(parentFragmentManager, null)
    }

    protected fun handleAddressSelected(address: Address?, ident: String) {
        // Null and NullAddress are ignored, and the provider is not reset in that case. Once the
        // pickup flow has finished, an invalid address that still needs a comment keeps the flag
        // and goes to the main form. Otherwise the flag is cleared and the history is saved. The
        // provider is reset after every handled address.
        if (address == null || address is NullAddress) return
        if (ident == IDENT_FROM) {
            showAddress(address)
            if (orderData.isSelectFromAddressOnMapFinished) {
                // A comment is still requested for an imprecise pickup address
                if (!orderData.addressFrom.isValid
                        && (orderData.addressFrom !is LimePlaceAddress
                                || (orderData.addressFrom as LimePlaceAddress).getAddressInfo().hasDetail)
                        && needCommentToAddress()) {
                    showMainForm()
                } else {
                    orderData.setSelectFromAddressOnMapFinished(false)
                    (activity as frmRedirect).showMainWithMap(orderRefId)
                    saveAddressHistory()
                }
            } else showMainForm()
        } else
            setAddressToAndShowMainForm(address)
        addressProvider.reset()
    }

    private fun showMainForm() {
        (activity as frmRedirect).showMainWithMap(orderRefId)
    }

    private fun setAddressToAndShowMainForm(address: Address?) {
        // The check uses selectedAddress, not the parameter. Slots from the third on are cleared:
        // for [A, B, C, D], C and D are nulled and B becomes the given address. Then the main form
        // opens and the history is saved.
        if (selectedAddress === Address.nullAddress)
            SnackbarUtils.showSnackbar(view, getString(R.string.frmfrommap_addressnotchoosed))
        else {
            orderData.addressList.forEach {
                orderData.addressList.indexOf(it).let { index ->
                    if (index > 1) orderData.setAddressByIdent(Address.nullAddress, orderData.getNthIdent(index + 1))
                }
            }
            orderData.shrinkAddressMap()
            orderData.setAddressByIdent(address, IDENT_TO)
            (activity as frmRedirect).showMainWithMap(orderRefId)
            saveAddressHistory()
        }
    }

    private fun saveAddressHistory() {
        // Every non-empty slot is added to the history with an empty string and false.
        orderData.addressList.forEach {
            if (it != null && it !== Address.nullAddress) {
                AddressHistoryProvider.getInstance().add(HistoryAddressRec(it, "", false))
            }
        }
    }

    fun onEventMainThread(l: LabelHolder) {
        // Only labels equal to this order's id trigger a refresh.
        val label = l.label
        if (label == orderRefId) {
            refreshOrderStatus()
        }
    }

    private fun showSearchFragment(fragmentIdent: Int, immediately: Boolean) {
        // Recording the state first lets onViewCreated reopen this search after recreation. A
        // comment form gets this fragment as its parent, which it needs to call back
        // onCommentDismissed.
        suggestShowedState = StateSuggestShowed(fragmentIdent)
        currentIdent = orderData.getNthIdent(fragmentIdent)
        val fr = addressProvider.openSearch("top", SearchModeOne(currentIdent
                ?: throw NullPointerException()), true, immediately)
        if (fr is frmAddressComment) {
            fr.parent = this
        }
        addFragment(fr)
    }

    override fun onCommentDismissed() {
        // When no comment is needed any more, the last selected address is treated as the pickup
        // and the "top" redirect is opened.
        if (!addressProvider.needsComment(addressProvider.lastSelectedAddress, needCommentToAddress())) {
            handleAddressSelected(addressProvider.lastSelectedAddress,
                    orderData.getNthIdent(1))
            openRedirect("top")
        }
    }
}
