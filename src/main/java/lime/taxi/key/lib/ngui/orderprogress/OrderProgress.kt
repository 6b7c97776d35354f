/*
 * Base for the per-state order screens drawn on frmOrderProgressOnMap, each tied to one order
 * refId; subclasses supply map-ready and order-update handling.
 */
package lime.taxi.key.lib.ngui.orderprogress

import com.mapbox.mapboxsdk.maps.MapboxMap
import lime.taxi.key.lib.service.ClientService
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo

abstract class OrderProgress(
    @JvmField protected val mapFragment: frmOrderProgressOnMap,
    @JvmField val refId: String
) {

    open fun reportProgress(info: ParamRespOrderInfo) {
        // Logs a screen view under the concrete subclass's simple name, so each state is reported
        // separately.
        ClientService.getInstance().getAnalytics().onScreenView(javaClass.simpleName)
    }

    open fun clearMarkers() {
        mapFragment.mapMarkersHelper?.init()
    }

    abstract fun onMapReady(map: MapboxMap)

    abstract fun onOrderUpdate(info: ParamRespOrderInfo)

    fun getRefId(): String {
        return refId
    }

    protected fun getMapFragment(): frmOrderProgressOnMap {
        return mapFragment
    }

}
