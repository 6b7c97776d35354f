/*
 * Shows one finished or past trip: its addresses, status, payment, time, tariff and cost, options,
 * car, comment, a feedback button, an optional fiscal receipt link and, once loaded, the driven
 * route on a map. The order comes in as a JSON string in the fragment arguments, written by
 * newInstance with Jackson and parsed back by restoreOrderInfo early in onViewCreated, before
 * anything reads orderInfo. onViewCreated then fills the views through showOrderInfo and starts a
 * TrackDataTask. When that task finishes, onProgressFinished passes its coordinates to showRoute,
 * which draws the track and markers through MapWithMarkersHelper. The MapView gets every fragment
 * lifecycle call forwarded to it, and the Job made in onViewCreated is cancelled in onDestroyView,
 * which cancels any menu coroutines launched through createScope.
 */
package lime.taxi.key.lib.ngui

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.android.material.button.MaterialButton
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.io.IOException

import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.utils.AlertUtils
import lime.taxi.key.lib.ngui.utils.MapWithMarkersHelper
import lime.taxi.key.lib.ngui.utils.pointToGeoJsonPoint
import lime.taxi.key.lib.ngui.utils.debounce.setOnClickListenerWithDebounce
import lime.taxi.key.lib.service.ClientService
import lime.taxi.key.lib.service.background.TrackDataTask
import lime.taxi.key.lib.utils.MapCameraUtils
import lime.taxi.taxiclient.webAPIv2.CardBindInfo
import lime.taxi.taxiclient.webAPIv2.CouponInfo
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo
import lime.taxi.taxiclient.webAPIv2.Point
import lime.taxi.taxiclient.webAPIv2.ShortAddressInfo

class frmTripHistoryRec : AbstractBaseFragment() {

    companion object {
        /**
         * Serializes the order to JSON under the "param_orderInfo" key. If Jackson throws, a null
         * string is stored, so restoreOrderInfo later finds no string and pops the back stack.
         */
        fun newInstance(param_orderInfo: ParamRespOrderInfo): frmTripHistoryRec {
            val fragment = frmTripHistoryRec()
            val args = Bundle()
            val objectMapper = ObjectMapper()

            var orderInfoAsString: String? = null
            try {
                orderInfoAsString = objectMapper.writeValueAsString(param_orderInfo)
            } catch (e: JsonProcessingException) {
                e.printStackTrace()
            }
            args.putString("param_orderInfo", orderInfoAsString)

            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Set only by restoreOrderInfo; any read before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var orderInfo: ParamRespOrderInfo
    /**
     * Parent of every coroutine started through createScope; made per view in onViewCreated and
     * cancelled in onDestroyView.
     */
    private lateinit var job: Job
    private lateinit var progressBar: ProgressBar

    private val handler = Handler(Looper.getMainLooper())

    /**
     * Nullable so that a map callback arriving after onDestroyView has cleared it skips drawing
     * through the safe calls in showRoute.
     */
    private var mapHelper: MapWithMarkersHelper? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frmtriphistoryrec, container, false)
    }

