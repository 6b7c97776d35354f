/*
 * Drives the map screen while the car is heading to the pickup or waiting there. Construction
 * reads the order's current info and runs reportProgress, which enables map touch and then calls
 * onOrderUpdate. Each update either hands control back to the fragment through
 * reloadOrderProgress, when the order id or state no longer fits, or redraws the pickup marker,
 * car info and marker, trip label and layout. The order watcher is looked up again at each check,
 * so every branch sees the state current at that moment.
 */
package lime.taxi.key.lib.ngui.orderprogress

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapboxMap
import lime.taxi.key.id14.R
import lime.taxi.key.lib.service.ClientService
import lime.taxi.key.lib.service.order.OrderController
import lime.taxi.key.lib.service.order.state2.AutoArrivedState
import lime.taxi.key.lib.service.order.state2.AutoArrivingState
import lime.taxi.taxiclient.webAPIv2.AutoInfo
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo

class OrderProgressAutoArrive(
    mapFragment: frmOrderProgressOnMap,
    refId: String
) : OrderProgress(mapFragment, refId) {

    private val session: ClientService = ClientService.getInstance()

    private var dialog: AlertDialog? = null

    init {
        // The controller must already hold info for refId; otherwise the !! throws during
        // construction.
        val curOrderInfo = session.getOrderController().getOrderInfo(refId)!!

        reportProgress(curOrderInfo)
    }

    private fun findOrderStage(): OrderController? {
        return session.getOrderWatcher(getRefId())
    }

    override fun reportProgress(info: ParamRespOrderInfo) {
        super.reportProgress(info)

        getMapFragment().setMapTouchEnabled(true)

        onOrderUpdate(info)
    }

    fun dismissDialog() {
        dialog?.dismiss()
    }

    override fun onMapReady(map: MapboxMap) {
        getMapFragment().mapMarkersHelper?.fitAllMarkers(2000)
    }

    override fun onOrderUpdate(info: ParamRespOrderInfo) {
        val curOrderStage = findOrderStage()

        //если id изменился или машина уже не едет и не ждёт, восстанавливаем по новой
        if (getRefId() != info.refId ||
            (curOrderStage?.isStateInstance(AutoArrivingState::class.java) == false)
            && (findOrderStage()?.isStateInstance(AutoArrivedState::class.java) == false)) {
            // Reached when info carries another refId, or when a watcher exists and is in neither
            // the arriving nor the arrived state. With no watcher both tests yield null, not
            // false, so a missing watcher alone causes no reload.
            getMapFragment().reloadOrderProgress(getRefId())

            return
        }

        // When info.predvar is set, this screen is replaced as well.
        if (info.predvar) {
            getMapFragment().reloadOrderProgress(getRefId())

            return
        }

        // The first address is the pickup. The marker is skipped when the list is null or empty,
        // its coord is null, or there is no markers helper or watcher.
        if (info.addressList != null && info.addressList.size > 0) {
            val ship = info.addressList[0]

            if (ship.coord != null) {
                val limit = getMapFragment().mapMarkersHelper

                limit?.let {
                    val orderStage = findOrderStage()

                    if (orderStage != null) {
                        // While arriving, the marker shows autoinfo.waiting if it is positive,
                        // else 1, e.g. 0 or -3 becomes 1; in any other state it gets null.
                        val waiting: Int? = if (orderStage.isStateInstance(AutoArrivingState::class.java)) {
                            val autoInfo = info.autoinfo

                            val waitingTmp = autoInfo.waiting

                            if (waitingTmp > 0) {
                                waitingTmp
                            } else {
                                1
                            }
                        }
                        else {
                            null
                        }

                        val startCoord = info.addressList[0].coord

                        // fromLngLat takes longitude first.
                        val startPoint = Point.fromLngLat(startCoord.lon, startCoord.lat)

                        it.showAddressMarker(startPoint, waiting)
                    }
                }
            }
        }

        // Next the trip label is set. While arriving it shows the watcher's label or an empty
        // string, when arrived it shows a fixed text, and in other states it is left unchanged.
        getMapFragment().updateAutoInfo(info.autoinfo)

        //если ждем, обновляем надпись
        if (findOrderStage()?.isStateInstance(AutoArrivingState::class.java) == true) {
            (getMapFragment().findCachedView(R.id.tvTripStateInfo) as TextView).text = findOrderStage()?.label ?: ""
        } else if (findOrderStage()?.isStateInstance(AutoArrivedState::class.java) == true) {
            (getMapFragment().findCachedView(R.id.tvTripStateInfo) as TextView).text = getMapFragment().getString(R.string.app_autoonaddress_desc)
        }

        val autoInfo = info.autoinfo

        // Holds at most this order's car, and only when it has coordinates; otherwise an empty
        // list goes to updateAutoMarkers.
        val autoList = ArrayList<AutoInfo>()

        //обновляем карту
        if (autoInfo.coord != null) {
            val limit = getMapFragment().mapMarkersHelper

            if (limit != null) {
                limit.updateCarMarker(
                    LatLng(autoInfo.coord.lat, autoInfo.coord.lon),
                    autoInfo.idx
                )
            }

            autoList.add(autoInfo)
        } else {
            val limit = getMapFragment().mapMarkersHelper

            if (limit != null) {
                // Without coordinates the car marker is updated with null for the same idx.
                limit.updateCarMarker(null, autoInfo.idx)
            }
        }

        val limit = getMapFragment().mapMarkersHelper

        if (limit != null) {
            limit.updateAutoMarkers(autoList)
        }

        // Runs after all markers are set, so the layout and the fitting see the final markers.
        getMapFragment().updatePeekLayout()

        getMapFragment().fitMapIfNeed()
    }

}
