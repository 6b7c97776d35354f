/*
 * Drives one order's client-side lifecycle by holding a current OrderStep, which starts as an
 * OrderTracker, and asking its createResult() which sub-state the order is in. Each user action
 * checks that sub-state, then either runs a blocking server call on a new thread or logs an
 * invalid transition. Progress and outcomes are published through setPresenterState. The inner
 * StateListener receives step callbacks and swaps in new steps through setState, or forwards them
 * to the OrderStateListener service. A cached route to the car is kept per route index.
 */
package lime.taxi.key.lib.service.order

import com.mapbox.geojson.Point
import com.mapbox.geojson.utils.PolylineUtils
import com.mapbox.mapboxsdk.geometry.LatLng

import java.math.BigDecimal

import lime.taxi.key.lib.ngui.utils.toLatLng
import lime.taxi.key.lib.service.ClientService
import lime.taxi.key.lib.service.appstates.OrderStateListener
import lime.taxi.key.lib.service.order.state.CancelledEvent
import lime.taxi.key.lib.service.order.state.EmptyEvent
import lime.taxi.key.lib.service.order.state.ErrorMessageEvent
import lime.taxi.key.lib.service.order.state.FailureEvent
import lime.taxi.key.lib.service.order.state.IdleEvent
import lime.taxi.key.lib.service.order.state.LoadingEvent
import lime.taxi.key.lib.service.order.state.SuccessEvent
import lime.taxi.key.lib.service.order.state.TimeoutEvent
import lime.taxi.key.lib.service.order.tracking.OrderDetails
import lime.taxi.key.lib.service.order.tracking.OrderHolder
import lime.taxi.key.lib.service.order.tracking.state.OrderTracker
import lime.taxi.key.lib.service.order.state2.AutoArrivedState
import lime.taxi.key.lib.service.order.state2.AutoConfirmState
import lime.taxi.key.lib.service.order.state2.CheckTripPaymentState
import lime.taxi.key.lib.service.order.state2.RecreateOrderState
import lime.taxi.key.lib.service.order.state2.SearchingState
import lime.taxi.key.lib.service.order.state2.TrackingState
import lime.taxi.key.lib.service.order.update.CallbackHolder
import lime.taxi.key.lib.service.order.update.ChangeOrderState
import lime.taxi.key.lib.service.order.update.NotificationUpdate
import lime.taxi.key.lib.service.order.update.TripBonusUpdate
import lime.taxi.key.lib.service.order.update.TripCostUpdate
import lime.taxi.key.lib.service.util.ConnectedState
import lime.taxi.key.lib.service.util.ConnectingState
import lime.taxi.key.lib.service.util.StateHolder as ProgressBox
import lime.taxi.key.lib.service.util.ResponseBox
import lime.taxi.key.lib.service.util.RunningState
import lime.taxi.key.lib.service.util.UtilityBase
import lime.taxi.key.lib.service.util.WaitingState
import lime.taxi.key.lib.utils.AppLogger
import lime.taxi.taxiclient.webAPIv2.ParamReqOrderChange
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo

/**
 * Presenter state and orderId come from the StateHolder superclass. Order details are read from
 * whatever the current step's result exposes.
 */
class OrderController(internal val service: OrderStateListener, orderId: String, info: ParamRespOrderInfo) : StateHolder(orderId), OrderDetails {
	/**
	 * Nullable only for the typing; init assigns the tracker before any method can run.
	 */
	private var state: OrderStep? = null
	internal val logger = AppLogger.getInstance()
	/**
	 * This single listener is handed to every step, so step callbacks come back into this
	 * controller.
	 */
	private val listener = StateListener()

	/**
	 * It is written from a routing worker thread and read by trackToAuto.
	 */
	private var cachedTrack: CachedTrack? = null

	/**
	 * If the step's result is not an OrderDetails, this yields an empty list, just as getLabel
	 * yields an empty string.
	 */
	override fun getPoints(): List<lime.taxi.taxiclient.webAPIv2.Point> = (state?.createResult() as? OrderDetails)?.points ?: emptyList()

