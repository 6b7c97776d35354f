/*
 * Shows taxi-client state on a Mapbox map: address markers, nearby cars that glide toward their
 * reported coordinates, a trip track whose last segment is animated under a rotating car icon, an
 * order path drawn progressively, and a looping line drawn by the FeaturePredlagAuto animator.
 * Every drawing call goes through MapSourceManager. Car and trip animation run as runnables
 * re-posted on the MapView's UI thread, while the two inner animators tick on their own scheduled
 * executors and post source updates back to the view. The shared fields markersById, autoInfos,
 * trackPoints and points connect the public update calls to those loops. After onDestroy sets
 * stopped, every loop quits at its next tick.
 */
package lime.taxi.key.lib.ngui.utils

import android.graphics.RectF
import androidx.core.content.ContextCompat
import com.google.gson.JsonObject
import com.mapbox.geojson.Feature
import com.mapbox.geojson.LineString
import com.mapbox.geojson.MultiPoint
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.annotations.Polyline
import com.mapbox.mapboxsdk.annotations.PolylineOptions
import com.mapbox.mapboxsdk.camera.CameraUpdate
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.turf.TurfMeasurement
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.ln
import kotlin.math.min
import kotlin.math.sin
import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.address.Address
import lime.taxi.key.lib.ngui.orderprogress.OnMapCameraUpdate
import lime.taxi.key.lib.ngui.utils.maps.MapIconProvider
import lime.taxi.key.lib.service.ClientService
import lime.taxi.key.lib.utils.AppLogger
import lime.taxi.key.lib.utils.MapCameraUtils
import lime.taxi.taxiclient.webAPIv2.AutoInfo

/**
 * Wraps one MapView for its whole life. The constructor already clears the map sources and the car
 * markers, and resets the FeaturePredlagAuto animator, through init().
 */
class MapWithMarkersHelper(private val mapView: MapView) {
    private val logger = AppLogger.getInstance()
    private val tag = "mapHelper"
    private var currentLatLngs: List<LatLng> = ArrayList()
    /**
     * Last address points handed to addAddressMarkers or showAddressMarker. fitAllMarkers reads
     * them, and so does the connector that showTripTrack draws to the start of the track.
     */
    private var points: List<Point>? = ArrayList()
    /**
     * Also serves as the retry interval of AddAddressMarkerRunnable and as the initial delay of
     * the order-path executor.
     */
    private val addMarkerDelay: Long = 500
    /**
     * A line with no coordinates, built once and reused to blank the FeaturePredlagAuto layers.
     */
    private val featuresLineStringEmpty by lazy {
        Feature.fromGeometry(LineString.fromLngLats(ArrayList<Point>()))
    }
    private val featureMultyPointEmpty by lazy { Feature.fromGeometry(MultiPoint.fromLngLats(ArrayList<Point>())) }
    private val orderPathAnimator: FeatureAnimateOrderPath = FeatureAnimateOrderPath()
    private val predlagAutoAnimator: FeaturePredlagAuto = FeaturePredlagAuto()
    /**
     * updateCarMarker restarts a car's animation data from the new coordinate once its lastUpdate
     * is older than 30 seconds.
     */
    private val markerTimeoutMillis = 30000
    /**
     * Both the first delay and the re-post interval of AnimationAutosRunnable, so car markers are
     * recomputed roughly every 10 ms.
     */
    private var autosStartDelay: Long = 10

    /**
     * Each frame's velocity is 3% of the raw gap velocity plus 97% of the previous velocity, so
     * cars speed up and slow down gradually.
     */
    private var smoothingFactor: Double = 0.03 // Уровень сглаживания скорости
    /**
     * Equals 1/12000. A gap of 0.001 degrees gives a raw velocity of about 8.3e-8 degrees per
     * millisecond.
     */
    private var speedFactor: Float = 1f / (60 * 200) // Коэффициент скорости анимации
    private val animationRate = 1.0F
    /**
     * Distance in meters. Between points closer than this, no new bearing is taken, so GPS jitter
     * does not spin the icons.
     */
    private val rotationThreshold: Int = 10
    private val markersById: HashMap<Int, MarkerAutoData> = HashMap<Int, MarkerAutoData>()
    private var autoInfos: List<AutoInfo> = ArrayList<AutoInfo>()
    /**
     * At frameRate 60, the trip runnable re-posts every 1000 / 60 = 16 ms (Long division).
     */
    private val tripAnimationDuration: Long = 1000 // in millis
    private val frameRate = 60
    /**
     * Largest rotation change, in degrees, per trip-animation frame.
     */
    private val maxRotationStep = 7.0F

    private var trackPoints: List<lime.taxi.taxiclient.webAPIv2.Point> = listOf()
    private val iconProvider: MapIconProvider
    private val sourceManager: MapSourceManager

    private var routePolyline: Polyline? = null
    private var stopped = false
    /**
     * Holds the map Style, not the map. getMapboxMap fills it asynchronously.
     */
    private var mapboxMap: Style? = null
    /**
     * Index in trackPoints up to which the trip marker's bearing has been worked out. The jump
     * branch of AnimationTripTimerRunnable resumes from here.
     */
    private var lastCalculatedRotateTripPointPosition: Int = 0
    /**
     * Rotation of the trip car marker in degrees. calculateRotation keeps it within -180..180.
     */
    private var currentRotation = 0F
    private var autosRunnable: AnimationAutosRunnable? = null
    private var bottomPadding: Int = 0
    private var topPadding: Int = 0
    private var cameraUpdateListener: OnMapCameraUpdate? = null
    /**
     * Zero means the trip animation has not stamped its start yet. runAnimationTripTimer resets
     * it, and the runnable sets it on its first run.
     */
    private var tripStartTime: Long = 0

