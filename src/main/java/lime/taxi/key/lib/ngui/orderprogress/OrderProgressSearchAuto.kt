/*
 * Drives the map screen while an order is still searching for a car. Construction puts the cancel
 * button into the search panel and calls reportProgress. That method shows the search panels,
 * locks map touch, runs onOrderUpdate and then moves the camera in two steps onto the first
 * address, and only when that finishes does cameraAnimated become true. onOrderUpdate runs on each
 * update: it reloads the screen when the info is for another order or the state has left
 * SearchingState; otherwise it refreshes nearby-car markers, the pulsing speed-search button, the
 * route to the assigned car and the map margins. clearMarkers undoes these visual changes and
 * restores the saved margins.
 */
package lime.taxi.key.lib.ngui.orderprogress

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapboxMap
import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.utils.debounce.setOnClickListenerWithDebounce
import lime.taxi.key.lib.ngui.widgets.FabWithTextWidget
import lime.taxi.key.lib.service.ClientService
import lime.taxi.key.lib.service.order.OrderController
import lime.taxi.key.lib.service.order.state2.SearchingState
import lime.taxi.taxiclient.webAPIv2.AutoInfo
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo
import lime.taxi.taxiclient.webAPIv2.Point

class OrderProgressSearchAuto(parentFragment: frmOrderProgressOnMap, refId: String) :
    OrderProgress(parentFragment, refId) {
    /**
     * Margins of currentImage from before adjustMargins first changes them. They stay null until
     * then, and clearMarkers restores them only when set.
     */
    private var originalBottomMargin: Int? = null
    private var originalTopMargin: Int? = null
    @Volatile
    private var cameraAnimated = false
    private val session: ClientService = ClientService.getInstance()
    /**
     * The Lazy is kept as its own field so clearMarkers and onOrderUpdate can ask isInitialized()
     * and stop the animator without creating it just to end it.
     */
    private val animLazy = lazy {
        // The animated value goes 1, 0.2, 1 in each cycle, and with REVERSE and INFINITE repeat it
        // pulses until end() is called.
        val anim = ObjectAnimator.ofFloat(1f, 0.2f, 1f)
        anim.addUpdateListener { valueAnimator ->
            val alphaValue = valueAnimator.animatedValue as Float
            // Each frame rebuilds the tint from the theme inverse text color with its alpha
            // scaled: a fully opaque color at value 0.2 gets alpha 51.
            val color = ContextCompat.getColor(
                parentFragment.requireContext(),
                R.color.theme_text_primary_inverse
            ).withAlpha(alphaValue)

            // A fresh drawable is fetched and tinted with SRC_IN on each frame, so the bolt icon
            // fades in step with the button text.
            val boltDrawable =
                requireNotNull(ContextCompat.getDrawable(parentFragment.requireContext(), R.drawable.flash))
            boltDrawable.colorFilter =
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_IN)
            val btnSearch = parentFragment.requireView().findViewById<TextView>(R.id.btnSpeedSearch)
            btnSearch.setCompoundDrawablesWithIntrinsicBounds(boltDrawable, null, null, null)
            btnSearch.setTextColor(color)
        }
        anim.duration = 1500L
        anim.repeatMode = ValueAnimator.REVERSE
        anim.repeatCount = ValueAnimator.INFINITE
        anim
    }
    private val anim by animLazy

    /**
     * Created on first use in init. Clicks are debounced and ignored while isProgressVisible is
     * true, so confirmCancel is not asked again during that time.
     */
    private val cancelFabButton: FabWithTextWidget by lazy {
        FabWithTextWidget(parentFragment.context!!, null).apply {
            setBtnName(context.getString(R.string.menu_ordercancel))
            setIcon(R.drawable.ic_cancel_order, null)
            findViewById<LinearLayout>(R.id.llContainer).setOnClickListenerWithDebounce {
                if (!isProgressVisible) {
                    parentFragment.confirmCancel(refId)
                }
            }
        }
    }

    /**
     * Starts the repeating wave on ringImage. It is called only from the camera callback, after
     * the camera has settled on the pickup point.
     */
    private fun showWaveAnimation() {
        mapFragment.ringImage.visibility = View.VISIBLE
        val waveAnimation: Animation =
            AnimationUtils.loadAnimation(mapFragment.requireContext(), R.anim.wave_anim_inf)
        mapFragment.ringImage.startAnimation(waveAnimation)
    }

    /**
     * clearAnimation stops the wave before the ring is hidden, so it does not keep animating while
     * GONE.
     */
    private fun hideWaveAnimation() {
        mapFragment.ringImage.clearAnimation()
        mapFragment.ringImage.visibility = View.GONE
    }

    /**
     * Scales the alpha channel of this color by [alpha]
     */
    private fun Int.withAlpha(alpha: Float): Int {
        // Only alpha changes. Rounding keeps it an integer, within 0..255 for alpha in 0..1.
        val a = Math.round(Color.alpha(this) * alpha)
        val r = Color.red(this)
        val g = Color.green(this)
        val b = Color.blue(this)
        return Color.argb(a, r, g, b)
    }

    init {
        // Any earlier children of the panel are removed first, so the panel ends up holding just
        // this cancel button.
        parentFragment.requireView().findViewById<LinearLayout>(R.id.llSearchInfoButton).removeAllViews()
        parentFragment.requireView().findViewById<LinearLayout>(R.id.llSearchInfoButton).addView(cancelFabButton)
        // The !! throws if the controller has no info for refId yet. Otherwise the first
        // reportProgress runs the whole setup at once.
        reportProgress(session.orderController.getOrderInfo(refId)!!)
    }

    companion object

    /**
     * Converts auto broadcasted info into List of [AutoInfo]
     * skipping order car if it is where the car is assigned to order
     * @param info Structure where the data are taken from
     */
    private fun buildAutoList(info: ParamRespOrderInfo): List<AutoInfo> {
        val list = ArrayList<AutoInfo>()
        // For example, autoOnMap ids 3, 7 and 9 with assigned car 7 give a list of 3 and 9. Only
        // idx, coord and azimuth are copied into new AutoInfo objects.
        for (autoOnMap in info.autoOnMap) {
            // skip order car if it is in the list
            if (autoOnMap.idx == info.autoinfo?.idx) {
                continue
            }
            val autoInfo = AutoInfo()
            autoInfo.idx = autoOnMap.idx
            autoInfo.coord = autoOnMap.coord
            autoInfo.azimuth = autoOnMap.azimuth
            list.add(autoInfo)
        }
        return list
    }

    /**
     * Recomputes the paddings through measureMap, then sets the margins of ringImage and
     * currentImage from them.
     */
    private fun adjustMargins() {
        measureMap()
        val ivRing = mapFragment.ringImage
        var params = ivRing.layoutParams as FrameLayout.LayoutParams
        // Ring margins are half the map paddings: a top padding of 200 px gives a topMargin of
        // 100. Without mapMarkersHelper the current margin is used in place of the padding.
        params.topMargin =
            ((mapFragment.mapMarkersHelper?.getMapTopPadding() ?: params.topMargin) / 2f).toInt()
        params.bottomMargin =
            ((mapFragment.mapMarkersHelper?.getMapBottomPadding() ?: params.bottomMargin) / 2f).toInt()
        params = mapFragment.currentImage.layoutParams as FrameLayout.LayoutParams
        // Saved once, before the first overwrite, so clearMarkers can put back the layout's own
        // margins.
        if (originalBottomMargin == null && originalTopMargin == null) {
            originalBottomMargin = params.bottomMargin
            originalTopMargin = params.topMargin
        }
        params.topMargin =
            ((mapFragment.mapMarkersHelper?.getMapTopPadding() ?: params.topMargin) / 2f).toInt()
        params.bottomMargin =
            ((mapFragment.mapMarkersHelper?.getMapBottomPadding() ?: params.bottomMargin) / 2f).toInt()
        // Changes to existing LayoutParams take effect only after a new layout pass.
        mapFragment.mapHolder?.requestLayout()
    }

    /**
     * Looked up on every access, so it follows the session's current watcher and may be null.
     */
    private val order: OrderController?
        get() {
            return session.getOrderWatcher(refId)
        }

    /**
     * Load track to car and make a road line between address1 & auto
     * @param info Order Info
     */
    private fun loadTrackToAuto(info: ParamRespOrderInfo) {
        val autoInfo = info.autoinfo ?: return
        val coordFrom = autoInfo.coord ?: return
        // The route request is made only after the camera sequence in reportProgress sets
        // cameraAnimated; earlier calls return without starting a thread.
        if (!cameraAnimated) return
        // updateRoute runs on a new thread, not on the calling one. The route goes from the car
        // position to the first address.
        Thread {
            val points = listOf(coordFrom, info.addressList[0].coord)
            order?.updateRoute(autoInfo.idx, points)
        }.start()
    }

    /**
     * Empty, because this state reaches the map through getMapAsync in reportProgress.
     */
    override fun onMapReady(mapboxMap: MapboxMap) {}
    override fun reportProgress(info: ParamRespOrderInfo) {
        super.reportProgress(info)
        // Search panels are shown and map gestures are disabled while searching. clearMarkers
        // hides the panels again.
        mapFragment.requireView().findViewById<LinearLayout>(R.id.llSearchInfoExpanded).visibility = View.VISIBLE
        mapFragment.requireView().findViewById<LinearLayout>(R.id.llPeekSearchInfoCollapsed).visibility = View.VISIBLE
        mapFragment.currentImage.visibility = View.VISIBLE
        mapFragment.setMapTouchEnabled(false)
        // This first update runs before the camera has moved, so the speed-search button and route
        // stay hidden until cameraAnimated is set.
        onOrderUpdate(info)
        mapFragment.mapView.getMapAsync { mapboxMap: MapboxMap ->
            if (info.addressList != null
                && info.addressList.size > 0
            ) {
                val point: Point? = info.addressList[0].coord
                if (point != null) {
                    // Paddings are recomputed before the camera moves toward the first address.
                    measureMap()
                    val latLng = LatLng(point.lat, point.lon)
                    mapFragment.mapMarkersHelper?.moveCamera(
                        mapboxMap,
                        latLng,
                        object : MapboxMap.CancelableCallback {
                            override fun onCancel() {}
                            override fun onFinish() {
                                // jump instantly when the map is still zoomed far out
                                val duration: Int = if (mapboxMap.cameraPosition.zoom < 2) {
                                    1
                                } else {
                                    1500
                                }
                                mapboxMap.animateCamera(
                                    CameraUpdateFactory.newLatLngZoom(latLng, 16.5f),
                                    duration,
                                    object : MapboxMap.CancelableCallback {
                                        override fun onCancel() {}
                                        override fun onFinish() {
                                            // Skipped if the fragment became inactive during the
                                            // animation, which leaves cameraAnimated false.
                                            if (mapFragment.isFragmentActive) {
                                                mapFragment.mapMarkersHelper?.animateSearchingStateCamera()
                                                loadTrackToAuto(info)
                                                showWaveAnimation()
                                                // Setting this allows loadTrackToAuto, the
                                                // speed-search button and showRoute in onOrderUpdate.
                                                cameraAnimated = true
                                                // Reruns the update with the fragment's displayed
                                                // info now that the flag is set. The button and
                                                // route then appear without waiting for the next
                                                // update.
                                                onOrderUpdate(mapFragment.displayOrderInfo)
                                            }
                                        }
                                    }
                                )
                            }
                        }
                    )
                }
            }
        }

        // The listener is reassigned on each reportProgress, replacing the previous one.
        mapFragment.requireView().findViewById<TextView>(R.id.btnSpeedSearch).setOnClickListenerWithDebounce {
            launchSpeedSearch()
        }
    }

    /**
     * Reverses what reportProgress and onOrderUpdate changed: the wave, top padding, panels,
     * button, currentImage margins and the pulse.
     */
    override fun clearMarkers() {
        super.clearMarkers()
        hideWaveAnimation()
        mapFragment.mapMarkersHelper?.setTopPadding(0)
        mapFragment.requireView().findViewById<LinearLayout>(R.id.llSearchInfoExpanded).visibility = View.GONE
        mapFragment.requireView().findViewById<LinearLayout>(R.id.llPeekSearchInfoCollapsed).visibility = View.GONE
        mapFragment.currentImage.visibility = View.GONE
        mapFragment.requireView().findViewById<TextView>(R.id.btnSpeedSearch).visibility = View.GONE
        val params = mapFragment.currentImage.layoutParams as FrameLayout.LayoutParams
        originalBottomMargin?.let {
            params.bottomMargin = it
        }
        originalTopMargin?.let {
            params.topMargin = it
        }
        mapFragment.mapHolder?.requestLayout()
        // Checking isInitialized first avoids building the animator, which reads the fragment
        // view, only to stop it.
        if (animLazy.isInitialized()) {
            if (anim.isStarted) {
                anim.end()
            }
        }
    }

    /**
     * Draws a route from address1 to selected auto
     */
    fun showRoute() {
        // Does nothing when there is no watcher for refId.
        val order = order ?: return
        val trackList: List<LatLng> = order.trackToAuto
        val coordFrom = order.orderInfo.addressList[0].coord
        val latLngFrom = LatLng(coordFrom.lat, coordFrom.lon)
        // Draws the track, then fits the camera so the first address and the whole track are in
        // view.
        mapFragment.mapMarkersHelper?.animatePredlagAuto(trackList)
        mapFragment.mapMarkersHelper?.fitBoundsAnimated(latLngFrom, trackList)
    }

    /**
     * Passes the wait state on to the cancel button.
     */
    fun setWaitMode2(waitMode: Boolean) {
        cancelFabButton.setWaitMode(waitMode)
    }

    override fun onOrderUpdate(info: ParamRespOrderInfo) {

        // the info belongs to another order
        if (refId != info.refId) {
            mapFragment.reloadOrderProgress(refId)
            return
        }
        val order = order

        // the case when state is not a search state anymore
        if (order != null && !order.isStateInstance(SearchingState::class.java)) {
            mapFragment.reloadOrderProgress(refId)
            return
        }
        // Car markers are redrawn only when the update carries autoOnMap, and buildAutoList leaves
        // the assigned car out.
        if (info.autoOnMap != null) {
            mapFragment.mapMarkersHelper!!.updateAutoMarkers(buildAutoList(info))
        }
        // The button is shown only when an alternative option with a non-empty name exists and the
        // camera sequence has finished.
        if (info.alterEstimCostInfo != null && !TextUtils.isEmpty(info.alterEstimCostInfo.optionname)
            && cameraAnimated
        ) {
            val btnSpeedSearch = mapFragment.requireView().findViewById<TextView>(R.id.btnSpeedSearch)
            // releaseMapView runs only on the switch from GONE to visible, not on every update
            // while the button stays shown.
            if (btnSpeedSearch.visibility == View.GONE) {
                mapFragment.releaseMapView()
            }
            mapFragment.updateTipsMargin()
            btnSpeedSearch.text = String.format(
                mapFragment.resources.getString(R.string.btnspeedsearch_pref),
                info.alterEstimCostInfo.optionname ?: ""
            )
            btnSpeedSearch.visibility = View.VISIBLE
            // The isStarted check keeps repeated updates from restarting the pulse.
            if (!anim.isStarted) {
                anim.start()
            }
        } else {
            // alternate option is not available
            mapFragment.requireView().findViewById<TextView>(R.id.btnSpeedSearch).visibility = View.GONE
            if (animLazy.isInitialized()) {
                if (anim.isStarted) {
                    anim.end()
                }
            }
        }
        loadTrackToAuto(info)
        // Margins are recomputed on every matching update from freshly measured paddings.
        adjustMargins()
        // A pending payment with an alternative option opens the option screen with freshPayment
        // set to true, without a tap.
        if (order != null && order.isPaymentPending && info.alterEstimCostInfo != null) {
            launchSpeedSearch(true)
        }
        mapFragment.updatePeekLayout()
        // The route is redrawn on each update once the camera sequence has finished.
        if (cameraAnimated) {
            showRoute()
        }
    }

    /**
     * Opens the screen only if the order is still searching and is the provider's current order;
     * otherwise the call does nothing. The !! throws if the controller has no info for refId.
     */
    private fun launchSpeedSearch(freshPayment: Boolean = false) {
        val info = session.orderController.getOrderInfo(refId)!!
        val order = order
        if (order != null && order.isStateInstance(SearchingState::class.java) && session.orderController.orderProvider.currentRefId == info.refId) {
            val intentOption =
                frmAlternateOption.newIntent(mapFragment.context!!, refId, freshPayment)
            mapFragment.startActivity(intentOption)
        }
    }

    private fun measureMap() {
        // Top padding is fixed at 62 dp. Bottom padding is the peek panel's height plus
        // chevronHeight, so 300 px plus 40 px gives 340 px.
        mapFragment.mapMarkersHelper?.setTopPadding(session.dipToPx(62f))
        val peekFrame: View? = mapFragment.view?.findViewById<FrameLayout>(R.id.peekFrame)
        peekFrame?.let { view ->
            view.measure(
                View.MeasureSpec.makeMeasureSpec((view.parent as View).width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            mapFragment.mapMarkersHelper?.setBottomPadding(view.measuredHeight + mapFragment.chevronHeight)
        }
    }
}
