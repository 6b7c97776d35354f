/*
 * Shows an order in its trip stage on the map, with the title, address markers, car info and the
 * track or a camera move. reportProgress draws the markers and then runs onOrderUpdate. If the
 * order is accepted, it also shows a start-wait dialog and plays the ringtone. Every camera move
 * goes through animateCamera, which the markers helper can also call because this object registers
 * itself as its camera listener. The last dialog shown is kept so dismissDialog can close it.
 */
package lime.taxi.key.lib.ngui.orderprogress

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback
import lime.taxi.key.id14.R
import lime.taxi.key.lib.service.ClientService
import lime.taxi.key.lib.service.order.OrderController
import lime.taxi.key.lib.service.order.state2.TrackingState
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo
import lime.taxi.taxiclient.webAPIv2.Point

class OrderProgressTrip internal constructor(mapFragment: frmOrderProgressOnMap, refId: String) :
    OrderProgress(mapFragment, refId), OnMapCameraUpdate {

    private var dialog: AlertDialog? = null
    private val session = ClientService.getInstance()

    companion object {
        /** zoom level used when moving the camera to a point */
        private var defaultZoom = 15F
    }

    init {
        // Throws if the order controller holds no info for refId.
        reportProgress(session.orderController.getOrderInfo(refId)!!)
    }

    private fun findOrder(): OrderController? {
        return session.getOrderWatcher(refId)
    }

    /**
     * shows the trip track when available,
     * otherwise moves the camera to the first address
     */
    private fun showRoute(info: ParamRespOrderInfo) {
        val order = findOrder()
        val points = order?.points
        // A non-empty track from the watcher takes precedence over the first address.
        if (points != null && points.size > 0) {
            val mapMarkersHelper = mapFragment.mapMarkersHelper
            mapMarkersHelper?.showTripTrack(points)
        } else if (info.addressList != null && info.addressList.size > 0 && info.addressList[0].coord != null) {
            // A 1 ms move that is not forced, so it only happens once the fragment reports
            // isUpdateTimeout.
            animateCamera(info.addressList[0].coord, 1, false)
        }
    }

    override fun reportProgress(info: ParamRespOrderInfo) {
        super.reportProgress(info)

        val tvTitle = mapFragment.requireView().findViewById<TextView>(R.id.tvTripStateInfo)
        tvTitle.setText(mapFragment.getString(R.string.frmprogress_progress))
        // there is some markers will be set
        mapFragment.mapMarkersHelper?.apply {
            // Registering here lets the markers helper move the camera through animateCamera.
            setCameraUpdateListener(this@OrderProgressTrip)
            when {
                // The guard checks only the first address, but the loop adds every address that
                // has a coordinate. For example, three addresses with the second one lacking
                // coordinates give two markers.
                info.addressList != null && info.addressList.size > 0 && info.addressList[0].coord != null -> {
                    val pointList = mutableListOf<com.mapbox.geojson.Point>()
                    for (point in info.addressList) {
                        point.coord?.let {
                            pointList += com.mapbox.geojson.Point.fromLngLat(it.lon, it.lat)
                        }
                    }
                    addAddressMarkers(pointList)
                }
            }
        }
        // set auto location
        onOrderUpdate(info)

        val order = findOrder()
        if (order != null && order.isOrderAccepted) {
            // just okay dialog here
            showStartWaitDialog()

            session.playRingtone()
        }
        mapFragment.setMapTouchEnabled(true)
    }


    fun showStartWaitDialog() {
        val order = findOrder() ?: return
        // The order is marked as started before the dialog appears, and the call returns silently
        // if there is no watcher.
        order.onOrderStarted()
        dialog = AlertDialog.Builder(mapFragment.activity!!)
            .setIcon(android.R.drawable.ic_dialog_info)
            .setTitle(R.string.app_taxstartwait_title)
            .setMessage(R.string.app_taxstartwait_desc)
            .setNegativeButton(R.string.app_ok, null)
            .setOnDismissListener { dialog ->
                val ht = session.orderController
                val order = ht.getOrderInfo(refId)!!
                session.confirmTaxStartWaitAsync(order.refId)
            }.show()
    }

    override fun onOrderUpdate(info: ParamRespOrderInfo) {
        val itemOId = info.refId
        if (refId == itemOId) {
            val wa = findOrder()
            // A missing watcher is treated like TrackingState, so the car and route still refresh.
            if (wa == null || wa.isStateInstance(TrackingState::class.java)) {
                mapFragment.updateAutoInfo(info.autoinfo)
                showRoute(info)
                mapFragment.updatePeekLayout()
            } else {
                mapFragment.reloadOrderProgress(refId)
            }

        } else {
            mapFragment.reloadOrderProgress(refId)
        }
    }

    /**
     * Moves the camera to the last track point, or to the first address
     * when there is no track. Returns whether there was a point to move to.
     */
    fun centerOnRoute(): Boolean {
        var lastCoord: Point? = null
        val wa = findOrder()
        val points = wa?.points
        if (points != null && points.size > 0) {
            // With a track present, the camera centres on its most recent point.
            lastCoord = points.last()
        } else {
            val oc = session.orderController
            val info = oc.getOrderInfo(refId)!!
            if (info.addressList != null && info.addressList.size > 0 && info.addressList[0].coord != null) {
                lastCoord = info.addressList[0].coord
            }
        }
        val hasLoc = lastCoord != null
        if (hasLoc) {
            // A forced 2000 ms move, so it ignores isUpdateTimeout.
            animateCamera(lastCoord!!, 2000, true)
        }
        return hasLoc
    }

    override fun animateCamera(location: Point, duration: Int, force: Boolean) {
        // Unforced calls, such as those from showRoute or the markers helper, are dropped until
        // the fragment's update timeout has passed.
        if (force || mapFragment.isUpdateTimeout) {
            val businessReg = LatLng(location.lat, location.lon)
            val newCameraPosition = CameraUpdateFactory.newLatLngZoom(businessReg, defaultZoom.toDouble())
            mapFragment.mapView.getMapAsync(object : OnMapReadyCallback {
                override fun onMapReady(mapboxMap: MapboxMap) {
                    mapboxMap.easeCamera(newCameraPosition, duration)
                }
            })
        }
    }

    override fun clearMarkers() {
        super.clearMarkers()
        val mapMarkersHelper = mapFragment.mapMarkersHelper
        // Track points are removed in addition to whatever the base class clears.
        mapMarkersHelper?.clearTrackPoints()
    }

    fun dismissDialog() {
        dialog?.dismiss()
    }

    /**
     * No map-ready work is needed here, since markers and the camera are handled from
     * reportProgress and onOrderUpdate.
     */
    override fun onMapReady(mapboxMap: MapboxMap) {

    }
}