    companion object {
        /**
         * Used as the width of the route polyline.
         */
        private var scaleFactor = 5f

        /**
         * Values are in dp. getMapPaddingRect converts them to pixels on every call.
         */
        private val mapPadding = RectF(30f, 45f, 30f, 30f)

        /**
         * Bounds spanned by the configured district's south-west and north-east corners.
         * fitAllMarkers and fitDistrict use it when there is nothing else to frame.
         */
        fun getDistrictBounds(): LatLngBounds {
            val settings = ClientService.getInstance().settings
            val districtInfo = settings.currentConfig.districtInfo
            val bounds = LatLngBounds.Builder()
            bounds.include(LatLng(districtInfo.bound_latsw, districtInfo.bound_lonsw))
            bounds.include(LatLng(districtInfo.bound_latne, districtInfo.bound_lonne))
            return bounds.build()
        }

        /**
         * Takes the smaller view side divided by 3200 as pixels per meter, multiplies by 4e7
         * (about the Earth's circumference) and by cos(latitude), divides by scale, and returns
         * log2 of the result capped at zoomDefault. Example: a 1080x1920 view at latitude 60 with
         * scale 1000 gives 0.3375 * 4e7 * 0.5 / 1000 = 6750, log2 ≈ 12.72, which is below a
         * default of 16. A view not yet laid out (size 0) yields negative infinity.
         */
        fun calculateZoom(mapView: MapView, zoomDefault: Float, scale: Double, latitude: Double): Float {
            val screenHeight = Math.min(mapView.width.toDouble(), mapView.height.toDouble())
            val meters2Pixels = screenHeight / 3200
            val worldHeight = 4e7
            val radLatitude: Double = latitude * Math.PI / 180
            val desiredZoom = meters2Pixels * worldHeight * Math.cos(radLatitude) / scale
            return min(ln(desiredZoom) / ln(2.0), zoomDefault.toDouble()).toFloat()
        }

    }

    /**
     * iconProvider must exist before sourceManager, which takes it. init() runs last because it
     * uses sourceManager.
     */
    init {
        iconProvider = MapIconProvider(mapView.context)
        sourceManager = MapSourceManager(mapView, iconProvider)
        init()
    }

