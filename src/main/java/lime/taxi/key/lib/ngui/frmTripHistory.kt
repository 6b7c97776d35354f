/*
 * Shows the user's past trips as a scrolling list, each row holding a small route map plus date,
 * cost, status and addresses. In feedback mode an extra header row sits at position 0, and tapping
 * a trip opens the feedback screen instead of the trip record. The history loads on a coroutine
 * bound to a Job that is created in onViewCreated and cancelled in onDestroyView. Each map row
 * fetches its own track on a background thread and hands it to a main-thread Handler, which draws
 * only if the row still shows that order. The adapter records every MapView it creates and drives
 * their lifecycle from attach, detach, low-memory and destroy callbacks.
 */
package lime.taxi.key.lib.ngui

import android.annotation.SuppressLint
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import lime.taxi.key.id14.R
import lime.taxi.key.lib.service.ClientService
import lime.taxi.key.lib.ngui.utils.AlertUtils
import lime.taxi.key.lib.ngui.utils.MapWithMarkersHelper
import lime.taxi.key.lib.ngui.utils.debounce.setOnClickListenerWithDebounce
import lime.taxi.key.lib.ngui.utils.pointToGeoJsonPoint
import lime.taxi.key.lib.utils.MapCameraUtils
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo
import lime.taxi.taxiclient.webAPIv2.Point

class frmTripHistory : AbstractBaseFragment() {
	
	companion object {
		/**
		 * Stores the mode under param_mode_feedback, the key that onCreateView reads back with a
		 * default of false.
		 */
		fun newInstance(feedbackMode: Boolean): frmTripHistory {
			val args = Bundle()
			args.putBoolean("param_mode_feedback", feedbackMode)
			val frm = frmTripHistory()
			frm.setArguments(args)
			return frm
		}
	}
	
	/**
	 * Created in onViewCreated and cancelled in onDestroyView, so work launched through scope ends
	 * with the view; reading it before onViewCreated throws, as with any unset lateinit.
	 */
	private lateinit var job: Job
	
	// a new scope on every access, bound to the current job
	private val scope: CoroutineScope
		get() = CoroutineScope(Dispatchers.Main + job)
	
	private var feedbackMode = false
	
	private lateinit var progressBar: ProgressBar
	
	/**
	 * Held as a field, so it outlives a destroyed view and is attached again to the new
	 * RecyclerView in onViewCreated.
	 */
	private val adapter = TripListAdapter()
	
	private fun setProgressVisible(visible: Boolean) {
		progressBar.visibility = if (visible) VISIBLE else GONE
	}
	
	private fun openTripRecordScreen(orderInfo: ParamRespOrderInfo) {
		replaceFragment(frmTripHistoryRec.newInstance(orderInfo))
	}
	
	private fun openFeedbackScreen(orderInfo: ParamRespOrderInfo) {
		replaceFragment(frmFeedback.newInstance(orderInfo))
	}
	
	private fun loadOrdersHistory() {
		// The getter builds a new scope on every access. Capture it once so the launch uses one
		// scope bound to job, which onDestroyView() cancels.
		val scope = this.scope
		// The finally block hides the spinner on success, failure and cancellation alike; a null
		// response from getOrderHistory2 becomes a null list, which updateList shows as the empty
		// state.
		scope.launch {
			try {
				setProgressVisible(true)
				val list = withContext(Dispatchers.IO) {
					session.getOrderHistory2()?.orderInfoList
				}
				updateList(list)
			}
			finally {
				setProgressVisible(false)
			}
		}
	}
	
