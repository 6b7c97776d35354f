/*
 * Lets the user pick an address by moving a Mapbox map: the address under the camera centre is
 * looked up and shown in an info widget, and subclasses learn of it through onAddressChanged and
 * onAddressSelected. On resume the fragment asks for location permission and starts network and
 * GPS updates. A DetectingTask then either centres the camera on a fix or supplies an address
 * directly. After a user touch, camera events are debounced for 300 ms before a ReverseGeocodeTask
 * runs, with a PointAddressTask as its fallback. Task results arrive in onProgressFinished, and
 * each kind is matched against its latest request code; within this class only showAddress sets
 * selectedAddress.
 */
package lime.taxi.key.lib.ngui

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView

import androidx.annotation.DrawableRes

import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap

import lime.taxi.key.id14.R
import lime.taxi.key.lib.dao.ComposingOrderData
import lime.taxi.key.lib.dao.Settings
import lime.taxi.key.lib.ngui.address.Address
import lime.taxi.key.lib.ngui.address.DisplayAddress
import lime.taxi.key.lib.ngui.address.IAddressListItem
import lime.taxi.key.lib.ngui.address.LimeAddress
import lime.taxi.key.lib.ngui.address.MapAddress
import lime.taxi.key.lib.ngui.address.NullAddress
import lime.taxi.key.lib.ngui.address.provider.AddressHistoryProvider
import lime.taxi.key.lib.ngui.address.provider.AddressProvider
import lime.taxi.key.lib.ngui.suggest.comment.IFrmAddressCommentParrent
import lime.taxi.key.lib.ngui.utils.LocationSettings
import lime.taxi.key.lib.ngui.utils.MapWithMarkersHelper
import lime.taxi.key.lib.ngui.utils.RuntimePermissionUtils
import lime.taxi.key.lib.ngui.widgets.AddressInfoFrmFromMapWidget
import lime.taxi.key.lib.service.appstates.OrderManager
import lime.taxi.key.lib.service.background.DetectingTask
import lime.taxi.key.lib.service.background.PointAddressTask
import lime.taxi.key.lib.service.background.ReverseGeocodeTask
import lime.taxi.key.lib.utils.MapCameraUtils
import lime.taxi.taxiclient.webAPIv2.SerializedEmptyAddress

@Suppress("DEPRECATION")
abstract class frmFromMapBase : AbstractBaseMapFragment(), IFrmAddressCommentParrent {

    companion object {
        /**
         * Zoom used when centring on a detected or selected address; subclasses can read it, but
         * the setter is private.
         */
        @JvmStatic protected var defaultZoom = 16f
            private set
        /**
         * Duration in milliseconds of the camera animations started here.
         */
        @JvmStatic protected var cameraDuration = 1500
            private set
    }

    protected lateinit var llAddressInfoWidget: AddressInfoFrmFromMapWidget
    private lateinit var ivCurrentFromMap: ImageView

    protected var map: MapboxMap? = null
    /**
     * Set to true only when the user lifts a finger from the map. Programmatic camera moves clear
     * it first, so the camera events they cause do not start a new reverse geocode.
     */
    protected var pendingCenter: Boolean = false
    private var searchAnimator: ValueAnimator? = null
    /**
     * Once true, detection results are ignored and the 3-second detection retry stops. It is set
     * by a map touch, by a found address, or by the no-provider fallback.
     */
    protected var searchDone: Boolean = false
    protected var shownAddress: Address? = null
    protected var markersHelper: MapWithMarkersHelper? = null
        private set
    private var locationManager: LocationManager? = null
    protected var selectedAddress: Address = Address.nullAddress
        private set
    /**
     * -999 means no request is in flight. onProgressFinished handles a task only when its id
     * equals the code stored here, so results of superseded tasks are dropped.
     */
    private var detectRequestCode: Int = -999
    private var searchRequestCode: Int = -999
    private var resolveRequestCode: Int = -999
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The fragment must be attached to an activity when this is first read, because of activity!!.
     */
    private val locationSettings: LocationSettings by lazy { LocationSettings(activity!!, this) }
    protected val addressProvider: AddressProvider by lazy {
        session.settings.addressProvider
    }

