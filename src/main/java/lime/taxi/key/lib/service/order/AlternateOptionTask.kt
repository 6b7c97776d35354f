/*
 * Runs on a worker thread to switch a searching order to another option, then reports the outcome
 * to the controller's presenter. A null reply posts a generic app error text and a failed reply
 * posts the server's message; both also log an analytics error. On success it reloads the order
 * info, pushes it into the controller and posts a message naming the new option.
 */
package lime.taxi.key.lib.service.order

import java.math.BigDecimal

import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.ClientApplication
import lime.taxi.key.lib.service.order.state.NetworkErrorEvent
import lime.taxi.key.lib.service.order.state.ServerErrorEvent
import lime.taxi.key.lib.service.order.state2.SearchingState
import lime.taxi.key.lib.service.util.ResponseBox

internal class AlternateOptionTask(private val searchingState: SearchingState,
								   private val controller: OrderController, private val option: BigDecimal?) : Runnable {
	override fun run() {
		// This is a blocking server call keyed by the order's refId. A null result means no usable
		// answer, which is handled apart from a reply whose isSuccess is false.
		val result = controller.service.service.changeOrderOption(searchingState.orderInfo.refId, option)
		if (result == null) {
			val businessLogic = ClientApplication.getInstance().getString(R.string.app_error_common)
			controller.setPresenterState(ResponseBox(ServerErrorEvent(businessLogic)))
			controller.service.service.analytics.onAlterOptActivateError(businessLogic)
		} else if (!result.isSuccess) {
			controller.setPresenterState(ResponseBox(ServerErrorEvent(result.msg)))
			controller.service.service.analytics.onAlterOptActivateError(result.msg)
		} else {
			controller.service.service.analytics.onAlterOptActivate()
			// A failed reload is logged and becomes null. The option change is still counted as
			// activated, but only an empty ResponseBox is posted.
			var orderInfo = try {
				controller.service.service.getCurrentOrderInfo2(searchingState.orderInfo.refId)
			} catch (e: Exception) {
				controller.logger.reportException("Error while updating order info ", e)
				null
			}
			if (orderInfo != null) {
				controller.updateOrderInfo(orderInfo)
				val string = ClientApplication.getInstance().getString(R.string.frmsearchingforauto_change_order_success)
				// The success text is a format string filled with the option name from the
				// reloaded cost info.
				controller.setPresenterState(ResponseBox(NetworkErrorEvent(String.format(string!!,
						orderInfo.estimCostInfo.optionname))))
			} else {
				controller.setPresenterState(ResponseBox(null))
			}
		}
	}

}