	/**
	 * onViewCreated calls this after onCreateView has set feedbackMode, so the title matches the
	 * mode.
	 */
	fun getTitle() : String {
		return if (feedbackMode) getString(R.string.menu_feedback) else getString(R.string.frmtriphistory_title)
	}
	
	
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		val ret = inflater.inflate(R.layout.frmtriphistory, container, false)
		// This throws if getArguments() returns null.
		feedbackMode = arguments!!.getBoolean("param_mode_feedback", false)
		return ret
	}
	
	override fun onDestroy() {
		super.onDestroy()
		// Once onDestroyView has run, mapHolders is already empty and this call does nothing.
		adapter.destroyMaps()
	}
	

	
	override fun onDestroyView() {
		super.onDestroyView()
		// Cancelling first stops a pending history load or menu action before the views they touch
		// go away; the maps are then paused, stopped and destroyed, and the holder list is
		// emptied.
		job.cancel()
		adapter.destroyMaps()
	}
	
	override fun onLowMemory() {
		super.onLowMemory()
		// Forwards the low-memory signal to every recorded MapView without destroying any of them.
		adapter.releaseMaps()
	}
	
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// A fresh Job for each created view, because the previous one is cancelled in onDestroyView().
		job = Job()
		progressBar = view.findViewById(R.id.progressBar)
		
		view.findViewById<RecyclerView>(R.id.listTrip).adapter = adapter
		
		view.findViewById<RecyclerView>(R.id.listTrip).layoutManager = LinearLayoutManager(view.context)
		view.findViewById<TextView>(R.id.tvTitle).text = getTitle()
		
		view.findViewById<LinearLayout>(R.id.llBack).setOnClickListenerWithDebounce {
			popBackStack()
		}
		
		loadOrdersHistory()
		
	}
	
	
	
	/**
	 * Carries one order and its track to the main-thread handler; the track is null when every
	 * load attempt failed.
	 */
	private inner class OrderInfoWithTrack(
		private val info: ParamRespOrderInfo,
		private val track: List<Point>?
	) {
		fun getInfo(): ParamRespOrderInfo {
			return info
		}
		fun getTrack(): List<Point>? {
			return track
		}
	}
	
	
	
	inner class TripListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
		private val mapHolders: MutableList<MapHolder> = ArrayList<MapHolder>()
		private val mapType = 0
		private val headerType = 1
		
		private var tripList : ArrayList<ParamRespOrderInfo> = ArrayList()
		
		/**
		 * Only position 0 in feedback mode is the header: with feedbackMode and 3 trips, position
		 * 0 is text and positions 1 to 3 are map rows.
		 */
		override fun getItemViewType(position: Int): Int {
			return if (position == 0 && feedbackMode) headerType else mapType
		}

		
		fun releaseMaps() {
			mapHolders.forEach {
				it.itemView.findViewById<MapView>(R.id.mapView).onLowMemory()
			}
		}
		
		/**
		 * Runs pause, stop and destroy on each MapView, then forgets the holders, so a second call
		 * is a no-op.
		 */
		fun destroyMaps() {
			mapHolders.forEach {
				val mw = it.itemView.findViewById<MapView>(R.id.mapView)
				mw.onPause()
				mw.onStop()
				mw.onDestroy()
			}
			mapHolders.clear()
		}
		
		/**
		 * The work runs only once both the map and its style are ready. Clearing first keeps a
		 * recycled MapView from showing the previous order's route and markers. A non-empty track
		 * draws the route polyline; the markers come next, and the camera then fits them.
		 */
		private fun updateMap(mapView: MapView, helper: MapWithMarkersHelper, oi: OrderInfoWithTrack, style: String) {
			mapView.getMapAsync(OnMapReadyCallback { mapboxMap ->
				
				mapboxMap.setStyle(style) {
					mapboxMap.clear()
					
					val orderInfo = oi.getInfo()
					val track = oi.getTrack()
					
					if (track != null) {
						if (track.size > 0) {
							val latPoints: MutableList<com.mapbox.mapboxsdk.geometry.LatLng> = java.util.ArrayList<com.mapbox.mapboxsdk.geometry.LatLng>()
							for (i in track.indices) {
								val point: Point = track.get(i)
								latPoints.add(com.mapbox.mapboxsdk.geometry.LatLng(point.getLat(), point.getLon()))
							}
							
							// The connecting line from the track's first point needs a first
							// address that has a coordinate; without one, only the polyline is
							// drawn.
							if (orderInfo.getAddressList().size > 0 && orderInfo.getAddressList().first().getCoord() != null) {
								val dstCoord: Point = orderInfo.getAddressList().first().getCoord()
								helper.showLineBetween(pointToGeoJsonPoint(track.first()), pointToGeoJsonPoint(dstCoord))
							}
							
							helper.drawRoutePolyline(latPoints)
						}
					}
					
					// markers: first address, and the track end (or last address) as destination
					val points = ArrayList<com.mapbox.geojson.Point>()
					orderInfo.getAddressList().forEach {
						val point = it.getCoord()
						if (point != null) {
							// With a single address, first and last are the same item and this
							// branch wins, giving one marker; addresses between first and last get
							// no marker.
							if (it == orderInfo.getAddressList().first()) {
								points.add(pointToGeoJsonPoint(point))
							} else if (it == orderInfo.getAddressList().last()) {
								// The destination marker sits at the track's end point when a
								// track exists, otherwise at the last address.
								if (track != null && track.size > 0) {
									points.add(pointToGeoJsonPoint(track.last()))
								} else {
									points.add(pointToGeoJsonPoint(point))
								}
							}
						}
					}
					helper.addAddressMarkers(points)
					helper.fitAllMarkers()
					
					MapCameraUtils.setupCameraPadding(
						mapboxMap.uiSettings,
						true,
						8
					)
				
				}
			})
		}
		
		/**
		 * Maps start and resume only while their row is on screen and pause and stop when it
		 * leaves.
		 */
		override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
			super.onViewAttachedToWindow(holder)
			if (holder is MapHolder) {
				val mw = holder.itemView.findViewById<MapView>(R.id.mapView)
				mw.onStart()
				mw.onResume()
			}
		}
			
		override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
			super.onViewDetachedFromWindow(holder)
			if (holder is MapHolder) {
				val mw = holder.itemView.findViewById<MapView>(R.id.mapView)
				mw.onPause()
				mw.onStop()
			}
		}
		
		
		
		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
			if (viewType == mapType) {
				val v = LayoutInflater.from(parent.context).inflate(R.layout.trip_history_item_map, parent, false)
				val holder = MapHolder(v)
				// Every map holder is recorded so destroyMaps and releaseMaps reach all MapViews
				// created so far.
				mapHolders.add(holder)
				return holder
			} else {
				val v = LayoutInflater.from(parent.context).inflate(R.layout.trip_history_item_text, parent, false)
				val holder = TextHolder(v)
				return holder
			}
		}
		
		override fun getItemCount(): Int {
			// One extra item for the header in feedback mode: 5 trips give 6 items.
			return tripList.size + if (feedbackMode) 1 else 0
		}
		
		/**
		 * Replaces the whole list and rebinds every row; updateList passes in a fresh copy.
		 */
		fun setTrips(trips: ArrayList<ParamRespOrderInfo>) {
			tripList = trips
			notifyDataSetChanged()
		}
		
		
		override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
			if (holder is MapHolder) {
				// Shifts past the header: in feedback mode position 1 binds tripList[0]. Text rows
				// bind nothing.
				val i = position - if (feedbackMode) 1 else 0
				val info = tripList[i]
				// Because info is tripList[i], the refId comparison holds whenever the order has
				// feedback, so the flag follows isHasFeedback().
				val isFeedback = if (info.isHasFeedback()) tripList[i].getRefId() == info.getRefId() else false
				val mapStyleUrl = context!!.resources.getString(R.string.mapbox_lime_styleUrl)
				holder.bind(info, mapStyleUrl, isFeedback)
			}
			
		}
		
		inner class TextHolder(private val itemLayout: View) : RecyclerView.ViewHolder(itemLayout) {
		
		}
		
		inner class MapHolder(private val mapItemView: View) : RecyclerView.ViewHolder(mapItemView) {
			lateinit var mapHlp : MapWithMarkersHelper
			/**
			 * Track loading makes at most maxRetries + 1 attempts: retryCount rises on each
			 * exception, and once it passes 3 the row is drawn with no track. bind resets it to 0.
			 */
			val maxRetries = 3
			
			var retryCount = 0
			/**
			 * The order this holder shows now; the handler compares by identity to drop tracks
			 * that arrive after the holder was rebound.
			 */
			var boundInfo: ParamRespOrderInfo? = null
			lateinit var style : String
			
			init {
				// onCreate(null) runs once per holder, as soon as its view is inflated; start and
				// resume come later from onViewAttachedToWindow.
				mapItemView.findViewById<MapView>(R.id.mapView).onCreate(null)
				
				// The map is a quarter of the screen height: a 1920 px tall screen gives 480 px.
				val height = resources.displayMetrics.heightPixels/4
				mapItemView.findViewById<MapView>(R.id.mapView).layoutParams = FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					height
				)
			}
			
			// draws the loaded track on the main thread
			private val handler: Handler = object : Handler(Looper.getMainLooper()) {
				override fun handleMessage(msg: Message) {
					val oi = msg.obj as OrderInfoWithTrack
					if (oi.getInfo() !== boundInfo) return
					val mapV = itemView.findViewById<MapView>(R.id.mapView)
					updateMap(mapV, mapHlp, oi, style)
				}
			}
			
			/**
			 * Each attempt runs on a new plain thread, and a retry starts another thread from
			 * inside the failed one. A null response sends nothing, so that map stays unset.
			 */
			private fun fetchTrack(orderInfo: ParamRespOrderInfo) {
				val r = Runnable {
					try {
						val data = ClientService.getInstance().getTrackData2(orderInfo.getRefId(), null)
						if (data != null)
						sendTrack(OrderInfoWithTrack(orderInfo, data.getCoords()))
					} catch (ex: Exception) {
						retryCount++
						if (retryCount <= maxRetries) {
							fetchTrack(orderInfo)
						} else {
							sendTrack(OrderInfoWithTrack(orderInfo, null))
						}
					}
				}
				Thread(r).start()
			}
			
			/**
			 * Posting to the main looper keeps updateMap and all view access on the UI thread.
			 */
			private fun sendTrack(oi: OrderInfoWithTrack) {
				val msg = Message()
				msg.obj = oi
				handler.sendMessage(msg)
			}
			
			@SuppressLint("RestrictedApi")
			fun bind(info:ParamRespOrderInfo, styleUrl: String, dismiss: Boolean) {
				
				// A new helper on every bind, tied to this holder's MapView.
				mapHlp = MapWithMarkersHelper(itemView.findViewById(R.id.mapView))
				
				// The options menu for copying the order or deleting it from history is offered
				// only for completed orders.
				if (info.isCompleted()) {
					itemView.findViewById<LinearLayout>(R.id.llOption).visibility = VISIBLE
					itemView.findViewById<LinearLayout>(R.id.llOption).setOnClickListenerWithDebounce {
						
						val menu = MenuBuilder(activity)
						
						menu.add(getString(R.string.menu_copy_order)).setOnMenuItemClickListener { item ->
							scope.launch {
								try {
									setProgressVisible(true)
									val res = withContext(Dispatchers.IO) {
										session.orderController.orderProvider.acceptOrderInfo(info)
									}
									// A false result from acceptOrderInfo shows a generic error
									// dialog; true shows nothing here.
									if (!res)
										AlertUtils.textDialog(getString(R.string.app_error_common)).show(this@frmTripHistory.childFragmentManager, null)
								} finally {
									setProgressVisible(false)
								}
							}
							true
						}
						
						menu.add(getString(R.string.menu_delhistory)).setOnMenuItemClickListener { item ->
							scope.launch {
								try {
									setProgressVisible(true)
									withContext(Dispatchers.IO) {
										session.deleteHistoryOrder(info.getRefId())
									}
									// After deletion the whole history is fetched again, which
									// rebuilds the list through updateList.
									loadOrdersHistory()
								} finally {
									setProgressVisible(false)
								}
							}
							true
						}
						
						val mpBuilder = MenuPopupHelper(activity!!, menu, itemView.findViewById<LinearLayout>(R.id.llOption))
						mpBuilder.setGravity(Gravity.END)
						mpBuilder.show()
					}
				} else {
					itemView.findViewById<LinearLayout>(R.id.llOption).visibility = GONE
				}
				
				// style and boundInfo must be set before fetchTrack, because the handler reads
				// both when the track arrives.
				style = styleUrl
				boundInfo = info
				retryCount = 0
				fetchTrack(info)
				
				itemView.findViewById<LinearLayout>(R.id.llTripHistoryItem).setOnClickListenerWithDebounce {
					if (feedbackMode) {
						openFeedbackScreen(info)
					} else {
						openTripRecordScreen(info)
					}
				}
	
				if (dismiss) {
					itemView.findViewById<LinearLayout>(R.id.llHaveDialog).visibility = VISIBLE
					itemView.findViewById<LinearLayout>(R.id.llHaveDialog).setOnClickListenerWithDebounce {
						openFeedbackScreen(info)
					}
				}
				else {
					itemView.findViewById<LinearLayout>(R.id.llHaveDialog).visibility = GONE
				}
				
				
				// The title is the end time, followed by a comma and the exact cost when trip info
				// exists.
				val dtLabel = StringBuilder()
				dtLabel.append(formatters.dateFormat.format(info.getEndtime()))
				
				val ti = info.getTripInfo()
				if (ti != null) {
					dtLabel.append(", ").append(getString(R.string.cost_exact, formatters.costFormat.format(ti.getCost())))
				}
				
				itemView.findViewById<TextView>(R.id.tvTitle).text = dtLabel
				
				itemView.findViewById<TextView>(R.id.tvState).text = session.getTripStatusText(info.getState())
				
				val addrsStr = StringBuilder()
				val size = info.getAddressList().size
				if (size > 0) {
					// Addresses are joined with arrows, none after the last: A, B and C become A →
					// B → C.
					for (i in 0 until size) {
						val orderAddress = info.getAddressList().get(i)
						addrsStr.append(orderAddress.getAddress())
							.append( if (i == size - 1) "" else " → ")
					}
				}
				
				itemView.findViewById<ImageView>(R.id.ivAddressIcon).setColorFilter(
					ContextCompat.getColor(
						requireContext(),
						R.color.theme_text_secondary
					), PorterDuff.Mode.SRC_IN
				)
				
				itemView.findViewById<TextView>(R.id.tvAddress).maxLines = 6
				itemView.findViewById<TextView>(R.id.tvAddress).text = addrsStr
				
			}
		}
	
	}
	
	private fun updateList(list : List<ParamRespOrderInfo>?) {
		// A null or empty result hides the list and shows the empty text; a non-empty list is
		// copied before it goes to the adapter.
		if (list.isNullOrEmpty()) {
			requireView().findViewById<RecyclerView>(R.id.listTrip).visibility = GONE
			requireView().findViewById<TextView>(R.id.tvEmpty).visibility = VISIBLE
		} else {
			requireView().findViewById<RecyclerView>(R.id.listTrip).visibility = VISIBLE
			requireView().findViewById<TextView>(R.id.tvEmpty).visibility = GONE
			adapter.setTrips(ArrayList(list))
		}
	}
	
}