    /**
     * Both camera callbacks go through onCameraMoved, which restarts the 300 ms debounce.
     */
    private val cameraMoveStartListener = MapView.OnCameraWillChangeListener { onCameraMoved() }
    private val cameraIdleListener = MapView.OnCameraDidChangeListener { onCameraMoved() }

    /**
     * Shown while a lookup runs; its empty title and subtitle leave the widget text blank.
     */
    private val searching: IAddressListItem by lazy { getIAddressListItemImpl(R.drawable.ic_search_24dp, "", "") }
    protected val notFound: IAddressListItem by lazy { getIAddressListItemImpl(R.drawable.ic_information_outline, getString(R.string.frmfrommap_addressnotfound), getString(R.string.frmfrommap_addresstrysearchnear)) }
    private val notSupported: IAddressListItem by lazy { getIAddressListItemImpl(R.drawable.ic_information_outline, getString(R.string.frmfrommap_addressnotfound), getString(R.string.frmfrommap_districtnotsupported)) }

    // Placeholder shown when the address lies in a district that is not served
    private val NOT_SUPPORTED_ADDRESS = object : NullAddress() {

        override fun toSerialized() = SerializedEmptyAddress()

        // Having no point, it is never used to move the camera.
        override fun toPoint() = null


        override fun getDisplayAddress(): DisplayAddress {
            return DisplayAddress(R.drawable.ic_place_grey600_24dp, "",
                    getString(R.string.frmfrommap_addressnotfound),
                    getString(R.string.frmfrommap_districtnotsupported), "")
        }

        // Storing this placeholder throws an IllegalStateException.
        override fun toStoreSerialized() = throw IllegalStateException()

        fun isNotSupported(): Boolean {
            return true
        }

        // Returns itself, so a clone still passes the identity check in showAddress.
        override fun clone() = this

        override fun toString(): String {
            return "NotSupportedAddress: []"
        }
    }

