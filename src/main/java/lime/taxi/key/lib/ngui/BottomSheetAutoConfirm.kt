/*
 * Fills the auto-confirm bottom sheet of the order-progress map screen with the current order's
 * car details, waiting text and car image, and wires its two buttons. updateDisplayState looks up
 * the order info through the client service's order controller by the screen's current order
 * refId. It falls back to an empty ParamRespOrderInfo when there is no current order or the lookup
 * yields null. Every view is found through requireView(), so it must run only while the screen has
 * a view. The borderless button routes to the screen's confirmCancel, and the other button
 * approves through the order watcher.
 */
package lime.taxi.key.lib.ngui

import android.widget.Button
import android.widget.FrameLayout
import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.formdata.FormDataManager
import lime.taxi.key.lib.ngui.orderprogress.frmOrderProgressOnMap
import lime.taxi.key.lib.ngui.utils.debounce.setOnClickListenerWithDebounce
import lime.taxi.key.lib.ngui.widgets.ButtonWaiting
import lime.taxi.key.lib.ngui.widgets.ButtonWaitingBorderless
import lime.taxi.key.lib.service.ClientService
import lime.taxi.key.lib.utils.ImageViewAuto
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo

class BottomSheetAutoConfirm(val orderProgress: frmOrderProgressOnMap) {
    private val session: ClientService

    init {
        session = ClientService.getInstance()
    }

    fun updateDisplayState() {
        val orderInfo: ParamRespOrderInfo =
            orderProgress.orderProgress?.let {
                session.orderController.getOrderInfo(
                    it.refId
                )
            } ?: ParamRespOrderInfo()

        val autoInfo = orderInfo.autoinfo
        val estimCostInfo = orderInfo.estimCostInfo

        // The form's own waiting text wins over the default one
        val waitingResId = FormDataManager.getFormulations(estimCostInfo?.formId)?.waitingResId ?: R.string.waiting_info

        AutoDisplayUtils.bindAutoInfo(
            autoInfo,
            orderProgress.requireView().findViewById<FrameLayout>(R.id.autoInfoView)
        )

        AutoDisplayUtils.setWaitingText(
            String.format(orderProgress.getString(waitingResId), autoInfo.waiting),
            orderProgress.requireView().findViewById<FrameLayout>(R.id.autoInfoView)
        )

        AutoDisplayUtils.loadCarImage(
            orderProgress.requireView().findViewById<ImageViewAuto>(R.id.carImage),
            orderInfo.refId
        )

        val buttonWaitingBorderless: ButtonWaitingBorderless =
            orderProgress.requireView().findViewById(R.id.confirmButtonBorderless)

        buttonWaitingBorderless.findViewById<Button>(R.id.btnOk).setOnClickListenerWithDebounce {
            // The current order is read at click time, not captured, so the click does nothing if
            // the order is gone by then.
            orderProgress.orderProgress?.let { orderProgress.confirmCancel(it.refId) }
        }

        val buttonWaiting: ButtonWaiting =
            orderProgress.requireView().findViewById(R.id.confirmButtonWaiting)

        buttonWaiting.findViewById<Button>(R.id.btnOk).setOnClickListenerWithDebounce {
            // Uses the refId captured when the display was last updated; if no watcher exists for
            // it, the click is a no-op.
            session.getOrderWatcher(orderInfo.refId)?.approveOrder()
        }
    }
}
