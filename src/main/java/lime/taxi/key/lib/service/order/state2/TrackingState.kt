/*
 * Starts background polling for the trip's track as soon as it is built. A TrackingLoop on the
 * session executor fetches data newer than lastTimestamp. Fresh coordinates are appended to the
 * shared points list, and the callback is told of each change. The loop keeps going only while the
 * loop field still refers to it, so onReset or a new startPolling call ends it after its current
 * sleep.
 */
package lime.taxi.key.lib.service.order.state2

import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.ClientApplication
import lime.taxi.key.lib.service.order.tracking.state.RecreateCallback
import lime.taxi.key.lib.utils.AppLogger
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo
import lime.taxi.taxiclient.webAPIv2.ParamRespTrackData
import lime.taxi.taxiclient.webAPIv2.Point

class TrackingState(callback: RecreateCallback , info: ParamRespOrderInfo)
	:RecreateOrderState(callback , info) {

	private var  started = false
	/**
	 * Volatile so the polling thread sees the null written by onReset and leaves its loop.
	 */
	@Volatile private var loop: TrackingLoop? = null
	private var    lastTimestamp : Long? = null ;
	private var verbose = false;
	private var cancelled = false;


	private val points: MutableList<Point> = ArrayList()

	override fun getPoints(): MutableList<Point> = points

	private val logger : AppLogger = AppLogger.getInstance()

	private   fun startPolling(){
		loop = TrackingLoop( this )

		session.executor.execute(loop);
	}

	private fun applyTrackData(trackData: ParamRespTrackData?) {
		if (trackData!=null &&  trackData.coords!=null &&  trackData.coords.size>0){
			// A batch whose timestamp equals the last applied one is skipped, so a repeated
			// response adds no duplicate points; empty or null batches never move lastTimestamp.
			if (lastTimestamp==null || lastTimestamp!= trackData.lastTimestamp)
			{
				lastTimestamp = trackData.lastTimestamp;
				points.addAll( trackData.coords);
				recreateCallback.notifyChanged();
			}
		}
	}




	fun isActive(): Boolean {

		return started && !cancelled
	}

	fun cancel() {
		cancelled=true
	}

	override fun onReset() {
		loop = null
	}

	override fun getLabel(): String {
			return ClientApplication.getInstance().getResources().getString(R.string.state_progresstrip_descr)
		}

	fun isVerbose(): Boolean {
		return verbose
	}

	fun setStarted(started: Boolean) {
		this.started=started
	}

	fun setVerbose(verbose: Boolean) {
		this.verbose=verbose

	}


	private  inner class TrackingLoop(private val owner : TrackingState)  :Runnable {

		// the loop ends once the state is reset or another loop has replaced it
		private fun isCurrent() :Boolean {
			return (this === loop)
		}

		override fun run() {

			logger.logInfo("start getting track data loop ")

			val refId = orderInfo.refId;

			while (isCurrent()) {
				try {
					// On the first pass lastTimestamp is null; afterwards it is the timestamp of
					// the last batch applied.
					val data = session.getTrackData2(refId, lastTimestamp)
					if (data != null) {
						owner.applyTrackData(data)
					}
				} catch (t: Throwable) {
					// Any failure is only logged, and polling continues with the next cycle.
					logger.reportException("Error while updating track data ",t);
				}


				try {
					// Waits 10 s while the app is in the foreground and 40 s otherwise; an
					// interrupt just ends the wait early.
					Thread.sleep(
							if (ClientApplication.getInstance().isInForeground) 10000L
							else 40000L)
				} catch (e: InterruptedException) {
				}

			}

		}




	}

	companion object {
	}

	/**
	 * This block comes after the property initializers, so points and logger exist before the loop
	 * thread first uses them.
	 */
	init {
		session.analytics.onOrderTripStarted()
		startPolling()
	}


}
