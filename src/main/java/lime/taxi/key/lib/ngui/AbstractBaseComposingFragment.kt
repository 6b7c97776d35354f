/*
 * Ties composing-order screens to the session's OrderFlow: each fragment registers itself once its
 * view exists, and Back asks the flow where to go next. A non-null result from navigateTo picks
 * the redirect screen. A null result either closes the activity from the map screen or falls back
 * to the parent's handling.
 */
package lime.taxi.key.lib.ngui

import android.os.Bundle
import android.view.View
import lime.taxi.key.id14.R
import lime.taxi.key.lib.service.order.AutoInfoState
import lime.taxi.key.lib.service.order.DoneEvent
import lime.taxi.key.lib.service.order.ErrorEvent
import lime.taxi.key.lib.service.order.IdleEvent
import lime.taxi.key.lib.service.order.OrderFlow

abstract class AbstractBaseComposingFragment : AbstractBaseFragment() {


    /**
     * Read when the fragment object is constructed, so session must already be available at that
     * point.
     */
    private val navigator: OrderFlow = session.orderSession

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navigator.showFragment(this)
    }

    /**
     * В этом методе выполняется нувигация по текущей цепочке заказа

     * @see OrderFlow.navigateTo
     */
    override fun allowsBackNavigation(): Boolean {
        // Throws if the hosting activity is not a frmRedirect.
        val redirect = activity as frmRedirect
        val refId = navigator.composingOrder.refid
        val navigateState = navigator.navigateTo(this)
        if (navigateState != null) {
            if (navigateState is ErrorEvent) {
                redirect.showFromMap(refId)
            } else if (navigateState is DoneEvent) {
                redirect.showMainWithMap(refId)
            } else if (navigateState is IdleEvent) {
                redirect.showSearchingForAuto(refId)
            } else if (navigateState is AutoInfoState) {
                redirect.showSearchingConfirm(refId, navigateState.autoInfo)
            }
            // Back counts as handled for any non-null state, including one matched by none of the
            // branches above.
            return true
        } else {
            val act = activity
            if (act != null) {
                val fragment = act.supportFragmentManager.findFragmentById(R.id.fragment_content)
                if (fragment is frmFromMap) {
                    session.orderController.restartLoading()
                    act.finish()
                    return true
                }
            }
        }
        return super.allowsBackNavigation()
    }

}
