/*
 * Runs on a worker thread and asks the server to charge a bound card for the checked trip. A
 * success value of 0 posts nothing here. Otherwise it posts one of three failure events and logs a
 * card-payment failure.
 */
package lime.taxi.key.lib.service.order

import lime.taxi.key.lib.service.ClientService
import lime.taxi.key.lib.service.order.state.DismissedEvent
import lime.taxi.key.lib.service.order.state.NoticeEvent
import lime.taxi.key.lib.service.order.state.OpenedEvent
import lime.taxi.key.lib.service.order.state2.CheckTripPaymentState
import lime.taxi.key.lib.service.util.ResponseBox

internal class PayByCardTask(private val checkState: CheckTripPaymentState,
							 private val controller: OrderController, private val cardId: String?, private val cardType: Int) : Runnable {

	override fun run() {
		val result = ClientService.getInstance()
				.payBindCard(checkState.orderInfo.refId, cardId, cardType!!)
		// A null reply posts OpenedEvent. A failure without a message posts DismissedEvent, and a
		// failure with one posts NoticeEvent carrying that text.
		if (result == null || result.success != 0) {
			if (result == null) {
				controller.setPresenterState(ResponseBox(OpenedEvent()))
			} else if (result.errorMessage == null) {
				controller.setPresenterState(ResponseBox(DismissedEvent()))
			} else {
				controller.setPresenterState(ResponseBox(NoticeEvent(result.errorMessage)))
			}
			controller.service.service.analytics.onPaymentCardFail()
		}
	}
}
