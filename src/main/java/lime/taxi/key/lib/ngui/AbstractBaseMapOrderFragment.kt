/*
 * Adds order handling on top of the map base: it picks up the ring image and align button from the
 * map holder, forwards an EmptyMarker event to the subclass's onOrderChanged, and asks for
 * confirmation before cancelling an order.
 */
package lime.taxi.key.lib.ngui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.utils.AlertUtils
import lime.taxi.key.lib.ngui.utils.DialogBtnData
import lime.taxi.key.lib.service.appstates.ApplicationManager

abstract class AbstractBaseMapOrderFragment : AbstractBaseMapFragment() {

    lateinit var ringImage: ImageView
    lateinit var alignMapButton: FloatingActionButton


    protected abstract fun onOrderChanged()

    open fun onEventMainThread(marker: ApplicationManager.EmptyMarker) {
        onOrderChanged()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Must run first, because mapHolder is assigned in the parent's onViewCreated.
        super.onViewCreated(view, savedInstanceState)
        ringImage = mapHolder.getRingImage()
        alignMapButton = mapHolder.getAlignMapButton()
    }


    /**
     * Запросить у юзера подтверждение на операцию удаления/отмены
     */
    open fun confirmCancel(refId: String) {
        AlertUtils.createDialog(
                getString(R.string.cancel_confirm_title), null,
                DialogBtnData(getString(R.string.cancel_confirm_yes)) {
                    // Only the yes button cancels and records the analytics event; no does
                    // nothing.
                    cancelOrder(refId)
                    session.analytics.onOrderCancelWhileProgress()
                },
                DialogBtnData(getString(R.string.cancel_confirm_no)) {})
                .show(childFragmentManager, null)
    }

    /**
     * Отменить заказ теми способами,  что назначит наследник
     */
    protected open fun cancelOrder(orderRefId: String) {
        val watcher = session.getOrderWatcher(orderRefId)
        // Without a watcher for that refId nothing is cancelled.
        watcher?.cancelByUser()
    }

}