    /**
     * Fades the search icon from 1 to 0 over 250 ms and hides it at the end. It runs while a
     * lookup is pending, when the progress view is shown instead.
     */
    private val animSearchAdrStart: ValueAnimator by lazy {
        ValueAnimator.ofFloat(1f, 0f).apply {
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    mapHolder.searchIcon.visibility = View.GONE
                }
            })
            duration = 250
            addUpdateListener { animation -> mapHolder.searchIcon.alpha = animation.animatedValue as Float }
        }
    }
    /**
     * Makes the icon visible and fades it from 0 to 1 over 500 ms once an address or a failure is
     * shown.
     */
    private val animSearchAdrEnd: ValueAnimator by lazy {
        ValueAnimator.ofFloat(0f, 1f).apply {
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    mapHolder.searchIcon.visibility = View.VISIBLE
                }
            })
            duration = 500
            addUpdateListener { animation -> mapHolder.searchIcon.alpha = animation.animatedValue as Float }
        }
    }

    /**
     * Only checkOrderParams posts here. onPause and onStop clear handler, not this one, so the
     * 6-second poll ends only when isAdded is false or the order is no longer an OrderManager.
     */
    private val timeoutHandler = Handler(Looper.getMainLooper())

    // Re-checks the order parameters every 6 seconds while the current order is an OrderManager
    private fun checkOrderParams() {
        logger.release()
        if (isAdded) {
            val order = session.orderController.getCurrentState()

            if (order is OrderManager) {
                // Dropping pending callbacks first keeps one poll loop alive, even though
                // showAddress calls this method again each time an address is picked.
                timeoutHandler.removeCallbacksAndMessages(null)
                orderData.checkOrderParamsAsync()
                timeoutHandler.postDelayed({
                    if (isAdded) {
                        checkOrderParams()
                    }
                }, 6000)
            }
        }
    }

    /**
     * Holds only the 300 ms camera debounce; cancelPendingSearch empties it.
     */
    private val delayHandler = Handler(Looper.getMainLooper())

     /**
      * Wraps fixed texts as a list item for setAddressInfo; orgTitle is returned as the extra.
      */
     private fun getIAddressListItemImpl(@DrawableRes iconId: Int, title: String, subTitle: String, orgTitle: String = ""): IAddressListItem {
        return object : IAddressListItem {
            override fun getIcon(): Int? = iconId
            override fun getExtra(): String? = orgTitle
            override fun getTitle(): String? = title
            override fun getSubtitle(): String? = subTitle
        }
    }

    /**
     * Runs once per settled user move. Clearing pendingCenter makes later camera events skip the
     * lookup, including those from the animation that centres on the found address.
     */
    private fun searchAroundCamera() {
        if (!pendingCenter) return
        if (map == null) return

        logger.release()
        pendingCenter = false

        val position = map!!.cameraPosition.target
        if (position != null) {

            // Metres per pixel times the view width gives the visible width in metres; dividing by
            // 4000 gives a quarter of it in kilometres. For example, 2 m/px × 1080 px = 2160 m
            // gives 0.54, and the larger of this and CLOSEST_RANGE_SEARCH_KM is used.
            val worldWidth = map!!.projection.getMetersPerPixelAtLatitude(position.latitude)
            val radius = worldWidth * mapView.getWidth() / 4000

            // Storing the new code makes any older reverse-geocode result stale.
            searchRequestCode = startTrackedTask(
                ReverseGeocodeTask(position,
                    Math.max(radius, Settings.CLOSEST_RANGE_SEARCH_KM.toDouble())
                )
            )
        } else showAddress(Address.nullAddress)
    }

    /**
     * A debounce: every camera event cancels the scheduled search. While pendingCenter is set,
     * each event restarts the 300 ms wait, so only the last event of a gesture leads to a lookup.
     */
    private fun onCameraMoved() {

        cancelPendingSearch()

        if (!pendingCenter) return

        // null puts showAddress into the searching state, with the progress view shown and the
        // icon fading out.
        showAddress(null)

        delayHandler.postDelayed({
            // isStarted keeps a stopped fragment from starting a lookup; onCameraSettled is called
            // either way.
            if (isStarted) searchAroundCamera()
            onCameraSettled()
        }, 300)
    }

    /**
     * Hook for subclasses, called on the main thread 300 ms after the last camera event of a user
     * move.
     */
    open protected fun onCameraSettled() {}

    /**
     * Ignored once searchDone is set. Every status that leaves searchDone false ends in a retry of
     * startDetecting 3 seconds later.
     */
    private fun handleDetectingResult(detectingTask: DetectingTask) {

        logger.release()

        cancelPendingSearch()

        if (searchDone) return

        when (detectingTask.status) {

            // No coordinates: shows not found and leaves searchDone false, so detection is
            // retried.
            DetectingTask.DetectStatus.FAIL_NO_COORD -> showAddress(Address.nullAddress)

            DetectingTask.DetectStatus.FAIL_NO_PROVIDER -> {
                // Without a location provider, the first history entry is used, or
                // Address.nullAddress if the history is empty. The result is dropped if the
                // fragment has no activity by then.
                searchDone = true

                // The address history is read off the UI thread
                Thread {
                    val addressToShow: Address =
                        if (AddressHistoryProvider.getInstance().getLastAddressList().size > 0) {
                            AddressHistoryProvider.getInstance().getLastAddressList().first().address
                        } else {
                            Address.nullAddress
                        }
                    activity?.runOnUiThread {
                        showAddress(addressToShow)
                    }
                }.start()
            }

            // A fix without an address. The zoom comes from calculateZoom using the fix accuracy,
            // and pendingCenter is cleared so the fly-in does not trigger a reverse geocode.
            // searchDone stays false, so detection runs again.
            DetectingTask.DetectStatus.FOUND_LOCATION -> {
                val location = session.lastLocation

                if (map != null && location != null) {
                    showAddress(Address.nullAddress)
                    pendingCenter = false
                    val scale = MapWithMarkersHelper.calculateZoom(mapView, defaultZoom,
                            location.accuracy.toDouble(), location.latitude)

                    map!!.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        LatLng(location.latitude, location.longitude),
                        scale.toDouble()), cameraDuration)
                }
            }


            // An address was resolved. It is shown at once, and the camera flies to its point at
            // defaultZoom if it has one.
            DetectingTask.DetectStatus.FOUND_ADDRESS_EXACT, DetectingTask.DetectStatus.FOUND_ADDRESS_NEAREST -> {
                searchDone = true
                showAddress(detectingTask.resultAddress)
                val point = detectingTask.resultAddress.toPoint()

                if (map != null && point != null) {
                    pendingCenter = false
                    map!!.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            LatLng(point.lat, point.lon),
                        defaultZoom.toDouble()), cameraDuration)
                }
            }
        }

        // handler is cleared in onPause and onStop, which ends this retry loop while the fragment
        // is not visible.
        if (!searchDone)
            handler.postDelayed({
                if (!searchDone && isStarted)
                    startDetecting()
            }, 3000)
    }

    /**
     * An address found by reverse geocoding is shown and centred without changing the zoom.
     * Address.nullAddress, compared by identity, starts a PointAddressTask for the same location
     * instead.
     */
    private fun handleReverseGeocode(task: ReverseGeocodeTask) {

        val address = task.address

        if (address !== Address.nullAddress) {
            showAddress(address)
            val point = address.toPoint()
            if (map != null && point != null) {
                pendingCenter = false
                val position = CameraUpdateFactory.newLatLng(
                    LatLng(point!!.lat, point.lon))
                map!!.animateCamera(position)
            }
        } else {
            // Its result is handled in onProgressFinished under resolveRequestCode.
            resolveRequestCode = startTrackedTask(PointAddressTask(task.getLocation()))
        }
    }

    private fun hasPermission(permission: String): Boolean {
        return RuntimePermissionUtils.getInstance().hasPermission(context!!, permission)
    }

    private fun requestPermission(permission: String, requestCode: Int) {
        RuntimePermissionUtils.getInstance().requestPermissionForFragment(this, permission, requestCode)
    }

    /**
     * A null title or subtitle is shown as an empty string.
     */
    protected fun setAddressInfo(addressItem: IAddressListItem) {
        llAddressInfoWidget.setAddress(addressItem.title ?: "", addressItem.subtitle ?: "")
    }

    /**
     * Cancels any pending camera search and refreshes location updates. Storing the new request
     * code makes results of earlier detections ignored.
     */
    protected fun startDetecting() {
        logger.release()
        cancelPendingSearch()
        startLocationUpdates()
        detectRequestCode = startTrackedTask(DetectingTask())
    }

    /**
     * Does nothing when permission was never granted, since locationManager is then still null.
     */
    private fun stopLocationUpdates() {
        if (locationManager != null)
            locationManager!!.removeUpdates(session.locationListener)
    }

    @SuppressLint("MissingPermission")
    protected fun startLocationUpdates(): Boolean {
        logger.release()
        var res = false
        if (locationManager != null) {
            var lastLocation: Location? = null
            if (locationManager!!.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager!!.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0f, session.locationListener)
                lastLocation = locationManager!!.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                res = true
            }
            if (locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationManager!!.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0f, session.locationListener)
                // The GPS last-known fix wins when present; otherwise the network one, which may
                // itself be null, is kept.
                lastLocation = locationManager!!.getLastKnownLocation(LocationManager.GPS_PROVIDER) ?: lastLocation
                res = true
            }

            session.updateLastKnownLocation(lastLocation)
        }

        return res
    }

    /**
     * Removes every callback on delayHandler, which holds only the camera debounce.
     */
    private fun cancelPendingSearch() {
        delayHandler.removeCallbacksAndMessages(null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The user accepted the location-settings dialog, so detection starts as if location had
        // just become available.
        if (requestCode == LocationSettings.REQUEST_CHECK_SETTINGS && resultCode == Activity.RESULT_OK) {
            onLocationAvailable()
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    override fun onDestroyView() {
        super.onDestroyView()
        if (markersHelper != null) markersHelper!!.onDestroy()
        markersHelper = null
        map = null
        // A detection started for this view is not handed to the next one, whose order may
        // already have its pickup.
        detectRequestCode = -999
        if (successor !is AbstractBaseMapFragment) mapView.setOnTouchListener(null)
        mapView.removeOnCameraWillChangeListener(cameraMoveStartListener)
        mapView.removeOnCameraDidChangeListener(cameraIdleListener)
        if (successor is frmFromMapBase) return
        llAddressInfoWidget.visibility = View.GONE
        ivCurrentFromMap.visibility = View.GONE

        searchAnimator?.end()
        mapHolder.searchIcon.alpha = 1f
        mapHolder.searchIcon.visibility = View.GONE
        mapHolder.searchProgress.visibility = View.GONE
    }

    /**
     * Centres on selectedAddress at defaultZoom. When it has no point, the map is fitted to the
     * district through markersHelper. Either way pendingCenter is cleared, so this move does not
     * start a lookup.
     */
    open protected fun defaultAddressMarkerAndPosition(safely: Boolean = false) {
        val point = selectedAddress.toPoint()
        if (point != null) {
            mapView.getMapAsync { mapboxMap ->
                pendingCenter = false
                // When safely is true, moveCamera is called without cameraDuration. Otherwise animateCamera
                // is called with it.
                if (safely) {
                    val position =
                        CameraUpdateFactory.newLatLngZoom(
                            LatLng(point!!.lat, point.lon), defaultZoom.toDouble())
                    mapboxMap.moveCamera(position)
                } else {
                    val position =
                        LatLng(point!!.lat, point.lon)
                    mapboxMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        position, defaultZoom.toDouble()), cameraDuration)
                }
            }
        } else {
            pendingCenter = false
            // Needs markersHelper, which onViewCreated sets before the map callback that leads
            // here.
            markersHelper!!.fitDistrict()
        }

    }

    /**
     * Stops the detection retry; onStop does the same and also removes location updates.
     */
    override fun onPause() {
        super.onPause()
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Only code 201, used here for ACCESS_FINE_LOCATION, is handled, and only its first result is
     * checked. On grant the location manager is fetched and updates start.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        when (requestCode) {
            201 -> if (grantResults.size > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    locationManager = ClientApplication.getInstance().getSystemService(Context.LOCATION_SERVICE) as LocationManager
                    startLocationUpdates()
                }
            }
        }
    }

    /**
     * Read through the session on every access, so it follows whichever order is being composed.
     */
    protected val orderData: ComposingOrderData
        get() = session.orderController.composingOrder

    /**
     * Gets the location manager or asks for permission, starts location updates, applies camera
     * padding and restarts the order-parameter poll.
     */
    override fun onResume() {
        super.onResume()

        if (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            locationManager = ClientApplication.getInstance().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        } else {
            requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, 201)
        }
        // Also called right after a permission request. With no locationManager it returns false,
        // which can lead to the settings check below.
        val locationStarted = startLocationUpdates()

        if (!locationStarted) {
            val currentTime = System.currentTimeMillis()
            // The geo warning is shown at most once every 6 hours
            if (currentTime - session.settings.lastShowGeoWarningTime > 21600000) {
                session.settings.lastShowGeoWarningTime = currentTime
                locationSettings.checkLocationSettings()
            }
        }

        applyCameraPadding()

        checkOrderParams()
    }

    /**
     * If location is switched off, only the settings check runs. Otherwise searchDone is reset so
     * detection results count again, the searching state is shown, and a DetectingTask starts.
     */
    protected fun onLocationAvailable() {
        if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, 201)
        }
        logger.release()
        if (!DetectingTask.isLocationEnabled()) {
            locationSettings.checkLocationSettings()
            return
        }
        searchDone = false
        showAddress(null)
        startDetecting()
    }

    override fun onStop() {
        super.onStop()
        handler.removeCallbacksAndMessages(null)
        stopLocationUpdates()
    }

    /**
     * Results are dropped once the fragment is detached. Otherwise each task is routed by its type
     * and request code, and super is still called.
     */
    override fun onProgressFinished(requestIdCode: Int, task: Runnable) {
        if (!isAdded)
            return

        if (task is DetectingTask && requestIdCode == detectRequestCode) {
            handleDetectingResult(task)
        }
        if (task is ReverseGeocodeTask && requestIdCode == searchRequestCode) {
            handleReverseGeocode(task)
        }
        // Fallback lookup from handleReverseGeocode; when it also finds nothing, the placeholder
        // for an unsupported district is shown.
        if (task is PointAddressTask && requestIdCode == resolveRequestCode) {

            val address = task.address

            if (address !== Address.nullAddress) {
                showAddress(address)
                val point = address.toPoint()

                if (map != null && point != null) {
                    pendingCenter = false
                    map!!.animateCamera(CameraUpdateFactory.newLatLng(LatLng(point!!.lat, point.lon)))
                }
            } else {
                showAddress(NOT_SUPPORTED_ADDRESS)
            }
        }
        super.onProgressFinished(requestIdCode, task)
    }


    /**
     * The hosting activity must be a frmRedirect, or the cast throws.
     */
    protected fun openRedirect(fragmentAlias: String) {
        (activity as frmRedirect).popBackStackTo(fragmentAlias)
    }

    protected open fun onAddressSelected() {}
    protected open fun onAddressChanged(address: Address) {}

    /**
     * Used on both the style-loading path and the ready path. It caps zoom at 17 and sets the
     * camera padding after centring.
     */
    private fun moveCameraToSelected(mapboxMap: MapboxMap,
                                     safely: Boolean) {
        defaultAddressMarkerAndPosition(safely)
        mapboxMap.setMaxZoomPreference(17.0)
        MapCameraUtils.setupCameraPadding(mapboxMap.uiSettings, false, getCameraPadding())
        applyCameraPadding()
    }

    /**
     * Does nothing until the map callback in onViewCreated has stored map.
     */
    protected fun applyCameraPadding() {
        if(map != null)
            MapCameraUtils.applyMapPadding(map!!.uiSettings, false, getCameraPadding())
    }

    private fun getCameraPadding(): Int {
        return layoutResId + 10
    }

    /**
     * Shows the shared widgets, hooks the touch and camera listeners, then creates markersHelper
     * before the map callback, which needs it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        llAddressInfoWidget = mapHolder.addressInfoWidget.also { it.visibility = View.VISIBLE}
        ivCurrentFromMap = mapHolder.currentFromMapIcon.also{ it.visibility = View.VISIBLE}
        mapHolder.searchIcon.apply { visibility = View.VISIBLE }

        // Any touch stops detection from replacing the user's choice. A drag shows the searching
        // state, and lifting the finger arms pendingCenter and starts the debounce.
        mapView.setOnTouchListener { _, event ->
            searchDone = true
            when (event.action) {
                MotionEvent.ACTION_MOVE -> {
                    cancelPendingSearch()
                    showAddress(null)
                }
                MotionEvent.ACTION_UP -> {
                    pendingCenter = true
                    onCameraMoved()
                }
            }
            // Returning false leaves the gesture to the map itself.
            false
        }

        mapView.addOnCameraWillChangeListener(cameraMoveStartListener)
        mapView.addOnCameraDidChangeListener(cameraIdleListener)

        markersHelper = MapWithMarkersHelper(mapView)
        mapView.getMapAsync { mapboxMap ->
            try {
                map = mapboxMap

                // When getStyle returns null, the style from mapbox_lime_styleUrl is passed to setStyle
                // first. The camera moves only in its callback, with safely set to true.
                if (mapboxMap.style == null) {
                    mapboxMap.setStyle(mapView.getResources().getString(R.string.mapbox_lime_styleUrl)) { style ->

                        moveCameraToSelected(mapboxMap,true)

                    }
                }else{
                    moveCameraToSelected(mapboxMap, false)
                }
            }catch (e: java.lang.IllegalStateException){
                // an IllegalStateException from the map is ignored
            }
        }

    }

    /**
     * null means a lookup is running, NOT_SUPPORTED_ADDRESS and Address.nullAddress are failures,
     * and anything else becomes the selected address. onAddressChanged is called in every case
     * except an unchanged value.
     */
    protected fun showAddress(newAddress: Address?) {

        // Equal values, including two nulls, change nothing, so repeated searching calls do not
        // restart the fade.
        if (newAddress == shownAddress) return

        // Reads selectedAddress, which already holds newAddress when this runs. A MapAddress with
        // an empty title shows only its subtitle. Otherwise a non-empty organisation name replaces
        // the subtitle when it differs from the second line.
        fun updateTexts(orgName: String?) {

            when (newAddress) {

                is MapAddress -> {
                    val addr: DisplayAddress = selectedAddress.displayAddress
                    if (TextUtils.isEmpty(addr.title)) {
                        setAddressInfo(DisplayAddress(addr.icon,
                                "", addr.subtitle, "", addr.fullAddress))
                        return
                    }
                }
            }
            val addrInfo = selectedAddress.displayAddress
            setAddressInfo(addrInfo)
            // orgName is non-empty only when newAddress is a LimeAddress, so the cast holds here.
            if (!TextUtils.isEmpty(orgName) &&
                    orgName != (newAddress as LimeAddress).getAddressInfo().secondLine) {
                llAddressInfoWidget.setAddress(selectedAddress.displayAddress.title ?: "", orgName!!)
            }else{
                llAddressInfoWidget.setAddress(selectedAddress.displayAddress.title ?: "",
                    selectedAddress.displayAddress.subtitle ?: "")
            }
        }

        shownAddress = newAddress
        // end() jumps the running fade to its final value before the other one starts.
        searchAnimator?.end()

        var orgName: String? = null
        if (newAddress is LimeAddress)
            orgName = newAddress.getAddressInfo().secondLineOrgs

        if (newAddress == null) {
            selectedAddress = Address.nullAddress
            onAddressChanged(Address.nullAddress)
            setAddressInfo(searching)
            mapHolder.searchProgress.visibility = View.VISIBLE
            searchAnimator = animSearchAdrStart
            searchAnimator?.start()
            return
        }

        mapHolder.searchProgress.visibility = View.GONE
        searchAnimator = animSearchAdrEnd
        searchAnimator?.start()

        when {
            // Compared by identity. The placeholder is never stored as selectedAddress, so
            // listeners see Address.nullAddress and only the text differs.
            newAddress === NOT_SUPPORTED_ADDRESS -> {
                selectedAddress = Address.nullAddress
                onAddressChanged(Address.nullAddress)
                setAddressInfo(notSupported)
            }
            newAddress === Address.nullAddress -> {
                selectedAddress = newAddress
                onAddressChanged(newAddress)
                setAddressInfo(notFound)
            }
            else -> {

                // A real address ends detection, notifies subclasses in the order changed then
                // selected, and restarts the order-parameter poll.
                searchDone = true
                selectedAddress = newAddress

                onAddressChanged(newAddress)
                onAddressSelected()
                checkOrderParams()

                updateTexts(orgName)
            }
        }
    }

}