    /**
     * Tears down the map, drops the helper, removes pending main-thread messages and cancels the
     * job, so a copy or delete coroutine still running stops instead of touching a dead view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        MapCameraUtils.destroyMapViewIfAllowed(requireView().findViewById<MapView>(R.id.mapView))
        mapHelper = null
        handler.removeCallbacksAndMessages(null)
        job.cancel()
    }

    /**
     * Addresses and the menu are always refreshed; everything after the estimCostInfo check,
     * including making llTripData visible, runs only when the cost estimate is present.
     */
    fun showOrderInfo(orderInfo: ParamRespOrderInfo) {
        // Обновляет меню
        changeMenuSettings()

        // Адреса
        val addresses = orderInfo.addressList

        showAddresses(addresses)

        // Если не загрузилось
        if (orderInfo.estimCostInfo == null) {
            return
        }

        // Статус
        requireView().findViewById<ListItemWidget>(R.id.statusItem).setFirstLine(session.getTripStatusText(orderInfo.state))

        requireView().findViewById<LinearLayout>(R.id.llTripData).visibility = View.VISIBLE

        // Как оплачено
        val payItem = requireView().findViewById<ListItemWidget>(R.id.payItem)

        payItem.setFirstLine(buildPayByText(orderInfo))

        // Bonus and coupon notes go on the second line; it is set to an empty string when there
        // are none.
        val addInfo = formatPaymentExtras(orderInfo)

        if (!TextUtils.isEmpty(addInfo)) {
            payItem.setSecondLine(addInfo)
        } else {
            payItem.setSecondLine("")
        }

        // Icon follows the same order as buildPayByText: contract name first, then card payment,
        // then cash.
        if (orderInfo.dogovorname != null) {
            payItem.setIcon(ContextCompat.getDrawable(requireContext(), R.drawable.ic_work_grey600_24dp))
        } else if (orderInfo.isWithcardpayment) {
            payItem.setIcon(ContextCompat.getDrawable(requireContext(), R.drawable.credit_card))
        } else {
            payItem.setIcon(ContextCompat.getDrawable(requireContext(), R.drawable.cash))
        }

        // Время
        requireView().findViewById<ListItemWidget>(R.id.timeItem).setFirstLine(buildTimeText(orderInfo))

        // Тариф
        requireView().findViewById<ListItemWidget>(R.id.estimItem).setFirstLine(orderInfo.estimCostInfo.optionname)
        requireView().findViewById<ListItemWidget>(R.id.estimItem).setSecondLine(orderInfo.estimCostInfo.tariffname)
        val tripInfo = orderInfo.tripInfo
        if (tripInfo != null) {
            // The final cost is appended only when trip data exists, formatted with the currency
            // formatter inside the cost_exact string and prefixed with "= ".
            requireView().findViewById<ListItemWidget>(R.id.estimItem).setFirstLineAdd("= " + getString(R.string.cost_exact, formatters.currencyFormatter.formatLong(tripInfo.cost)))
        }
        // Опции
        val featuresText = buildFeaturesText(orderInfo)
        if (!TextUtils.isEmpty(featuresText)) {
            requireView().findViewById<LinearLayout>(R.id.llFeatures).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvFeatures).text = featuresText
        } else {
            requireView().findViewById<LinearLayout>(R.id.llFeatures).visibility = View.GONE
        }