    /**
     * Public so callers can reset the helper. It stops nothing that is already scheduled. The car
     * runnable simply receives an empty list, and the map padding is zeroed once the map is ready.
     */
    fun init() {
        predlagAutoAnimator.reset()
        sourceManager.clearAllSources()
        clearAutos()
        mapView.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(mapboxMap: MapboxMap) {
                mapboxMap.setPadding(0, 0, 0, 0)
            }
        })
    }

    /**
     * Entries in markersById stay. Because the applied list is empty, the next car frame sends an
     * empty feature list and the cars vanish. If autoInfos is already empty, nothing happens.
     */
    private fun clearAutos() {
        applyAutoInfos(emptyList())
    }

    fun clearTrackPoints() {
        trackPoints = listOf()
    }

    /**
     * The rotation travels as an "azimuth" property on the point feature given to the
     * FeaturePredlagAuto marker source.
     */
    private fun showAutoMarker(point: Point, azimuth: Float) {
        val azimuthObject = JsonObject()
        azimuthObject.addProperty("azimuth", azimuth)
        val azimuthFeature = Feature.fromGeometry(point, azimuthObject)
        sourceManager.updatePredlagMarkerFeature(azimuthFeature)
    }

    /**
     * An unchanged list, compared element by element, is ignored. Only new ids with a coordinate
     * get fresh MarkerAutoData with zero velocity, so cars already on the map keep their animated
     * position and velocity. The runnable is created once and afterwards only gets the new list,
     * which keeps it equal to autoInfos.
     */
    private fun applyAutoInfos(autoInfoList: List<AutoInfo>) {
        if (autoInfos.equals(autoInfoList)) return
        autoInfos = autoInfoList
        for (autoInfo in autoInfoList) {
            if (markersById.get(autoInfo.idx) == null && autoInfo.coord != null) {
                markersById[autoInfo.idx] = MarkerAutoData(
                    LatLng(autoInfo.coord.lat, autoInfo.coord.lon),
                    autoInfo.rotate,
                    System.currentTimeMillis(),
                    0f, 0f, System.currentTimeMillis()
                )
            }
        }
        if (autosRunnable == null) {
            autosRunnable = AnimationAutosRunnable(autoInfoList)
            mapView.postDelayed(autosRunnable, autosStartDelay)
        } else autosRunnable!!.setAutos(autoInfoList)
    }

    /**
     * Angles are bearings in -180..180. Here "from" is the target bearing and "to" is the current
     * rotation. The result says which way the shorter arc runs: RIGHT makes calculateRotation add
     * to the current angle, LEFT subtracts. Example: from -170, to 170 gives 340 > 180, so RIGHT,
     * and 170 grows past 180, wraps, and approaches -170. From -10, to 10 gives LEFT, decreasing
     * toward -10.
     */
    private fun getDirectionRotation(from: Float, to: Float): DirectionRotation {
        var rotateTo = DirectionRotation.LEFT
        val leftFlow = from < 0 && to < 0
        val rightFlow = from > 0 && to > 0
        if (leftFlow || rightFlow) {
            if (from > to)
                rotateTo = DirectionRotation.RIGHT
        } else if (from < to) {
            if ((abs(from) + to) > 180) rotateTo = DirectionRotation.RIGHT
        } else if (from + abs(to) < 180) rotateTo = DirectionRotation.RIGHT
        return rotateTo
    }

    /**
     * "to" is the current rotation and rotationFactor is the step. If the points are more than 10
     * m apart, the target becomes their bearing. If the current angle is at least one step away
     * from the target, the angle moves one step along the shorter arc and is wrapped into
     * -180..180. Otherwise the target itself is returned. Example: current 10, bearing 30, step 7
     * gives 17. Current 25 gives 30, snapped. Below the distance threshold, the current angle is
     * returned unchanged.
     */
    private fun calculateRotation(to: Float, from: Point, to_: Point, rotationFactor: Float): Float {
        var verticalDirection = DirectionRotation.LEFT
        var target = to
        if (TurfMeasurement.distance(from, to_, "meters") > rotationThreshold) {
            target = TurfMeasurement.bearing(from, to_).toFloat()
            verticalDirection = getDirectionRotation(target, to)
        }
        if (to <= (target - rotationFactor) || to >= (target + rotationFactor)) {
            target = to + (if (!verticalDirection.equals(DirectionRotation.RIGHT)) -rotationFactor else rotationFactor)
            if (target > 180) target -= 360
            if (target < -180) target += 360
        }
        return target
    }

    /**
     * With force false, an equal list returns false and draws nothing. Otherwise the points are
     * stored at once, so fitAllMarkers below already frames them, while the source update waits
     * 500 ms in AddAddressMarkerRunnable.
     */
    fun addAddressMarkers(addressPoints: List<Point>, force: Boolean = true): Boolean {
        if (!force) {
            if (points == addressPoints) return false
        }
        points = addressPoints
        mapView.postDelayed(AddAddressMarkerRunnable(addressPoints), addMarkerDelay)
        fitAllMarkers()
        return true
    }

    /**
     * Drops markers whose id is missing from autoInfos or whose coordinate is null, then applies
     * the list. oldMapSnapshot is iterated while oldMap is pruned.
     */
    fun updateAutoMarkers(autoInfos: List<AutoInfo>) {
        val oldMap = ArrayList(markersById.toList())
        val oldMapSnapshot = ArrayList(oldMap)
        for (autoInfo in autoInfos) {
            for (marker in oldMapSnapshot) {
                if (autoInfo.idx == marker.first) {
                    // An id that is still listed but has no coordinate stays in oldMap, so it is
                    // dropped from markersById below.
                    if (autoInfo.coord != null) oldMap.remove(marker) // if auto is visible - remove from removing autos
                    break
                }
            }
        }
        for (remove in oldMap) markersById.remove(remove.first) // remove invisible autos
        // Pruning happens even when applyAutoInfos then returns early because the list is
        // unchanged.
        applyAutoInfos(autoInfos)
    }

    /**
     * A repeated track only re-aims the camera at its last point. Otherwise the new track replaces
     * the stored one. A single point is shown as a static marker, and two or more start
     * AnimationTripTimerRunnable.
     */
    fun showTripTrack(track: List<lime.taxi.taxiclient.webAPIv2.Point>) {
        if (trackPoints.equals(track)) {
            if (cameraUpdateListener != null && track.isNotEmpty()) cameraUpdateListener?.animateCamera(track.last(), 2000, false)
            return
        }
        // True when more than one point was added since the last call. It is passed as
        // withOutAnim, so such a track jumps to its end. Example: 5 to 6 points animates the last
        // segment, 5 to 8 jumps, and an empty track to 10 points jumps.
        val needAnimateTrack = (track.size - trackPoints.size) > 1
        trackPoints = ArrayList(track)
        // The local copy shadows the field, which is why the connector below reads the field
        // through this.
        val trackPoints = ArrayList(trackPoints)
        if (trackPoints.isEmpty()) return
        if (trackPoints.size == 1) {
            val point: lime.taxi.taxiclient.webAPIv2.Point = trackPoints[0]
            val geojsonPoint: Point = pointToGeoJsonPoint(point)
            showAutoMarker(geojsonPoint, currentRotation)
            if (cameraUpdateListener != null) cameraUpdateListener?.animateCamera(point, 2000, false)
            logger.logInfo(tag + " showTripAutoMarker + " + point)
        } else runAnimationTripTimer(needAnimateTrack)
        // Draws a connector from the first address point to the start of the track. It is skipped
        // while points is empty, because first() throws on an empty list.
        points?.takeIf { it.isNotEmpty() }?.let {
            // Connects the first address point with the first point of the track.
            val buildLineFeature = buildLineFeature(it.first(), pointToGeoJsonPoint(this.trackPoints.first()))
            sourceManager.updateCompoundRoute(listOf(buildLineFeature))
        }
    }

    /**
     * Centers latLng, keeping the padded screen edges clear. The top and bottom include the extra
     * paddings set by setTopPadding and setBottomPadding. A duration above zero animates, and zero
     * moves at once.
     */
    fun moveCamera(mapboxMap: MapboxMap, latLng: LatLng, callback: MapboxMap.CancelableCallback?, duration: Int = 0) {
        val cameraUpdate = CameraUpdateFactory.newLatLngPadding(latLng, getMapPaddingRect().left.toDouble(), getMapTopPadding().toDouble(), getMapPaddingRect().right.toDouble(), getMapBottomPadding().toDouble())
        if (duration > 0)  mapboxMap.animateCamera(cameraUpdate, duration, callback) else mapboxMap.moveCamera(cameraUpdate, callback)
    }

    fun showLineBetween(from: Point, to: Point) {
        val buildLineFeature = buildLineFeature(from, to)
        sourceManager.updateCompoundRoute(listOf(buildLineFeature))
    }

    /**
     * With targets, buildBounds keeps fromLatLng at the center, and the animation lasts as long as
     * FeaturePredlagAuto's duration (750 ms). With no targets, the camera moves to fromLatLng over
     * 600 ms and then starts the slow searching zoom.
     */
    fun fitBoundsAnimated(fromLatLng: LatLng, toLatLngs: List<LatLng>) {
        mapView.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(mapboxMap: MapboxMap) {
                if (toLatLngs.isNotEmpty()) mapboxMap.animateCamera(CameraUpdateFactory.newLatLngBounds(buildBounds(fromLatLng, toLatLngs),
                        getMapPaddingRect().left.toInt(), getMapTopPadding(), getMapPaddingRect().right.toInt(), getMapBottomPadding()), predlagAutoAnimator.getDuration().toInt())
                else moveCamera(mapboxMap, fromLatLng, object : MapboxMap.CancelableCallback {
                    override fun onCancel() {}
                    override fun onFinish() { animateSearchingStateCamera() }
                }, 600)
            }
        })
    }

    fun animateSearchingStateCamera() {
        mapView.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(mapboxMap: MapboxMap) {
                // Eases to zoom 13.5 over 50 seconds.
                mapboxMap.easeCamera(CameraUpdateFactory.zoomTo(13.5),50000)
            }
        })
    }

    private fun buildLineFeature(from: Point, to: Point): Feature {
        val linePoints = ArrayList<Point>()
        linePoints.add(from)
        linePoints.add(to)
        val lineString = LineString.fromLngLats(linePoints)
        return Feature.fromGeometry(lineString)
    }

    /**
     * Each target is added together with its mirror through fromLatLng, so the bounds are centered
     * on fromLatLng. Example: from (10, 20) and target (11, 22) add the mirror (9, 18), giving
     * bounds 9..11 by 18..22 with the center (10, 20).
     */
    private fun buildBounds(fromLatLng: LatLng, toLatLngs: List<LatLng>): LatLngBounds {
        val latLngBounds = LatLngBounds.Builder()
        latLngBounds.include(fromLatLng)
        for (latLng in toLatLngs) {
            latLngBounds.include(latLng)
            latLngBounds.include(mirrorLatLng(fromLatLng, latLng))
        }
        return latLngBounds.build()
    }

    /**
     * Addresses without a point are skipped, so the result can be shorter than the input.
     */
    private fun addressesToPoints(addresses: List<Address>): List<Point> {
        val result = ArrayList<Point>()
        for (address in addresses) {
            val point = address.point
            if (point != null) result.add(pointToGeoJsonPoint(point))
        }
        return result
    }

    /**
     * Collects car positions from updateCarMarker, the route polyline, the address points and the
     * order path. With nothing collected, it frames the district. With one point, it uses zoom 16.
     * With more, it fits their bounds inside the padding. A duration of zero moves without
     * animation.
     */
    fun fitAllMarkers(duration: Int = 600) {
        mapView.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(mapboxMap: MapboxMap) {
                val latLngs: MutableList<LatLng> = ArrayList<LatLng>()
                latLngs.addAll(currentLatLngs)
                routePolyline?.let {
                    latLngs.addAll(it.points)
                }
                points?.let {
                    for (markerData in it) {
                        latLngs.add(LatLng(markerData.latitude(), markerData.longitude()))
                    }
                }
                latLngs.addAll(orderPathAnimator.latLngList())
                val cameraUpdate: CameraUpdate
                if (latLngs.isEmpty()) {
                    cameraUpdate = MapCameraUtils.boundsWithEqualPadding(getDistrictBounds(), 0)
                } else if (latLngs.size == 1) {
                    cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLngs[0], 16.0)
                } else {
                    val pointBounds = LatLngBounds.Builder()
                    for (latLng in latLngs) pointBounds.include(latLng)
                    cameraUpdate = CameraUpdateFactory.newLatLngBounds(pointBounds.build(), getMapPaddingRect().left.toInt(), getMapTopPadding(), getMapPaddingRect().right.toInt(), getMapBottomPadding())
                }
                if (duration > 0) mapboxMap.animateCamera(cameraUpdate, duration) else mapboxMap.moveCamera(cameraUpdate)
            }
        })
    }

    fun fitDistrict() {
        mapView.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(mapboxMap: MapboxMap) {
                mapboxMap.moveCamera(MapCameraUtils.boundsWithEqualPadding(getDistrictBounds(), 0))
            }
        })
    }

    /**
     * Base padding converted to pixels plus the extra value from setBottomPadding; the top padding
     * works the same way with setTopPadding.
     */
    fun getMapBottomPadding(): Int { return getMapPaddingRect().bottom.toInt() + bottomPadding }

    fun getMapTopPadding(): Int { return getMapPaddingRect().top.toInt() + topPadding }

    fun getCameraUpdateListener(): OnMapCameraUpdate? { return cameraUpdateListener }

    /**
     * Only with more than two located addresses and a non-empty coordinate list are the
     * intermediate stops replaced by the nearest route coordinate. The first and last stops stay
     * as given. Otherwise the points are returned as they are.
     */
    fun buildOrderedPoints(addresses: List<Address>, coordinates: List<LatLng>?): List<Point> {
        var orderedPoints = addressesToPoints(addresses)
        if (orderedPoints.size > 2 && coordinates != null && coordinates.size > 0) {
            val orderedPointPath = ArrayList<Point>()
            for (i in orderedPoints.indices) {
                val current = orderedPoints[i]
                // Identity comparison: only the objects that are the list's first and last entries
                // are kept unchanged.
                if (current !== orderedPoints.first() && current !== orderedPoints.last()) {
                    val prev = coordinates.first()
                    var closetsPoint = latLngToGeoJsonPoint(prev)
                    var shortestDistance = 0.0
                    for (coord in coordinates) {
                        val coordPoint = latLngToGeoJsonPoint(coord)
                        val distance = TurfMeasurement.distance(current, coordPoint, "meters")
                        // The first coordinate is always accepted, which seeds shortestDistance.
                        // After that, only a strictly closer coordinate replaces it.
                        if (distance < shortestDistance || coord === coordinates.first()) {
                            closetsPoint = coordPoint
                            shortestDistance = distance
                        }
                    }
                    orderedPointPath.add(closetsPoint)
                } else {
                    orderedPointPath.add(current)
                }
            }
            orderedPoints = orderedPointPath
        }
        return orderedPoints
    }

    /**
     * Resets tripStartTime so that the next run counts as a new start, and posts the runnable only
     * once the map is ready.
     */
    private fun runAnimationTripTimer(withOutAnim: Boolean) {
        logger.logInfo(tag + " runAnimationTripTimer start withOutAnim " + withOutAnim)
        tripStartTime = 0
        mapView.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(mapboxMap: MapboxMap) {
                mapView.post(AnimationTripTimerRunnable(withOutAnim))
            }
        })
    }

    fun setTopPadding(topPadding: Int) { this.topPadding = topPadding }

    /**
     * Replaces the stored address points with this single point, so fitAllMarkers and the track
     * connector use it from now on.
     */
    fun showAddressMarker(geoPoint: com.mapbox.geojson.Point, idxAddress: Int?) {
        points = listOf(geoPoint)
        sourceManager.updateArrivingIcon(idxAddress)
        sourceManager.setArrivingMarker(geoPoint)
    }

    /**
     * Rebuilds currentLatLngs, which is read only by fitAllMarkers. Null coordinates clear it. On
     * later calls, a known car that is fresh gets its lastUpdate refreshed and its animated
     * position included next to the new coordinate, so both stay framed. A stale car is reset to
     * the new coordinate. The very first call holds only the new coordinate.
     */
    fun updateCarMarker(coordinates: LatLng?, car_id: Int) {
        val coordinateUnified: MutableList<LatLng> = ArrayList<LatLng>()
        if (coordinates != null) {
            if (!currentLatLngs.isEmpty()) {
                val markerAutoData = markersById[car_id]
                if (markerAutoData != null) {
                    if ((System.currentTimeMillis() - markerAutoData.lastUpdate) > markerTimeoutMillis) {
                        markersById[car_id] = MarkerAutoData(coordinates, markerAutoData.bearing, System.currentTimeMillis(), 0f, 0f, System.currentTimeMillis())
                    } else {
                        markerAutoData.lastUpdate = System.currentTimeMillis()
                        coordinateUnified.add(markerAutoData.position)
                    }
                }
            }
            coordinateUnified.add(coordinates)
        }
        currentLatLngs = coordinateUnified
    }

    /**
     * Removes the previous polyline first. Null or empty coordinates leave the map without one.
     */
    fun drawRoutePolyline(coordinates: List<LatLng>?) {
        mapView.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(mapboxMap: MapboxMap) {
                if (routePolyline != null) {
                    mapboxMap.removePolyline(routePolyline!!)
                    routePolyline = null
                }
                if (coordinates != null && !coordinates.isEmpty()) {
                    routePolyline = mapboxMap.addPolyline(PolylineOptions()
                        .addAll(coordinates)
                        .width(scaleFactor)
                        .color(ContextCompat.getColor(mapView.context, R.color.app_black)))
                }
            }
        })
    }

    /**
     * Returns true only when a new path animation was started.
     */
    fun animateOrderPath(latLngs: List<LatLng>?, points: List<Point>): Boolean { return orderPathAnimator.startIfChanged(latLngs, points) }

    fun animatePredlagAuto(latLngs: List<LatLng>) { predlagAutoAnimator.animateAuto(latLngs) }

    fun setCameraUpdateListener(cameraUpdateListener: OnMapCameraUpdate?) { this.cameraUpdateListener = cameraUpdateListener }

    /**
     * Returns the cached Style, or null while the first request is pending. Callers such as
     * AddAddressMarkerRunnable retry until it is set.
     */
    private fun getMapboxMap(): Style? {
        if (mapboxMap == null) {
            mapView.getMapAsync(object : OnMapReadyCallback {
                override fun onMapReady(mapboxMap: MapboxMap) {
                    this@MapWithMarkersHelper.mapboxMap = mapboxMap.style
                }
            })
        }
        return mapboxMap
    }

    fun setBottomPadding(bottomPadding: Int) { this.bottomPadding = bottomPadding }

    /**
     * Runnables and posted updates check stopped and end. The executors are shut down, so neither
     * animator can be scheduled again afterwards.
     */
    fun onDestroy() {
        stopped = true
        orderPathAnimator.stop()
        predlagAutoAnimator.stop()
    }

    /**
     * Reflects rPoint through coord. Example: coord (10, 20) and rPoint (11, 22) give (9, 18).
     */
    private fun mirrorLatLng(coord: LatLng, rPoint: LatLng): LatLng { return LatLng(coord.latitude + (coord.latitude - rPoint.latitude), coord.longitude + (coord.longitude - rPoint.longitude)) }

    /**
     * Builds a new pixel rectangle on every call, using ClientService.dipToPx.
     */
    private fun getMapPaddingRect(): android.graphics.RectF {
        val dpRect = mapPadding
        val clientService = ClientService.getInstance()
        return android.graphics.RectF(
            clientService.dipToPx(dpRect.left).toFloat(),
            clientService.dipToPx(dpRect.top).toFloat(),
            clientService.dipToPx(dpRect.right).toFloat(),
            clientService.dipToPx(dpRect.bottom).toFloat(),
        )
    }

    /**
     * Waits in steps of 500 ms until the style has been cached, then sends the points. It gives up
     * silently once the view is destroyed or stopped is set.
     */
    inner class AddAddressMarkerRunnable(private val addressPoints: List<Point>) : Runnable {override fun run() {
            if (!mapView.isDestroyed && !stopped) {
                if (getMapboxMap() == null) {
                    mapView.postDelayed(this, addMarkerDelay)
                    return
                }
                sourceManager.updateAddressPoints(addressPoints)
            }
        }
    }

    /**
     * position is the last animated position, bearing is in degrees, timestamp is the time of the
     * last animation frame, velocityX/velocityY are in degrees per millisecond, and lastUpdate is
     * refreshed by updateCarMarker for the 30-second staleness check.
     */
    inner class MarkerAutoData(val position: LatLng, val bearing: Float, val timestamp: Long, val velocityX: Float, val velocityY: Float, var lastUpdate: Long)

    /**
     * Each run moves every known car a little toward its reported coordinate, turns it toward that
     * coordinate, and sends all car features at once.
     */
    inner class AnimationAutosRunnable(private var autos: List<AutoInfo>) : Runnable {

        fun setAutos(newAutos: List<AutoInfo>) {
            autos = newAutos
        }

        override fun run() {
            // Stops without re-posting as soon as its list differs from autoInfos.
            if (!autoInfos.equals(autos)) return
            if (mapView.isDestroyed || stopped) return
            val autoFeaturesList: MutableList<Feature> = ArrayList<Feature>()
            for (autoInfo in autos) {
                // Cars without MarkerAutoData, for example those that never had a coordinate, are
                // skipped.
                val mysozd: MarkerAutoData = markersById[autoInfo.idx] ?: continue

                val currentTime = System.currentTimeMillis()
                // The gap since the last frame is clamped to 1..100 ms, so after a pause of
                // several seconds a car moves by only 100 ms worth of velocity.
                val timeElapsed = Math.max(
                    1L, Math.min(
                        100L,
                        currentTime - mysozd.timestamp
                    )
                ) // Ограничение минимального и максимального времени анимации
                // Velocity grows with the remaining gap. A gap of 0.001° starting from zero
                // velocity gives 0.03 * 8.3e-8 = 2.5e-9 °/ms, or 2.5e-8° over a 10 ms frame, so
                // cars close in gradually and slow down near the target.
                val vX = (autoInfo.coord.lat - mysozd.position.latitude) * speedFactor
                val vY = (autoInfo.coord.lon - mysozd.position.longitude) * speedFactor

                // Сглаживание скорости
                val vNewX =
                    smoothingFactor * vX + (1.toDouble() - smoothingFactor) * mysozd.velocityX
                val vNewY =
                    smoothingFactor * vY + (1.toDouble() - smoothingFactor) * mysozd.velocityY

                // Расчет новой позиции экстраполированной на основе скорости
                val newX = mysozd.position.latitude + vNewX * timeElapsed
                val newY = mysozd.position.longitude + vNewY * timeElapsed
                val animLatLng = LatLng(newX, newY)
                val currentRotation = mysozd.bearing
                val currentPosition = latLngToGeoJsonPoint(mysozd.position)
                val nextPosition = pointToGeoJsonPoint(autoInfo.coord)
                // Turns by at most animationRate (1°) per frame toward the bearing from the
                // animated position to the reported coordinate.
                val targetRotation = calculateRotation(
                    currentRotation,
                    currentPosition,
                    nextPosition,
                    animationRate
                )
                val newRotate = targetRotation
                // The entry is replaced, and lastUpdate is carried over so the staleness check
                // still sees updateCarMarker's time.
                markersById[autoInfo.idx] = MarkerAutoData(
                    animLatLng,
                    newRotate,
                    currentTime,
                    vNewX.toFloat(),
                    vNewY.toFloat(),
                    mysozd.lastUpdate
                )
                val azimuthObject = JsonObject()
                azimuthObject.addProperty("azimuth", newRotate)
                // GeoJSON takes longitude first, so newY, the longitude, comes first.
                autoFeaturesList.add(
                    Feature.fromGeometry(
                        Point.fromLngLat(newY, newX),
                        azimuthObject
                    )
                )
            }
            // Re-posts itself every 10 ms until it is stopped or its list goes stale.
            sourceManager.updatePathRoute(autoFeaturesList)
            mapView.postDelayed(this, autosStartDelay)
        }

    }

    private enum class DirectionRotation {LEFT, RIGHT}

    /**
     * Each run works on a copy of the track. The first run of a start moves the camera to the last
     * point and stamps tripStartTime. Afterwards, fraction measures progress over 1000 ms.
     */
    inner class AnimationTripTimerRunnable(private val withOutAnim: Boolean) : Runnable {

        override fun run() {
            if (mapView.isDestroyed || stopped) return
            val trackPoints: MutableList<lime.taxi.taxiclient.webAPIv2.Point> = ArrayList<lime.taxi.taxiclient.webAPIv2.Point>(trackPoints)
            if (trackPoints.isEmpty()) return
            if (tripStartTime == 0L) {
                logger.logInfo(tag + " AnimationTripTimerRunnable start")
                if (cameraUpdateListener != null) {
                    // A duration of 1 is passed when jumping and 2000 when animating.
                    cameraUpdateListener?.animateCamera(trackPoints.last(), if (withOutAnim) 1 else 2000, false)
                }
                tripStartTime = System.currentTimeMillis()
            }
            val fraction: Double = ((System.currentTimeMillis() - tripStartTime).toDouble() / tripAnimationDuration.toDouble())
            var animPoint: Point
            val filtered: MutableList<Point> = ArrayList<Point>()

            // Points equal to the last one are dropped wherever they occur. The animated point is
            // appended later in their place.
            for (point in trackPoints) if (!point.equals(trackPoints.last())) filtered.add(pointToGeoJsonPoint(point))
            animPoint = pointToGeoJsonPoint(trackPoints.last())
            // Jump or finish. When jumping, bearings are walked from the last processed index, and
            // each segment longer than 10 m sets the rotation, so the icon ends up facing the last
            // such segment. A finished animation keeps its rotation and places the marker on the
            // last point.
            if (fraction >= 1.0 || withOutAnim) {
                if (withOutAnim) run {
                    while (lastCalculatedRotateTripPointPosition < (trackPoints.size - 1)) {
                        val from = pointToGeoJsonPoint(
                            trackPoints[lastCalculatedRotateTripPointPosition]
                        )
                        val to = pointToGeoJsonPoint(
                            trackPoints[lastCalculatedRotateTripPointPosition + 1]
                        )
                        val distance: Double = TurfMeasurement.distance(from, to, "meters")
                        if (distance > rotationThreshold) currentRotation = TurfMeasurement.bearing(from, to).toFloat()
                        lastCalculatedRotateTripPointPosition++
                    }
                }
                logger.logInfo(tag + " AnimationTripTimerRunnable finish")
            } else {
                // Анимация только последнего сегмента пути
                val fraction2 = 0.5 + sin((fraction - 0.5) * Math.PI) / 2
                val from = pointToGeoJsonPoint(
                    trackPoints[trackPoints.size - 2]
                )
                val to = pointToGeoJsonPoint(
                    trackPoints[trackPoints.size - 1]
                )
                // Turf's default unit here is kilometers, matching the "kilometers" passed to
                // destination.
                val distanceToAnimated: Double = TurfMeasurement.distance(from, to) * fraction2
                animPoint = TurfMeasurement.destination(
                    from,
                    distanceToAnimated,
                    TurfMeasurement.bearing(from, to),
                    "kilometers"
                )
                // The icon turns, by at most 7° per frame, only once the marker has moved.
                if (!distanceToAnimated.equals(0.0)) {
                    val targetRotation = calculateRotation(currentRotation, from, to, maxRotationStep)
                    currentRotation = targetRotation
                }
            }
            showAutoMarker(animPoint, currentRotation)
            filtered.add(animPoint)
            val lineFeature = Feature.fromGeometry(LineString.fromLngLats(filtered))
            sourceManager.updatePredlagFeature(lineFeature)
            // Marks the whole current track as processed for the next bearing walk.
            lastCalculatedRotateTripPointPosition = trackPoints.size - 1
            // Re-posts every 16 ms until the last segment is fully drawn. A jump is drawn in a
            // single run.
            if (fraction < 1.0 && !withOutAnim) mapView.postDelayed(this, tripAnimationDuration / frameRate)
        }

    }

    /**
     * distance is the share of the total path length reached at this vertex (0..1), and
     * cumulativeDistance is that length in meters.
     */
    inner class LatLngOrderPath(val position: LatLng, val distance: Float, val cumulativeDistance: Float)

    /**
     * Grows a line from the path's start to its end over 1500 ms. Frames run on a private executor
     * thread, and each source update is posted to the view. start and animateStep are synchronized
     * so that a restart never mixes with a frame.
     */
    private inner class FeatureAnimateOrderPath {
        private val duration: Long = 1500
        private val frameRate = 90
        private var startTime: Long = 0
        /**
         * A single thread, so frames of one animation never overlap.
         */
        private val executor: ScheduledExecutorService = Executors.newScheduledThreadPool(1)
        private var animationFuture: ScheduledFuture<*>? = null
        private var latLngs: List<LatLng> = ArrayList()
        private var points: List<Point> = ArrayList()
        private val orderPaths = ArrayList<LatLngOrderPath>()

        /**
         * Example: segments of 100 m and 300 m give the entries (0, 0), (0.25, 100) and (1, 400).
         * A path of zero length divides 0 by 0, and because NaN matches no progress, nothing
         * appears until the final full draw.
         */
        private fun buildOrderPaths() {
            if (latLngs.isEmpty()) return
            var accumulatedDistance = 0f
            orderPaths.add(LatLngOrderPath(latLngs.first(), 0f, 0f))
            val total = totalLength()
            for (i in 0 until latLngs.size - 1) {
                val start = latLngs[i]
                val end = latLngs[i + 1]
                val distance: Double = TurfMeasurement.distance(latLngToGeoJsonPoint(start), latLngToGeoJsonPoint(end), "meters")
                accumulatedDistance += distance.toFloat()
                orderPaths.add(LatLngOrderPath(end, accumulatedDistance / total, accumulatedDistance))
            }
        }

        private fun cancelAnimation() {
            if (animationFuture != null) animationFuture!!.cancel(true)
        }

        private fun totalLength(): Float {
            var length = 0f
            for (i in 0 until latLngs.size - 1) {
                val start = latLngs[i]
                val end = latLngs[i + 1]
                val distance = TurfMeasurement.distance(latLngToGeoJsonPoint(start), latLngToGeoJsonPoint(end), "meters")
                length += distance.toFloat()
            }
            return length
        }

        /**
         * Links the first address point to the start of the path and, unless clear is set, the
         * last address point to its end. No connector is drawn with fewer than two address points,
         * with an empty path, or when the first and last address coincide. An empty list still
         * clears the source.
         */
        private fun updateConnectors(clear: Boolean) {
            val connectors = ArrayList<Feature>()
            if (points.size > 1 && latLngs.isNotEmpty() && !points.first().coordinates().equals(points.last().coordinates())) {
                connectors.add(buildLineFeature(points.first(), latLngToGeoJsonPoint(latLngs.first())))
                if (!clear) connectors.add(buildLineFeature(points.last(), latLngToGeoJsonPoint(latLngs.last())))
            }
            mapView.post(object : Runnable { override fun run() {
                if (!stopped) sourceManager.updateCompoundRoute(connectors) }
            })
        }

        @Synchronized
        private fun animateStep() {
            if (mapView.isDestroyed || stopped) {
                cancelAnimation()
                return
            }
            if (startTime == 0L) {
                startTime = System.currentTimeMillis()
                updateConnectors(true)
            }
            if (orderPaths.isEmpty()) {
                buildOrderPaths()
                mapView.post(object : Runnable { override fun run() {
                    if (!stopped) fitAllMarkers() } })
            }
            try {
                // Example: at 750 ms progress is 0.5. With the fractions 0.25 and 1, the second
                // segment matches: (0.5 - 0.25) / 0.75 = 0.333 of 300 m, so the line ends 100 m
                // into that segment.
                val progress = (System.currentTimeMillis() - startTime).toFloat() / duration
                val points: MutableList<Point> = ArrayList<Point>()
                if (progress > 1) {
                    for (latLng in latLngs) points.add(latLngToGeoJsonPoint(latLng))
                    updateConnectors(false)
                } else {
                    for (i in 0 until orderPaths.size - 1) {
                        val start = orderPaths[i]
                        val end = orderPaths[i + 1]
                        if (progress > start.distance && progress <= end.distance) {
                            val subLatLngs = latLngs.subList(0, orderPaths.indexOf(start) + 1)
                            for (latLng in subLatLngs) points.add(latLngToGeoJsonPoint(latLng))
                            val from = latLngToGeoJsonPoint(start.position)
                            val to = latLngToGeoJsonPoint(end.position)
                            val segmentDistance = end.cumulativeDistance - start.cumulativeDistance
                            val progressOnSegment = (progress - start.distance) / (end.distance - start.distance)
                            val lastPointDistance: Double = (progressOnSegment * segmentDistance).toDouble()
                            val lastPoint: Point = TurfMeasurement.destination(from, lastPointDistance, TurfMeasurement.bearing(from, to), "meters")
                            points.add(lastPoint)
                            break
                        }
                    }
                }
                // A point on a segment boundary or at progress 0 matches no segment and draws an
                // empty line for that frame.
                val animPathFeature = Feature.fromGeometry(LineString.fromLngLats(points))
                mapView.post(object : Runnable { override fun run() { if (!stopped) sourceManager.updatePathFeature(animPathFeature) } })
                // Once the full path and both connectors are drawn, the repeating future is
                // cancelled.
                if (progress > 1) cancelAnimation()
            } catch (e: IndexOutOfBoundsException) {
            }
        }

        @Synchronized
        private fun start(latLngs: List<LatLng>, points: List<Point>) {
            this.latLngs = latLngs
            this.points = points
            startTime = 0
            orderPaths.clear()
            cancelAnimation()
            animationFuture = executor.scheduleAtFixedRate(object : Runnable { override fun run() { animateStep() } }, addMarkerDelay, duration / frameRate, TimeUnit.MILLISECONDS)
        }

        /**
         * Null or an equal list leaves the current animation running and returns false.
         */
        fun startIfChanged(latLngs: List<LatLng>?, points: List<Point>): Boolean {
            if (latLngs == null) return false
            if (!latLngs.equals(this.latLngs)) {
                start(latLngs, points)
                return true
            }
            return false
        }

        fun latLngList(): List<LatLng> { return latLngs }

        /**
         * The executor is shut down for good, so start cannot schedule on it afterwards.
         */
        fun stop() {
            cancelAnimation()
            executor.shutdownNow()
        }
    }

    /**
     * Loops two phases over one line. The draw phase grows the line over 750 ms into the source
     * whose id is activeDrawId. The trip phase then re-sends the whole line with a value that
     * falls from 1.0 to 0.2 over 1500 ms, and afterwards the draw phase begins again on the id
     * that pickAlternatePredlagSource returns. Each step quits once latLngs no longer equals the
     * list it was started with.
     */
    private inner class FeaturePredlagAuto {
        private val duration: Long = 750
        private val frameRate = 45
        private var startTime: Long = 0
        /**
         * Two threads, one for tripFuture and one for autoFuture.
         */
        private val executor: ScheduledExecutorService = Executors.newScheduledThreadPool(2)
        private var latLngs: List<LatLng> = listOf()
        private var tripFuture: ScheduledFuture<*>? = null
        private var autoFuture: ScheduledFuture<*>? = null
        private val orderPaths = ArrayList<LatLngOrderPath>()
        private val animationDuration: Long = 1500
        private val frameDelay: Long = 90
        private var tripStart: Long = 0

        private fun startTrip(latLngs: List<LatLng>, activePredlagId: String?) {
            cancelTrip()
            // Runs at once and then every 1500 / 90 = 16 ms, with frameDelay acting as a divisor.
            tripFuture = executor.scheduleAtFixedRate(object : Runnable { override fun run() { tripStep(latLngs, activePredlagId) } }, 0, animationDuration / frameDelay, TimeUnit.MILLISECONDS)
        }

        /**
         * Appends to orderPaths, so startPredlagAnimation clears the list first. The fractions are
         * worked out as in FeatureAnimateOrderPath.
         */
        private fun buildOrderPaths(latLngs: List<LatLng>) {
            if (latLngs.isEmpty()) return
            var accumulatedDistance = 0f
            orderPaths.add(LatLngOrderPath(latLngs.first(), 0f, 0f))
            val total = totalLength(latLngs)
            for (i in 0 until latLngs.size - 1) {
                val start = latLngs[i]
                val end = latLngs[i + 1]
                val distance: Double = TurfMeasurement.distance(latLngToGeoJsonPoint(start), latLngToGeoJsonPoint(end), "meters")
                accumulatedDistance += distance.toFloat()
                orderPaths.add(LatLngOrderPath(end, accumulatedDistance / total, accumulatedDistance))
            }
        }

        private fun startPredlagAnimation(latLngs: List<LatLng>, activePredlagId: String?) {
            cancelPredlag()
            orderPaths.clear()
            // Runs at once and then every 750 / 45 = 16 ms.
            autoFuture = executor.scheduleAtFixedRate(object : Runnable { override fun run() { predlagStep(latLngs, activePredlagId) } }, 0, duration / frameRate, TimeUnit.MILLISECONDS)
        }

        private fun cancelTrip() { if (tripFuture != null) tripFuture!!.cancel(true) }

        private fun totalLength(latLngs: List<LatLng>): Float {
            var length = 0f
            for (i in 0 until latLngs.size - 1) {
                val start = latLngs[i]
                val end = latLngs[i + 1]
                val distance: Double = TurfMeasurement.distance(latLngToGeoJsonPoint(start), latLngToGeoJsonPoint(end), "meters")
                length += distance.toFloat()
            }
            return length
        }

        private fun cancelPredlag() { if (autoFuture != null) autoFuture!!.cancel(true) }

        @Synchronized
        private fun tripStep(latLngs: List<LatLng>, activeDrawId: String?) {
            if (latLngs != this.latLngs) {
                cancelTrip()
                return
            }
            if (mapView.isDestroyed || stopped) {
                cancelTrip()
                return
            }
            if (tripStart == 0L) tripStart = System.currentTimeMillis()
            val progress = (System.currentTimeMillis() - tripStart).toFloat() / animationDuration
            val points = ArrayList<Point>()
            for (latLng in latLngs) points.add(latLngToGeoJsonPoint(latLng))
            val fadeValue: Double = Math.max(1.0 - progress, 0.2)
            mapView.post(object : Runnable { override fun run() { if (!stopped) sourceManager.updateRouteLayer(activeDrawId, points, fadeValue.toFloat()) } })
            if (progress >= 1) {
                cancelTrip()
                startTime = 0
                startPredlagAnimation(latLngs, sourceManager.pickAlternatePredlagSource(activeDrawId))
            }
        }

        @Synchronized
        private fun predlagStep(latLngs: List<LatLng>, activeDrawId: String?) {
            if (latLngs != this.latLngs) {
                cancelPredlag()
                return
            }
            if (mapView.isDestroyed || stopped) {
                cancelPredlag()
                return
            }
            if (startTime == 0L) {
                startTime = System.currentTimeMillis()
                val lastPoints = ArrayList<Point>()
                if (!latLngs.isEmpty()) lastPoints.add(latLngToGeoJsonPoint(latLngs.last()))
                val azimuthObject = JsonObject()
                azimuthObject.addProperty("azimuth", 0)
                val animPathFeature = Feature.fromGeometry(MultiPoint.fromLngLats(lastPoints), azimuthObject)
                mapView.post(object : Runnable { override fun run() { if (!stopped) sourceManager.updateTripAutoFeature(animPathFeature) } })
            }
            if (orderPaths.isEmpty()) buildOrderPaths(latLngs)
            try {
                val progress = (System.currentTimeMillis() - startTime).toFloat() / duration
                val points = ArrayList<Point>()
                // After 750 ms the alternate source is emptied and the trip phase starts on this
                // source. The else branch below then cancels this future.
                if (progress > 1) {
                    tripStart = 0
                    mapView.post(object : Runnable { override fun run() { if (!stopped) sourceManager.updateRouteLayer(sourceManager.pickAlternatePredlagSource(activeDrawId), ArrayList<Point>(), 1f) } })
                    startTrip(latLngs, activeDrawId)
                } else {
                    for (i in 0 until orderPaths.size - 1) {
                        val start: LatLngOrderPath = orderPaths[i]
                        val end: LatLngOrderPath = orderPaths[i + 1]
                        if (progress > start.distance && progress <= end.distance) {
                            val subLatLngs: List<LatLng> = latLngs.subList(0, orderPaths.indexOf(start) + 1)
                            for (latLng in subLatLngs) points.add(latLngToGeoJsonPoint(latLng))
                            val from: Point = latLngToGeoJsonPoint(start.position)
                            val to: Point = latLngToGeoJsonPoint(end.position)
                            val segmentDistance: Float = end.cumulativeDistance - start.cumulativeDistance
                            val progressOnSegment: Float = (progress - start.distance) / (end.distance - start.distance)
                            val lastPointDistance: Double = (progressOnSegment * segmentDistance).toDouble()
                            val point: Point = TurfMeasurement.destination(from, lastPointDistance, TurfMeasurement.bearing(from, to), "meters")
                            points.add(point)
                            break
                        }
                    }
                }
                if (progress <= 1) {
                    val animPathFeature = Feature.fromGeometry(LineString.fromLngLats(points))
                    mapView.post(object : Runnable {override fun run() { if (!stopped) sourceManager.updateLayerFeature(animPathFeature, activeDrawId) } })
                } else cancelPredlag()
            } catch (e: IndexOutOfBoundsException) {
            }
        }

        /**
         * Called from animateAuto when the list changes. Storing latLngs first makes any running
         * step of the old list cancel itself. The id returned for null is drawn into, and its
         * alternate is blanked.
         */
        @Synchronized
        private fun restart(latLngs: List<LatLng>) {
            this.latLngs = latLngs
            startTime = 0
            val currentPredlagSource: String = sourceManager.pickAlternatePredlagSource(null)
            cancelTrip()
            sourceManager.updateLayerFeature(featuresLineStringEmpty, sourceManager.pickAlternatePredlagSource(currentPredlagSource))
            startPredlagAnimation(this.latLngs, currentPredlagSource)
        }

        /**
         * An empty list blanks every FeaturePredlagAuto source and the trip auto feature. Running
         * futures notice the changed list and stop. An equal list changes nothing.
         */
        fun animateAuto(latLngs: List<LatLng>) {
            if (latLngs.isEmpty()) {
                this.latLngs = latLngs
                for (predlabSourceId in MapSourceManager.predlagSourceIds) {
                    sourceManager.updateLayerFeature(featuresLineStringEmpty, predlabSourceId)
                }
                sourceManager.updateTripAutoFeature(featureMultyPointEmpty)
                return
            }
            if (latLngs != this.latLngs) restart(latLngs)
        }

        fun getDuration(): Long { return duration }

        /**
         * Emptying latLngs makes the next non-empty animateAuto call always restart, and the
         * cancels end both phases at once.
         */
        fun reset() {
            latLngs = listOf()
            cancelPredlag()
            cancelTrip()
        }

        fun stop() { executor.shutdownNow() }

    }

}
