/*
 * Shows the confirmation panel while the order waits in the confirm state. Construction swaps the
 * regular bottom sheet for bottom_sheet_confirm, expands it, locks it against dragging, disables
 * map touch and animates the camera to the pickup. onOrderUpdate keeps refreshing the panel while
 * the state still fits and otherwise calls reloadOrderProgress. clearMarkers undoes the sheet swap
 * and the drag lock.
 */
package lime.taxi.key.lib.ngui.orderprogress

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback
import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.BottomSheetAutoConfirm
import lime.taxi.key.lib.ngui.widgets.ButtonWaitingBorderless
import lime.taxi.key.lib.service.ClientService
import lime.taxi.key.lib.service.order.state2.AutoConfirmState
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo

class OrderProgressAutoConfirm(
    mapFragment: frmOrderProgressOnMap,
    refId: String
) : OrderProgress(mapFragment, refId) {

    private val session: ClientService = ClientService.getInstance()

    private val bottomSheet = BottomSheetAutoConfirm(mapFragment)

    /**
     * Assigned in init, which runs after the property initializers above, so reportProgress and
     * the drag-lock callback find it set.
     */
    private val behavior: BottomSheetBehavior<View>

    //не даём перетаскивать панель: сразу раскрываем обратно
    private val dragLockCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        // Any drag is answered by expanding again, so the panel cannot be pulled down by hand.
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {}
    }

    init {
        behavior = BottomSheetBehavior.from<View>(mapFragment.findCachedView(R.id.bottom_sheet_confirm) as FrameLayout)

        val curOrderInfo = session.getOrderController().getOrderInfo(refId)!!

        reportProgress(curOrderInfo)
    }

    /**
     * Toggles the waiting indicator on the confirm button.
     */
    fun setButtonWaitMode(wait: Boolean) {
        (getMapFragment().findCachedView(R.id.confirmButtonBorderless) as ButtonWaitingBorderless).setWaitMode(wait)
    }

    override fun reportProgress(info: ParamRespOrderInfo) {
        super.reportProgress(info)

        (getMapFragment().findCachedView(R.id.bottom_sheet) as LinearLayout).setVisibility(View.GONE)
        (getMapFragment().findCachedView(R.id.bottom_sheet_confirm) as FrameLayout).setVisibility(View.VISIBLE)

        behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        // Map touch stays disabled while this panel is shown.
        getMapFragment().setMapTouchEnabled(false)

        //перемещаем камеру на отметку подачи
        getMapFragment().mapView.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(mapboxMap: MapboxMap) {
                // Without a first address that has a coord, the camera stays where it is.
                if (info.addressList != null && info.addressList.size > 0) {
                    val ship = info.addressList[0]
                    if (ship.coord != null) {
                        val latLng = LatLng(
                            info.addressList[0].coord.lat,
                            info.addressList[0].coord.lon
                        )

                        // peekHeight is passed as the zoom level, e.g. 13.5.
                        val cameraPosition = CameraUpdateFactory.newLatLngZoom(latLng, peekHeight)

                        // The animation runs over 1000 ms.
                        mapboxMap.animateCamera(cameraPosition, 1000)
                    }
                }
            }
        })

        //не даём перетаскивать панель: сразу раскрываем обратно
        behavior.removeBottomSheetCallback(dragLockCallback)
        // Removing first keeps repeated reportProgress calls from registering the callback twice.
        behavior.addBottomSheetCallback(dragLockCallback)

        onOrderUpdate(info)
    }

    override fun clearMarkers() {
        super.clearMarkers()

        // Without this, the confirm sheet's behavior would keep snapping back to expanded after
        // the switch.
        behavior.removeBottomSheetCallback(dragLockCallback)

        (getMapFragment().findCachedView(R.id.bottom_sheet) as LinearLayout).setVisibility(View.VISIBLE)
        (getMapFragment().findCachedView(R.id.bottom_sheet_confirm) as FrameLayout).setVisibility(View.GONE)
    }

    override fun onOrderUpdate(info: ParamRespOrderInfo) {
        //если id не изменился и заказ ждёт подтверждения
        if (getRefId() == info.refId && (session.getOrderWatcher(getRefId())?.isStateInstance(AutoConfirmState::class.java) != false)) {
            // Stays on this screen when the refId matches and the watcher is in the confirm state
            // or missing, since a null result is not false.
            bottomSheet.updateDisplayState()

            return
        }

        //восстанавливаем по новой
        getMapFragment().reloadOrderProgress(getRefId())
    }

    /**
     * The camera is moved from reportProgress through getMapAsync instead.
     */
    override fun onMapReady(map: MapboxMap) {

    }

    companion object {

        /**
         * Shared by all instances; readable anywhere, but changeable only inside this class.
         */
        var peekHeight = 13.5
            private set

    }

}