	override fun getLabel(): String = (state?.createResult() as? OrderDetails)?.label ?: ""

	init {
		state = OrderTracker(listener, info)
	}

	/**
	 * This is true only while the result is an AutoArrivedState whose isActive is set. Any other
	 * result gives false.
	 */
	internal val isSearchingAuto: Boolean
		get() {
			val result = state?.createResult()
			if (result is AutoArrivedState) {
				return result.isActive
			}
			return false
		}

	/**
	 * This reports whether a SearchingState result has an alternative; any other result gives
	 * false.
	 */
	internal val isPaymentPending: Boolean
		get() {
			val result = state?.createResult() as? SearchingState
			return result?.hasAlternative() ?: false
		}

	internal val isOrderAccepted: Boolean
		get() {
			val result = state?.createResult() as? TrackingState
			return result?.isActive() ?: false
		}

	internal val isDriverAssigned: Boolean
		get() {
			val result = state?.createResult() as? TrackingState
			return result?.isVerbose() ?: false
		}

	private fun releaseService() = service.onCompleted()

	private fun <T> isInstanceOf(value: Any?, type: Class<T>): Boolean {
		return type.isInstance(value)
	}

	// Disposes the current step; replacing an existing step also notifies the service and resets the presenter.
	private fun setState(newState: OrderStep) {
		// init assigns state directly, without this method, so every call seen here replaces an
		// existing step.
		val isStarted = state != null
		state?.dispose()
		state = newState
		if (isStarted) {
			releaseService()
			setPresenterState(ResponseBox(null))
		}
	}

	fun confirmAutoOrder() {
		val result = state?.createResult()
		val auto = result as? AutoConfirmState
		if (auto != null) {
			(state as? OrderTracker)?.enterArrivingState(auto.orderInfo)
			service.service.analytics.onOrderCarConfirm()
		} else {
			logInvalidTransition("confirmAuto not handled by state", state?.createResult())
		}
	}

	internal fun onPaymentCompleted() {
		val result = state?.createResult()
		(result as? SearchingState)?.cancelAlternative()
	}

	internal fun approveOrder() {
		if (state?.createResult() is AutoConfirmState) {
			// Progress is shown before the thread starts. The worker then posts LoadingEvent when
			// approval succeeds and IdleEvent when it fails.
			setPresenterState(ProgressBox(ConnectingState()))
			Thread(object : Runnable {
				override fun run() {
					val success = ClientService.getInstance().approveOrderAndNotify(orderId)
					if (success) {
						setPresenterState(ResponseBox(LoadingEvent()))
					} else {
						setPresenterState(ResponseBox(IdleEvent()))
					}
				}
			}).start()
		} else {
			logInvalidTransition("approveOrder not handled by state", state?.createResult())
		}
	}

	fun arrive() {
		(state?.createResult() as? RecreateOrderState)
				?.releaseOrder()
	}

	fun changeOrder(orderChange: ParamReqOrderChange, utility: UtilityBase) {
		val result = state?.createResult()
		if (result is RecreateOrderState) {
			setPresenterState(ProgressBox(utility))
			Thread(object : Runnable {
				override fun run() {
					val answer = ClientService.getInstance().changeOrder(orderChange)
					// A null answer posts CancelledEvent and a rejected one posts its message. On
					// success the order info is reloaded, and TimeoutEvent is posted whether or
					// not that reload worked.
					if (answer != null) {
						if (answer.isSuccess) {
							try {
								val result = service.service.getCurrentOrderInfo2(orderChange.refid)
								if (result != null) updateOrderInfo(result)
							} catch (e: Exception) {
								logger.reportException("Error while updating order info ", e)
							}
							setPresenterState(ResponseBox(TimeoutEvent()))
						} else {
							setPresenterState(ResponseBox(ErrorMessageEvent(answer.msg)))
						}
					} else {
						setPresenterState(ResponseBox(CancelledEvent()))
					}
				}
			}).start()
		} else {
			logInvalidTransition("changeOrder not handled by state", state?.createResult())
		}
	}