        // Авто
        val autoinfo = formatAutoInfo(orderInfo)
        // The car block shows only when car info exists, its idx is nonzero and its description is
        // non-empty; the transfer company row lives inside it and is hidden with it.
        if (orderInfo.autoinfo != null && orderInfo.autoinfo.idx != 0 && !TextUtils.isEmpty(autoinfo)) {
            requireView().findViewById<LinearLayout>(R.id.llAuto).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvAutoInfo).text = autoinfo
            if (!TextUtils.isEmpty(orderInfo.autoinfo.transferCompanyDescrUser)) {
                requireView().findViewById<LinearLayout>(R.id.llTransferCompany).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvTransferCompanyDescrUser)
                        .text = resources.getString(R.string.transfer_company_descr_pref, orderInfo.autoinfo.transferCompanyDescrUser)
            } else {
                requireView().findViewById<LinearLayout>(R.id.llTransferCompany).visibility = View.GONE
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.llAuto).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.llTransferCompany).visibility = View.GONE
        }

        // Комментарий
        var comment = orderInfo.comment
        // Falls back to formComment only when comment is null; an empty comment string does not
        // fall back and hides the block.
        if (comment == null) {
            comment = orderInfo.formComment
        }
        if (!TextUtils.isEmpty(comment)) {
            requireView().findViewById<LinearLayout>(R.id.llComment).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvComment).text = comment
        } else {
            requireView().findViewById<LinearLayout>(R.id.llComment).visibility = View.GONE
        }
    }


    /**
     * Each lifecycle override here forwards the matching call to the MapView, which needs them to
     * run its rendering and resources.
     */
    override fun onResume() {
        super.onResume()
        requireView().findViewById<MapView>(R.id.mapView).onResume()
    }

    override fun onPause() {
        super.onPause()
        requireView().findViewById<MapView>(R.id.mapView).onPause()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        requireView().findViewById<MapView>(R.id.mapView).onLowMemory()
    }

    override fun onStart() {
        super.onStart()
        requireView().findViewById<MapView>(R.id.mapView).onStart()
    }

    override fun onStop() {
        super.onStop()
        requireView().findViewById<MapView>(R.id.mapView).onStop()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Created before any menu action can call createScope.
        job = Job()

        progressBar = view.findViewById(R.id.progressBar)

        requireView().findViewById<TextView>(R.id.tvTitle).text = getString(R.string.frmtriphistory_title)

        requireView().findViewById<LinearLayout>(R.id.llBack).setOnClickListenerWithDebounce {
            popBackStack()
        }

        val mapView = requireView().findViewById<MapView>(R.id.mapView)
        // Null is passed, so the map keeps no saved state of its own across recreation.
        mapView.onCreate(null)
        // Keeps the scroll view from taking over gestures made on the map
        mapView.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> requireView().findViewById<ScrollView>(R.id.scrollView).requestDisallowInterceptTouchEvent(true)
                MotionEvent.ACTION_UP -> requireView().findViewById<ScrollView>(R.id.scrollView).requestDisallowInterceptTouchEvent(false)
            }
            // Returning false leaves the event to the MapView, so panning and zooming still work.
            false
        }

        // Sizes the map only on fresh creation; see adjustMapHeight.
        adjustMapHeight(savedInstanceState)

        // Must run before orderInfo is first read a few lines below; it reads the arguments unless
        // orderInfo is already set.
        restoreOrderInfo(savedInstanceState)

        mapHelper = MapWithMarkersHelper(mapView)

        val btnFeedback = requireView().findViewById<MaterialButton>(R.id.btnFeedback)

        // Only the label depends on existing feedback; both cases open frmFeedback for this order.
        if (orderInfo.isHasFeedback) {
            btnFeedback.text = btnFeedback.resources.getString(R.string.frmtriphistoryrec_btn_have_feedback)
        } else {
            btnFeedback.text = btnFeedback.resources.getString(R.string.frmtriphistoryrec_btn_new_feedback)
        }

        btnFeedback.setOnClickListenerWithDebounce {
            replaceFragment(frmFeedback.newInstance(orderInfo))
        }

        val llFiscal = requireView().findViewById<LinearLayout>(R.id.llFiscal)

        // The receipt row shows only for a non-empty fiscal URL, which a click opens with
        // ACTION_VIEW.
        if (!TextUtils.isEmpty(orderInfo.fiscalUrl)) {
            llFiscal.visibility = View.VISIBLE
            llFiscal.setOnClickListenerWithDebounce {
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(orderInfo.fiscalUrl))
                view.context.startActivity(browserIntent)
            }
        } else {
            llFiscal.visibility = View.GONE
        }

        // Fills the text views now; the route is drawn later, when the track task reports back in
        // onProgressFinished.
        showOrderInfo(orderInfo)
        startTrackedTask(TrackDataTask(orderInfo.refId))
    }

    /**
     * Only TrackDataTask results are handled here; a task with no track data still calls showRoute
     * with null, which draws the address markers alone.
     */
    override fun onProgressFinished(requestId: Int, request: Runnable?) {
        if (request is TrackDataTask) {
            showRoute(request.trackData?.coords)
        }
        super.onProgressFinished(requestId, request)
    }

    @SuppressLint("RestrictedApi")
    private fun changeMenuSettings() {
        // The menu is shown only for completed orders; each click builds a fresh popup with two
        // items, copy order and delete from history.
        if (orderInfo.isCompleted) {
            requireView().findViewById<LinearLayout>(R.id.llMenu).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.llMenu).setOnClickListenerWithDebounce {

                val menu = MenuBuilder(activity)

                    menu.add(getString(R.string.menu_copy_order))
                    .setOnMenuItemClickListener {
                        // The copy runs on the IO dispatcher; a false result shows the common
                        // error dialog, and the finally block hides the progress bar even on
                        // failure or cancellation.
                        createScope().launch {
                            try {
                                showProgress(true)
                                val copyStatus = withContext(Dispatchers.IO) {
                                    session.orderController.orderProvider.acceptOrderInfo(orderInfo)
                                }
                                if (!copyStatus) {
                                    AlertUtils.textDialog(getString(R.string.app_error_common))
                                            .show(parentFragmentManager, null)
                                }
                            } finally {
                                showProgress(false)
                            }
                        }

                        true
                    }

                menu.add(getString(R.string.menu_delhistory))
                    .setOnMenuItemClickListener {
                        // If the deletion throws, popBackStack is skipped but the progress bar is
                        // still hidden by the finally block.
                        createScope().launch {
                            try {
                                showProgress(true)
                                withContext(Dispatchers.IO) {
                                    session.deleteHistoryOrder(orderInfo.refId)
                                }
                                popBackStack()
                            } finally {
                                showProgress(false)
                            }
                        }
                        true
                    }

                // Anchored to the menu button and aligned to its end edge.
                val popupMenu = MenuPopupHelper(activity!!, menu, requireView().findViewById<LinearLayout>(R.id.llMenu))

                popupMenu.setGravity(Gravity.END)
                popupMenu.show()
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.llMenu).visibility = View.GONE
        }
    }

    private fun restoreOrderInfo(icicle: Bundle?) {

        // On a state restore the arguments are read again only when orderInfo is not yet set.
        if (icicle == null || !this::orderInfo.isInitialized) {
            val orderInfoAsString = arguments?.getString("param_orderInfo")

            if (orderInfoAsString != null) {
                val objectMapper = ObjectMapper()
                try {
                    // A parse failure is only logged and leaves orderInfo unset.
                    this.orderInfo = objectMapper.readValue(orderInfoAsString, ParamRespOrderInfo::class.java)
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            } else {
                // No stored JSON means there is no order to show, so the screen closes itself.
                popBackStack()
            }
        }
    }

    private fun formatAutoInfo(orderInfo: ParamRespOrderInfo): String {
        return AutoDisplayUtils.describeAutoWithDriver(orderInfo.autoinfo)
    }

    /**
     * Builds the payment extras by concatenation with no separator: a bonus trip with a known
     * coupon yields the bonus text directly followed by the coupon text carrying its nominal in
     * currency format.
     */
    private fun formatPaymentExtras(orderInfo: ParamRespOrderInfo): String {
        val addExtras = StringBuilder()

        if (orderInfo.isbonustrip) {
            addExtras.append(getString(R.string.orderinfo_payby_bonus))
        }

        // A coupon id that matches no coupon in the current config adds nothing.
        if (orderInfo.couponid != null && findCoupon(orderInfo) != null) {
            val formatters = ClientService.getInstance().settings.formatters
            addExtras.append(getString(R.string.orderinfo_payby_coupon, formatters.currencyFormatter.formatLong(findCoupon(orderInfo)!!.nominal)))
        }

        return addExtras.toString()
    }

    /**
     * Linear search over the saved card binds; returns the first with an equal bindingId, or null.
     */
    private fun findCardBind(bindingId: String): CardBindInfo? {
        for (cardBind in session.settings.listCardBinds) {
            if (cardBind.bindingId == bindingId) {
                return cardBind
            }
        }

        return null
    }

    private fun findCoupon(orderInfo: ParamRespOrderInfo): CouponInfo? {
        for (cpinfo in session.settings.currentConfig.couponList) {
            // Coupons with a null idx never match, nor does anything when the order has no coupon
            // id.
            if (cpinfo.idx != null && orderInfo.couponid != null && cpinfo.idx == orderInfo.couponid) {
                return cpinfo
            }
        }

        return null
    }

    /**
     * For each chosen feature id in order, appends the names of matching features from the
     * estimate, joined by ", ". With chosen ids [3, 7] and features 7 "Child seat" and 3 "Pet",
     * the result is "Pet, Child seat"; ids with no match are skipped and a repeated id repeats its
     * name.
     */
    private fun buildFeaturesText(orderInfo: ParamRespOrderInfo): String {
        val optionsStrSb = StringBuilder()
        if (orderInfo.choosedFeatures != null) {
            var firstOption = true
            for (fIdx in orderInfo.choosedFeatures) {
                for (f in orderInfo.estimCostInfo.featureInfoList) {
                    if (fIdx == f.idx) {
                        if (!firstOption) {
                            optionsStrSb.append(", ")
                        }

                        firstOption = false

                        optionsStrSb.append(f.name)
                    }
                }
            }
        }

        return optionsStrSb.toString()
    }

    /**
     * Contract name wins over card, card over cash; a card payment with no saved bind or no masked
     * PAN falls back to the generic card text.
     */
    private fun buildPayByText(orderInfo: ParamRespOrderInfo): String {
        val payInfoStrSb = StringBuilder()

        if (orderInfo.dogovorname != null) {
            payInfoStrSb.append(orderInfo.dogovorname)
        } else if (orderInfo.isWithcardpayment) {
            val cardBind = findCardBind(orderInfo.bindingid)
            if (cardBind != null && cardBind.maskedPan != null) {
                payInfoStrSb.append(cardBind.formattedPan())
            } else {
                payInfoStrSb.append(getString(R.string.orderinfo_payby_card))
            }
        } else {
            payInfoStrSb.append(getString(R.string.pay_by_cash))
        }

        return payInfoStrSb.toString()
    }

    private fun buildTimeText(orderInfo: ParamRespOrderInfo): String {
        var timeStr: String? = null
        val timeFormat = session.settings.formatters.timeFormat
        // A pre-booked order shows the exact-time label followed by endtime in the session time
        // format; any other order shows the ASAP text.
        if (orderInfo.predvar) {
            timeStr = getString(R.string.orderinfo_exacttime) + timeFormat.format(orderInfo.endtime)
        } else {
            timeStr = getString(R.string.orderinfo_asap)
        }

        return timeStr
    }

    /**
     * Each call returns a new scope on the main dispatcher tied to the shared job, so coroutine
     * bodies run on the UI thread and are cancelled together in onDestroyView.
     */
    private fun createScope(): CoroutineScope {
        return CoroutineScope(Dispatchers.Main + job)
    }

    private fun adjustMapHeight(icicle: Bundle?) {
        if (icicle == null) {
            val dm = resources.displayMetrics
            // The map gets a quarter of the screen height; a 1920-pixel-tall screen gives 480
            // pixels. Skipped on restore.
            val oneQuarter = dm.heightPixels / 4
            val mapViewLayoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, oneQuarter)
            requireView().findViewById<MapView>(R.id.mapView).layoutParams = mapViewLayoutParams
        }
    }

    private fun showProgress(show: Boolean) {
        progressBar.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Rebuilds the address rows from scratch. Every row uses the accent-tinted start icon except
     * the last of two or more, which gets the destination icon. With 3 addresses, rows 0 and 1 get
     * the start icon and row 2 the destination icon; row 0 hides its upper connector and row 2 its
     * lower one. A single address gets the start icon with both connectors hidden.
     */
    private fun showAddresses(addresses: List<ShortAddressInfo>) {
        val addrllLayout = requireView().findViewById<LinearLayout>(R.id.llAddresses)
        addrllLayout.removeAllViews()

        val firstIcon = requireNotNull(ContextCompat.getDrawable(requireContext(), R.drawable.ic_address_from))
        firstIcon.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(ContextCompat.getColor(requireContext(), R.color.theme_accent), BlendModeCompat.SRC_IN)

        val prevIcon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_address_to)

        for (i in addresses.indices) {
            val addrLayout = activity!!.layoutInflater.inflate(R.layout.listitem2lineorderinfoaddressesicon, null)

            // The same two Drawable instances are set on every row.
            addrLayout.findViewById<ImageView>(R.id.ivAddress)
                    .background = if (i == addresses.size - 1 && addresses.size != 1) prevIcon else firstIcon

            (addrLayout.findViewById(R.id.tvFirstLine) as TextView).text = addresses[i].address

            if (i == 0) {
                addrLayout.findViewById<ImageView>(R.id.ivLine1).visibility = View.INVISIBLE
            }

            if (i == addresses.size - 1) {
                addrLayout.findViewById<ImageView>(R.id.ivLine2).visibility = View.INVISIBLE
            }

            requireView().findViewById<LinearLayout>(R.id.llAddresses).addView(addrLayout)
        }
    }

    /**
     * Waits for the map, loads the style and clears earlier drawings. When track points exist it
     * draws a line from the first track point to the first address, then the route polyline. Only
     * the first and last addresses get markers, after which the camera fits them.
     */
    private fun showRoute(geoPoints: List<Point>?) {
        requireView().findViewById<MapView>(R.id.mapView).getMapAsync { mapboxMap ->
            mapboxMap.setStyle(resources.getString(R.string.mapbox_lime_styleUrl)) {
                mapboxMap.clear()

                if (geoPoints != null && geoPoints.isNotEmpty()) {

                    val mapboxGeoPoints = arrayListOf<LatLng>()
                    for (geoPoint in geoPoints) {
                        mapboxGeoPoints.add(LatLng(geoPoint.lat, geoPoint.lon))
                    }

                    // The connecting line needs at least one address; with none, only the polyline
                    // is drawn.
                    if (orderInfo.addressList.size > 0) {
                        mapHelper?.let {
                            it.showLineBetween(
                                pointToGeoJsonPoint(geoPoints.first()),
                                pointToGeoJsonPoint(orderInfo.addressList.first().coord),
                            )
                        }
                    }

                    mapHelper?.drawRoutePolyline(mapboxGeoPoints)
                }

                val markers = arrayListOf<com.mapbox.geojson.Point>()
                orderInfo.addressList.forEach {
                    it.coord?.let { point ->
                        if (it == orderInfo.addressList.first()) {
                            markers.add(pointToGeoJsonPoint(point))
                        } else if (it == orderInfo.addressList.last()) {
                            // The end marker goes at the last track point when there is a track,
                            // otherwise at the last address's own coordinate.
                            if (geoPoints != null && geoPoints.size > 0) {
                                markers.add(pointToGeoJsonPoint(geoPoints.last()))
                            } else {
                                markers.add(pointToGeoJsonPoint(point))
                            }
                        }
                    }
                }

                mapHelper?.addAddressMarkers(markers)
                mapHelper?.fitAllMarkers()

                // Adds camera padding after fitting.
                MapCameraUtils.setupCameraPadding(mapboxMap.uiSettings, true, 8)
            }
        }
    }
}
