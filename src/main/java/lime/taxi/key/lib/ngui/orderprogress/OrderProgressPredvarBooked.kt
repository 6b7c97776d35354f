/*
 * Shows a booked pre-order ("predvar") on the order-progress map and decides when to hand over to
 * another progress screen. Construction reports progress from the order controller's cached info,
 * and touch on the map is turned on each time progress is reported. Each order update either
 * refreshes the pickup marker, car info and title, or asks the map fragment to reload the progress
 * screen.
 */
package lime.taxi.key.lib.ngui.orderprogress

import android.widget.TextView
import com.mapbox.mapboxsdk.maps.MapboxMap
import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.formdata.FormDataManager
import lime.taxi.key.lib.ngui.utils.pointToGeoJsonPoint
import lime.taxi.key.lib.service.ClientService
import lime.taxi.key.lib.service.order.state2.AutoArrivedState
import lime.taxi.key.lib.service.order.state2.AutoArrivingState
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo

class OrderProgressPredvarBooked internal constructor(mapFragment: frmOrderProgressOnMap, refId: String) :
    OrderProgress(mapFragment, refId) {

    private val session = ClientService.getInstance()

    init {
        // The !! requires the order controller to already hold info for refId, so construction
        // throws if it does not.
        reportProgress(session.orderController.getOrderInfo(refId)!!)
    }

    override fun reportProgress(info: ParamRespOrderInfo) {
        super.reportProgress(info)
        mapFragment.setMapTouchEnabled(true)
    }

    override fun onMapReady(mapboxMap: MapboxMap) {
        val mapMarkersHelper = mapFragment.mapMarkersHelper
        mapMarkersHelper?.fitAllMarkers()
    }

    override fun onOrderUpdate(info: ParamRespOrderInfo) {
        val wt = session.getOrderWatcher(refId)
        // The screen stays only for updates to this order while the watcher is missing or in
        // AutoArriving or AutoArrived state. Any other case reloads the progress screen.
        if (refId == info.refId &&
            (wt == null || wt.isStateInstance(AutoArrivingState::class.java) || wt.isStateInstance(AutoArrivedState::class.java))
        ) {
            // Once the order is no longer a pre-order, the fragment reloads the progress screen.
            if (!info.predvar) {
                mapFragment.reloadOrderProgress(refId)
            } else {
                // Only the first address gets a marker, and only if it has a coordinate.
                if (info.addressList != null && info.addressList.size > 0 && info.addressList[0].coord != null) {
                    mapFragment.mapMarkersHelper?.addAddressMarkers(
                        listOf(pointToGeoJsonPoint(info.addressList.first().coord))
                    )
                }
                mapFragment.updateAutoInfo(info.autoinfo)
                // Falls back to R.string.frmautoarrive_predvarbooked when estimCostInfo or its
                // formId is null, or no formulations are found for it.
                mapFragment.requireView().findViewById<TextView>(R.id.tvTripStateInfo)
                    .setText(mapFragment.getString(FormDataManager.getFormulations(info.estimCostInfo?.formId)?.predvarBookedTextId() ?: R.string.frmautoarrive_predvarbooked))
                mapFragment.mapMarkersHelper?.fitAllMarkers()
                mapFragment.updatePeekLayout()
            }
        } else {
            mapFragment.reloadOrderProgress(refId)
        }
    }
}