	internal fun cancelByUser() {
		val result = state?.createResult()
		if (result is RecreateOrderState) {
			setPresenterState(ProgressBox(ConnectedState()))
			Thread(object : Runnable {
				override fun run() {
					val success = service.service.cancelOrder(orderId)
					if (success) {
						// The service is told the order was saved with flag true before
						// SuccessEvent is posted.
						service.onSaved(orderId, true)
						setPresenterState(ResponseBox(SuccessEvent()))
					} else {
						setPresenterState(ResponseBox(FailureEvent()))
					}
				}
			}).start()
		} else {
			logInvalidTransition("orderCanceledByUser not handled by state", state?.createResult())
		}
	}


	internal fun payByCard(cardId: String, cardType: Int) {
		val result = state?.createResult()
		if (result is CheckTripPaymentState) {
			setPresenterState(ProgressBox(WaitingState()))
			// PayByCardTask posts presenter events only on failure.
			Thread(PayByCardTask(result, this, cardId, cardType)).start()
		} else {
			logInvalidTransition("payByCard not handled by state", state?.createResult())
		}
	}

	fun onCardPaymentSuccess() {
		val result = state?.createResult()
		if (result is CheckTripPaymentState) {
			// It moves the flow on by swapping in a TripBonusUpdate step for the same order info.
			listener.finishRecreate(result.orderInfo)
		} else {
			logInvalidTransition("payByCardOnServerSuccess not handled by state", state?.createResult())
		}
	}

	/**
	 * This returns null when there is no step, and otherwise the result of dispose().
	 */
	internal fun disposeState(): Unit? = state?.dispose()

	/**
	 * The route is fetched only for a non-null routeIdx that differs from the cached one. Every
	 * path ends by posting EmptyEvent, after the fetch when one runs.
	 */
	internal fun updateRoute(routeIdx: Int?, points: List<lime.taxi.taxiclient.webAPIv2.Point>) {
		if (cachedTrack?.idx != routeIdx && routeIdx != null) {
			Thread(object : Runnable {
				override fun run() {
					val result = ClientService.getInstance().getMapRouting(points)
					val segments = result?.segments
					if (segments != null && segments.isNotEmpty()) {
						// PolylineUtils decodes with precision 5. A null geometry falls back to an
						// empty string.
						val routePoints = toLatLngs(PolylineUtils.decode(segments[0].geometry
								?: "", 5))
						// The two request endpoints frame the decoded path, and the list is then
						// reversed. Example: decoded [A, B] with points [S, E] becomes [S, A, B,
						// E], stored as [E, B, A, S]. At least two points are needed.
						routePoints.add(0, points[0].toLatLng())
						routePoints.add(points[1].toLatLng())
						cachedTrack = CachedTrack(routeIdx, routePoints.reversed())
					}
					setPresenterState(ResponseBox(EmptyEvent()))
				}
			}).start()
		} else {
			setPresenterState(ResponseBox(EmptyEvent()))
		}
	}

	val orderInfo: ParamRespOrderInfo
		get() {
			val state = this.state?.createResult()
			// Steps whose result is not an OrderHolder get a fresh, empty ParamRespOrderInfo
			// rather than null.
			return if (state is OrderHolder) {
				state.orderInfo
			} else ParamRespOrderInfo()
		}

	internal fun payByCash() {
		val result = state?.createResult()
		if (result is CheckTripPaymentState) {
			// The server call is not awaited. startRecreate switches the step immediately, whatever
			// the call returns.
			Thread(object : Runnable {
				override fun run() {
					service.service.payBindCash(orderId)
				}
			}).start()
			listener.startRecreate(result.orderInfo)
		} else {
			logInvalidTransition("payByCash not handled by state", state?.createResult())
		}
	}

	fun updateOrderInfo(newState: ParamRespOrderInfo) {
		(state as? OrderTracker)?.onOrderUpdated(newState)
	}

	internal fun onOrderStarted() {
		(state?.createResult() as? TrackingState)?.cancel()
	}

	internal fun setWaitingSeconds(seconds: Long) {
		(state as? OrderTracker)?.scheduleUpdate(seconds)
	}

	internal fun changeToAlternate(option: BigDecimal) {
		val result = state?.createResult()
		if (result is SearchingState) {
			// Progress is shown first. AlternateOptionTask then posts the outcome from its own
			// thread.
			setPresenterState(ProgressBox(RunningState()))
			Thread(AlternateOptionTask(result, this, option)).start()
		} else {
			logInvalidTransition("changeOrderOptionToAlternate not handled by state", state?.createResult())
		}
	}

	internal fun onAutoSearchDone() {
		(state?.createResult() as? AutoArrivedState)?.disable()
	}

	internal val trackToAuto: List<LatLng>
		get() {
			// The cache is used only when its index matches the current car's idx. Example: cached
			// idx 3 with autoinfo idx 4 gives an empty list. Without both a cache and autoinfo,
			// the list is empty too.
			if (cachedTrack?.idx == orderInfo.autoinfo?.idx) {
				return cachedTrack?.track ?: emptyList()
			}
			return emptyList()
		}

	val isOrderActive: Boolean
		get() = when (((state?.createResult() as? OrderHolder)?.orderInfo?.state ?: 0)) {
			2,
			4,
			7,
			61 -> true
			else -> false
		}

	fun <T> isStateInstance(type: Class<T>): Boolean {
		val result = state?.createResult()
		// With no step result this is false. Otherwise type.isInstance decides.
		return if (result != null) isInstanceOf(result, type) else false
	}

	/**
	 * This copies the geojson points into map LatLngs in the same order, and the list stays
	 * mutable so updateRoute can add the endpoints.
	 */
	private fun toLatLngs(points: List<Point>): MutableList<LatLng> {
		val latLngs = mutableListOf<LatLng>()
		for (point in points) {
			latLngs.add(LatLng(point.latitude(), point.longitude()))
		}
		return latLngs
	}

	private data class CachedTrack(val idx: Int,
								   val track: List<LatLng>) {
		override fun toString(): String = "CashedTrackToAuto(idx=$idx, track=$track)"
	}

	private fun logInvalidTransition(message: String, currentState: Any?) {
		logger.logWarningText("Invalid Transition in state $currentState message: $message")
	}

	private inner class StateListener : OrderListener {
		override fun onOrderUpdated(orderInfo: ParamRespOrderInfo) {
			// This overwrites the state field on the caller's own object before it is wrapped in a
			// ChangeOrderState step.
			orderInfo.state = 0
			setState(CallbackHolder(ChangeOrderState(listener, orderInfo)))
		}

		override fun startRecreate(orderInfo: ParamRespOrderInfo) {
			// setState disposes the old step, notifies the service and clears the presenter, and
			// every transition in this listener goes through it.
			setState(CallbackHolder(TripCostUpdate(this, orderInfo)))
		}

		override fun setOrderInfo(orderInfo: ParamRespOrderInfo) {
			service.onOrderInfo(orderInfo)
		}

		override fun onOrderCreated(orderInfo: ParamRespOrderInfo) {
			setState(CallbackHolder(NotificationUpdate(listener, orderInfo)))
		}

		override fun finishRecreate(orderInfo: ParamRespOrderInfo) {
			setState(CallbackHolder(TripBonusUpdate(listener, orderInfo)))
		}

		override fun notifyChanged() {
			service.onCompleted()
		}

		override fun setRefId(message: String) {
			service.onMessage(message)
		}

		override fun setRecreating(flag: Boolean) {
			// The recreating flag is passed on to the service as the saved flag for this order.
			service.onSaved(orderId, flag)
		}

		override fun reportUnknownState() {
			logInvalidTransition("unknown order state", state?.createResult())
		}

	}
}
