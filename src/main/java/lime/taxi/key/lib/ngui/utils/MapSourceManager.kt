/*
 * Keeps GeoJSON sources, their layers and icon images on a Mapbox style, and pushes new data into
 * them. Most public methods wait for the map through getMapAsync and return if no style is loaded.
 * They then call a private add method, which creates the source and layer or picks up the ones
 * already on the style by id, and replace that source's data through the field the add method just
 * set. Two empty separator layers fix drawing order: lines below the first, car markers between
 * the two, address pins above the second. The last route point lists and arriving-icon minute are
 * kept to skip repeated equal work.
 */
package lime.taxi.key.lib.ngui.utils

import android.graphics.BitmapFactory
import androidx.core.content.ContextCompat
import com.google.gson.JsonObject
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.expressions.Expression.exponential
import com.mapbox.mapboxsdk.style.expressions.Expression.get
import com.mapbox.mapboxsdk.style.expressions.Expression.interpolate
import com.mapbox.mapboxsdk.style.expressions.Expression.literal
import com.mapbox.mapboxsdk.style.expressions.Expression.stop
import com.mapbox.mapboxsdk.style.expressions.Expression.zoom
import com.mapbox.mapboxsdk.style.layers.Layer
import com.mapbox.mapboxsdk.style.layers.LineLayer
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconAllowOverlap
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconImage
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconRotate
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconSize
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineColor
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineDasharray
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineWidth
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import com.mapbox.mapboxsdk.style.sources.Source
import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.utils.maps.MapIconProvider

/**
 * mapView supplies the map, plus the resources and context used for the car bitmap and line
 * colors; iconProvider supplies the pin bitmaps and the minute badge drawn for the arriving
 * marker.
 */
class MapSourceManager(
        private val mapView: MapView,
        private val iconProvider: MapIconProvider
)
{
    companion object
    {
        // Public list of the two alternating route-line source ids, first then second;
        // updateRouteLayer and updateLayerFeature compare an incoming id against the first entry
        // and send every other id to the second.
        val predlagSourceIds = listOf(predlagAutoSource1, predlagAutoSource2)

        // Each source id pairs with one layer id, and the add methods find existing objects on a
        // style only through these strings, so a changed id makes a new, separate source and layer
        // on the next update.
        private const val autoMarkersSource = "source_auto_markers"
        private const val autoMarkersLayer = "layer_auto_markers"
        private const val pathSource = "path_source"
        private const val pathLayer = "path_layer"
        private const val predlagAutoMarkerSource = "predlag_auto_marker_source"
        private const val predlagAutoMarkerLayer = "predlag_auto_marker_layer"
        private const val predlagAutoSource1 = "predlag_auto_source_1"
        private const val predlagAutoLayer1 = "predlag_auto_layer_1"
        private const val predlagAutoSource2 = "predlag_auto_source_2"
        private const val predlagAutoLayer2 = "predlag_auto_layer_2"
        private const val addressesSource = "addresses_source"
        private const val addressesLayer = "addresses_layer"
        private const val compoundAdrWithPathSource = "compound_adr_with_path_source"
        private const val compoundAdrWithPathLayer = "compound_adr_with_path_layer"
        private const val tripAutoSource = "trip_auto_source"
        private const val tripAutoLayer = "trip_auto_layer"
        private const val tripPathSource = "trip_path_source"
        private const val tripPathLayer = "trip_path_layer"

        // Ids of the two empty anchor sources and layers; they hold no data and exist only so
        // other layers can be inserted relative to them.
        private const val sourceSeparator = "source_separator"
        private const val layerSeparator = "layer_separator"
        private const val sourceSeparator2 = "source_separator_2"
        private const val layerSeparator2 = "layer_separator_2"
    }

    // Empty layers that serve as anchors for ordering the other layers
    private fun addSeparatorLayers(style: Style)
    {
        // Only the layer ids are checked, so the separators are added once per style, and the
        // first is always present before the second is placed above it.
        var layer: Layer? = style.getLayer(layerSeparator)
        if (layer == null) {
            val source = GeoJsonSource(sourceSeparator)
            style.addSource(source)
            layer = SymbolLayer(layerSeparator, sourceSeparator)
            style.addLayer(layer)
        }
        // The second separator sits directly above the first, so any layer later inserted above
        // layerSeparator lands between the two, while layers inserted above layerSeparator2 draw
        // over all of them.
        layer = style.getLayer(layerSeparator2)
        if (layer == null) {
            val source = GeoJsonSource(sourceSeparator2)
            style.addSource(source)
            layer = SymbolLayer(layerSeparator2, sourceSeparator2)
            style.addLayerAbove(layer, layerSeparator)
        }
    }

    /**
     * Points at the address source of the current style; it is reassigned on every call of either
     * address add method, so a reloaded style never leaves a stale reference in use.
     */
    private var addressesGeoSource: GeoJsonSource? = null
    private fun addAddressesSource(style: Style) {
        var source : Source? = style.getSource(addressesSource)
        if (source == null) {
            // The separators must exist before the layer below is inserted above layerSeparator2,
            // otherwise there would be no anchor id to place it against.
            addSeparatorLayers(style)
            source = GeoJsonSource(addressesSource, FeatureCollection.fromFeatures(ArrayList<Feature>()))
            addressesGeoSource = source
            style.addSource(addressesGeoSource!!)

            // The pin layer picks its image through each feature's icon_name property, so the
            // from, to and waypoint images are registered before the layer that names them.
            addRouteIcons(style)

            val symbolLayer = SymbolLayer(addressesLayer, addressesSource)
                .withProperties(
                    iconImage(get("icon_name")),
                    PropertyFactory.iconIgnorePlacement(true),
                    iconAllowOverlap(true)
                )
            // Placed above the second separator so address pins draw over car markers and route
            // lines.
            style.addLayerAbove(symbolLayer, layerSeparator2)
        }
        else {
            // The source may have been made by addAddressesSourceSimple, which skips the route
            // images, so they are registered here too; addRouteIcons skips images already present.
            addRouteIcons(style)

            addressesGeoSource = source as GeoJsonSource
        }
    }

    /**
     * Same source and layer as addAddressesSource but without registering route images;
     * setArrivingMarker uses it, since its single feature names the arriving image set by
     * updateArrivingIcon.
     */
    private fun addAddressesSourceSimple(style: Style) {
        var source : Source? = style.getSource(addressesSource)
        if (source == null) {
            addSeparatorLayers(style)
            source = GeoJsonSource(addressesSource, FeatureCollection.fromFeatures(ArrayList<Feature>()))
            addressesGeoSource = source
            style.addSource(addressesGeoSource!!)

            val symbolLayer = SymbolLayer(addressesLayer, addressesSource)
                .withProperties(
                    iconImage(get("icon_name")),
                    PropertyFactory.iconIgnorePlacement(true),
                    iconAllowOverlap(true)
                )
            style.addLayerAbove(symbolLayer, layerSeparator2)
        }
        else {
            addressesGeoSource = source as GeoJsonSource
        }
    }

    /**
     * Source for the car markers filled by updatePathRoute; set by addAutoMarkersSource before
     * each use.
     */
    private var autoMarkersGeoSource: GeoJsonSource? = null
    private fun addAutoMarkersSource(style: Style)
    {
        var source: Source? = style.getSource(autoMarkersSource)
        if (source == null) {
            addSeparatorLayers(style)

            // The car image id is shared by three marker layers (this one, the predlag marker and
            // the trip car), so whichever is created first decodes the bitmap and the others reuse
            // it.
            if (style.getImage("auto_icon_name") == null) {
                val icon = BitmapFactory.decodeResource(mapView.resources, R.drawable.car)
                style.addImage("auto_icon_name", icon)
            }

            source = GeoJsonSource(autoMarkersSource, FeatureCollection.fromFeatures(ArrayList<Feature>()))
            autoMarkersGeoSource = source
            style.addSource(autoMarkersGeoSource!!)
            val symbolLayer = SymbolLayer(autoMarkersLayer, autoMarkersSource)
            // Icon size grows with zoom by exponential interpolation of base 1.3: 0.35 up to zoom
            // 8, 1.5 at zoom 18 and beyond; at zoom 13 it is about 0.35 + 0.21 × 1.15 ≈ 0.59. Each
            // feature's azimuth property turns the car.
            symbolLayer.withProperties(
                iconSize(interpolate(exponential(1.3), zoom(), stop(0f, literal(0.35f)), stop(8f, literal(0.35f)), stop(18f, literal(1.5f)))),
                iconRotate(get("azimuth")),
                iconImage("auto_icon_name"),
                iconAllowOverlap(true)
            )
            // Inserted directly above the first separator, so car markers sit over every line
            // layer and under the address pins.
            style.addLayerAbove(symbolLayer, layerSeparator)
        } else {
            autoMarkersGeoSource = source as GeoJsonSource
        }
    }

    /**
     * Source for the single black route line written by updatePathFeature.
     */
    private var pathGeoSource: GeoJsonSource? = null
    private fun addPathSource(style: Style)
    {
        var source: Source? = style.getSource(pathSource)
        if (source == null) {
            addSeparatorLayers(style)

            source = GeoJsonSource(pathSource, FeatureCollection.fromFeatures(ArrayList<Feature>()))
            pathGeoSource = source
            style.addSource(pathGeoSource!!)
            val lineLayer = LineLayer(pathLayer, pathSource).withProperties(
                lineColor(ContextCompat.getColor(mapView.context, R.color.app_black)),
                PropertyFactory.lineCap("round"),
                PropertyFactory.lineJoin("round"),
                lineWidth(4f)
            )
            // Lines go directly below the first separator, so markers and pins always cover them;
            // line layers added later land just under the separator, above earlier ones.
            style.addLayerBelow(lineLayer, layerSeparator)
        } else {
            pathGeoSource = source as GeoJsonSource
        }
    }

    /**
     * The layer is kept as well as the source, because updateRouteLayer changes its line sort key
     * on every call.
     */
    private var predlagGeoSource1: GeoJsonSource? = null
    private var predlagLineLayer1: LineLayer? = null
    private fun addPredlagSource1(style: Style) {
        var source: Source? = style.getSource(predlagAutoSource1)
        if (source == null) {
            addSeparatorLayers(style)

            source = GeoJsonSource(predlagAutoSource1, FeatureCollection.fromFeatures(ArrayList<Feature>()))
            predlagGeoSource1 = source
            style.addSource(predlagGeoSource1!!)
            predlagLineLayer1 = LineLayer(predlagAutoLayer1, predlagAutoSource1).withProperties(
                    lineColor(ContextCompat.getColor(mapView.context, R.color.app_black)),
                    PropertyFactory.lineCap("round"),
                    PropertyFactory.lineJoin("round"),
                    lineWidth(4f)
            )
            style.addLayerBelow(predlagLineLayer1!!, layerSeparator)
        } else {
            predlagGeoSource1 = source as GeoJsonSource
            // When the source already exists its layer is fetched by id; the cast assumes the
            // layer with that id was created here as a LineLayer.
            predlagLineLayer1 = style.getLayer(predlagAutoLayer1) as LineLayer
        }
    }

    private var predlagGeoSource2: GeoJsonSource? = null
    private var predlagLineLayer2: LineLayer? = null
    /**
     * Mirror of addPredlagSource1 for the second alternating route line, with its own source,
     * layer and fields.
     */
    private fun addPredlagSource2(style: Style) {
        var source: Source? = style.getSource(predlagAutoSource2)
        if (source == null) {
            addSeparatorLayers(style)

            source = GeoJsonSource(predlagAutoSource2, FeatureCollection.fromFeatures(ArrayList<Feature>()))
            predlagGeoSource2 = source
            style.addSource(predlagGeoSource2!!)
            predlagLineLayer2 = LineLayer(predlagAutoLayer2, predlagAutoSource2).withProperties(
                    lineColor(ContextCompat.getColor(mapView.context, R.color.app_black)),
                    PropertyFactory.lineCap("round"),
                    PropertyFactory.lineJoin("round"),
                    lineWidth(4f)
            )
            style.addLayerBelow(predlagLineLayer2!!, layerSeparator)
        } else {
            predlagGeoSource2 = source as GeoJsonSource
            predlagLineLayer2 = style.getLayer(predlagAutoLayer2) as LineLayer
        }
    }

    private var predlagMarkerGeoSource: GeoJsonSource? = null
    /**
     * Creates the car-marker source written by updateTripAutoFeature, with the same zoom sizing
     * and rotation as the other car markers.
     */
    private fun addPredlagMarkerSource(style: Style)
    {
        var source: Source? = style.getSource(predlagAutoMarkerSource)
        if (source == null) {
            addSeparatorLayers(style)

            if (style.getImage("auto_icon_name") == null) {
                val icon = BitmapFactory.decodeResource(mapView.resources, R.drawable.car)
                style.addImage("auto_icon_name", icon)
            }

            source = GeoJsonSource(predlagAutoMarkerSource, FeatureCollection.fromFeatures(ArrayList<Feature>()))
            predlagMarkerGeoSource = source
            style.addSource(predlagMarkerGeoSource!!)
            val symbolLayer = SymbolLayer(predlagAutoMarkerLayer, predlagAutoMarkerSource)
            symbolLayer.withProperties(
                iconSize(interpolate(exponential(1.3), zoom(), stop(0f, literal(0.35f)), stop(8f, literal(0.35f)), stop(18f, literal(1.5f)))),
                iconRotate(get("azimuth")),
                iconImage("auto_icon_name"),
                iconAllowOverlap(true)
            )
            style.addLayerAbove(symbolLayer, layerSeparator)
        } else {
            predlagMarkerGeoSource = source as GeoJsonSource
        }
    }

    /**
     * Minute shown on the arriving image last time, or -1 once the man icon has replaced it;
     * starts at 0 before any image is drawn.
     */
    private var arrivingIconIndex = 0

    /**
     * Each image is added only when absent, so repeated calls do not rebuild the bitmaps.
     */
    private fun addRouteIcons(style: Style) {

        if (style.getImage("from_icon_name") == null) {
            val icon = iconProvider.getManIcon().getBitmap()
            style.addImage("from_icon_name", icon)
        }
        if (style.getImage("to_icon_name") == null) {
            val icon = iconProvider.getFinishIcon().getBitmap()
            style.addImage("to_icon_name", icon)
        }
        if (style.getImage("waypoint_icon_name") == null) {
            val icon = iconProvider.getWaypointIcon().getBitmap()
            style.addImage("waypoint_icon_name", icon)
        }
    }

    /**
     * Turns route points into pin features: the first gets the from image, the last the to image,
     * all others the waypoint image. Example: three points give from, waypoint, to; one point
     * gives only from; an empty list gives an empty result, because forEach never runs and first()
     * is not reached.
     */
    private fun buildRouteFeatures(points: List<Point>): List<Feature> {
        val res = ArrayList<Feature>()
        points.forEach {
            // Identity (===) comparison against first() and last(), so a Point object that occurs
            // more than once in the list is labelled by the first matching position.
            if (it === points.first()) {
                res.add(Feature.fromGeometry(it, JsonObject().apply {
                    addProperty("icon_name", "from_icon_name")
                }))
            }
            else {
                val properties = JsonObject()
                if (it === points.last()) {
                    properties.addProperty("icon_name", "to_icon_name")
                }
                else {
                    properties.addProperty("icon_name", "waypoint_icon_name")
                }
                res.add(Feature.fromGeometry(it, properties))
            }
        }

        return res
    }

    private var tripAutoGeoSource: GeoJsonSource? = null
    private var tripPathGeoSource: GeoJsonSource? = null
    /**
     * Unlike the other add methods, the separator and image checks run on every call, and the car
     * and path sources are checked separately, so one existing does not stop the other from being
     * created.
     */
    private fun addTripSources(style: Style)
    {
        addSeparatorLayers(style)

        if (style.getImage("auto_icon_name") == null) {
            val icon = BitmapFactory.decodeResource(mapView.resources, R.drawable.car)
            style.addImage("auto_icon_name", icon)
        }

        var source: Source? = style.getSource(tripAutoSource)
        if (source == null) {
            source = GeoJsonSource(tripAutoSource, FeatureCollection.fromFeatures(ArrayList<Feature>()))
            tripAutoGeoSource = source
            style.addSource(tripAutoGeoSource!!)
            val symbolLayer = SymbolLayer(tripAutoLayer, tripAutoSource)
            // Same zoom curve as the other car markers, except the size reaches 2.0 at zoom 18
            // instead of 1.5.
            symbolLayer.withProperties(
                iconSize(interpolate(exponential(1.3), zoom(), stop(0f, literal(0.35f)), stop(8f, literal(0.35f)), stop(18f, literal(2.0f)))),
                iconRotate(get("azimuth")),
                iconImage("auto_icon_name"),
                iconAllowOverlap(true)
            )
            style.addLayerAbove(symbolLayer, layerSeparator)
        } else {
            tripAutoGeoSource = source as GeoJsonSource
        }

        source = style.getSource(tripPathSource)
        if (source == null) {
            source = GeoJsonSource(tripPathSource, FeatureCollection.fromFeatures(ArrayList<Feature>()))
            tripPathGeoSource = source
            style.addSource(tripPathGeoSource!!)
            val lineLayer = LineLayer(tripPathLayer, tripPathSource).withProperties(
                    lineColor(ContextCompat.getColor(mapView.context, R.color.app_black)),
                    PropertyFactory.lineCap("round"),
                    PropertyFactory.lineJoin("round"),
                    lineWidth(4f)
            )
            style.addLayerBelow(lineLayer, layerSeparator)
        } else {
            tripPathGeoSource = source as GeoJsonSource
        }
    }

    private var compoundGeoSource: GeoJsonSource? = null
    /**
     * Creates the dotted blue-grey line source written by updateCompoundRoute, placed under the
     * separator with the other lines.
     */
    private fun addCompoundSource(style: Style) {
        var source: Source? = style.getSource(compoundAdrWithPathSource)
        if (source == null) {
            addSeparatorLayers(style)

            source = GeoJsonSource(compoundAdrWithPathSource, FeatureCollection.fromFeatures(ArrayList<Feature>()))
            compoundGeoSource = source
            style.addSource(compoundGeoSource!!)
            // Dash lengths are in line widths: a near-zero dash with round caps draws round dots,
            // each gap about 2 widths (about 8 px at width 4).
            val lineLayer = LineLayer(compoundAdrWithPathLayer, compoundAdrWithPathSource)
                    .withProperties(
                            lineDasharray(arrayOf<Float>(0.01f, 2f)),
                            lineColor(ContextCompat.getColor(mapView.context, R.color.blue_grey_300)),
                            PropertyFactory.lineCap("round"),
                            PropertyFactory.lineJoin("round"),
                            lineWidth(4f)
                    )
            style.addLayerBelow(lineLayer, layerSeparator)
        } else {
            compoundGeoSource = source as GeoJsonSource
        }
    }

    /**
     * Empties the data of every source already on the style while leaving sources, layers and
     * images in place. Sources not yet created are skipped by the safe cast. The cached route
     * lists used by updateRouteLayer are reset, so the next route update is uploaded again.
     */
    fun clearAllSources() {
        mapView.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(mapboxMap: MapboxMap) {
                val style = mapboxMap.style ?: return
                // One feature with an empty LineString is written to every source, which removes
                // its drawn content.
                val emptyFeature = Feature.fromGeometry(LineString.fromLngLats(ArrayList()))

                (style.getSource(pathSource) as? GeoJsonSource)?.setGeoJson(emptyFeature)
                (style.getSource(compoundAdrWithPathSource) as? GeoJsonSource)?.setGeoJson(emptyFeature)
                (style.getSource(addressesSource) as? GeoJsonSource)?.setGeoJson(emptyFeature)
                (style.getSource(autoMarkersSource) as? GeoJsonSource)?.setGeoJson(emptyFeature)

                (style.getSource(tripAutoSource) as? GeoJsonSource)?.setGeoJson(emptyFeature)
                (style.getSource(tripPathSource) as? GeoJsonSource)?.setGeoJson(emptyFeature)

                (style.getSource(predlagAutoSource1) as? GeoJsonSource)?.setGeoJson(emptyFeature)
                (style.getSource(predlagAutoSource2) as? GeoJsonSource)?.setGeoJson(emptyFeature)
                // Clearing these makes the next updateRouteLayer call upload its points even if
                // they equal the last list.
                primaryPathPoints = null
                secondaryPathPoints = null

                (style.getSource(predlagAutoMarkerSource) as? GeoJsonSource)?.setGeoJson(emptyFeature)
            }
        })
    }

    // Returns the second predlag source for any id except the second one itself; null gives the first
    fun pickAlternatePredlagSource(sourceId: String?): String {
        if (sourceId != null && sourceId != predlagAutoSource2) {
            return predlagAutoSource2
        }
        return predlagAutoSource1
    }

    /**
     * Replaces the dotted line content with the given features; an empty list clears it.
     */
    fun updateCompoundRoute(features: List<Feature>) {
        mapView.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(mapboxMap: MapboxMap) {
                val style = mapboxMap.style ?: return

                addCompoundSource(style)

                val featureCollection = FeatureCollection.fromFeatures(features)
                // The !! relies on addCompoundSource having set the field in this same callback.
                compoundGeoSource!!.setGeoJson(featureCollection)
            }
        })
    }

    fun updateAddressPoints(points: List<Point>) {
        // Features are built on the caller's side before the map is ready; the callback only
        // uploads them, replacing all address pins.
        val features = buildRouteFeatures(points)
        mapView.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(mapboxMap: MapboxMap) {
                val style = mapboxMap.style ?: return
                addAddressesSource(style)

                val collection = FeatureCollection.fromFeatures(features)
                addressesGeoSource!!.setGeoJson(collection)
            }
        })
    }

    /**
     * Shows one pin at origin that uses the arriving image; it replaces all address pins, since
     * the whole source data is swapped.
     */
    fun setArrivingMarker(origin: Point) {
        val featureProperties = JsonObject().apply { addProperty("icon_name", "arriving_icon_name") }
        val feat = Feature.fromGeometry(origin, featureProperties)
        mapView.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(mapboxMap: MapboxMap) {
                val style = mapboxMap.style ?: return
                addAddressesSourceSimple(style)

                // The arriving image itself comes from updateArrivingIcon; this method only sets
                // the feature that names it.
                addressesGeoSource!!.setGeoJson(feat)
            }
        })
    }

    /**
     * Writes the given features into the car-marker source, replacing all earlier markers.
     */
    fun updatePathRoute(features: List<Feature>) {
        mapView.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(mapboxMap: MapboxMap) {
                val style = mapboxMap.style ?: return
                addAutoMarkersSource(style)

                val featureCollection = FeatureCollection.fromFeatures(features)
                autoMarkersGeoSource?.setGeoJson(featureCollection)
            }
        })
    }

    /**
     * Replaces the black route line with one feature.
     */
    fun updatePathFeature(feature: Feature) {
        mapView.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(mapboxMap: MapboxMap) {
                val style = mapboxMap.style ?: return
                addPathSource(style)

                pathGeoSource!!.setGeoJson(feature)
            }
        })
    }

    /**
     * Writes one car feature into the predlag marker source, creating it on first use.
     */
    fun updateTripAutoFeature(feature: Feature) {
        mapView.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(mapboxMap: MapboxMap) {
                val style = mapboxMap.style ?: return
                addPredlagMarkerSource(style)

                predlagMarkerGeoSource!!.setGeoJson(feature)
            }
        })
    }

    /**
     * Both alternating sources are ensured first; an id equal to the first source goes there, and
     * any other id, null included, goes to the second.
     */
    fun updateLayerFeature(feature: Feature, sourceId: String?) {
        mapView.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(mapboxMap: MapboxMap) {
                val style = mapboxMap.style ?: return
                addPredlagSource1(style)
                addPredlagSource2(style)

                if (sourceId == predlagAutoSource1) {
                    predlagGeoSource1?.setGeoJson(feature)
                } else {
                    predlagGeoSource2?.setGeoJson(feature)
                }
            }
        })
    }

    /**
     * Last point lists uploaded to each alternating source, kept so equal lists are not sent
     * again.
     */
    private var primaryPathPoints: ArrayList<Point>? = null
    private var secondaryPathPoints: ArrayList<Point>? = null
    /**
     * Sends points as one LineString to the source picked by sourceId, as in updateLayerFeature,
     * then sets that layer's line sort key to lineZOrder. The sort key only orders features inside
     * one layer, so it is set on every call even when the points are unchanged.
     */
    fun updateRouteLayer(sourceId: String?, points: ArrayList<Point>, lineZOrder: Float) {
        mapView.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(mapboxMap: MapboxMap) {
                val style = mapboxMap.style ?: return
                addPredlagSource1(style)
                addPredlagSource2(style)

                if (sourceId == predlagAutoSource1) {
                    // ArrayList equality compares elements, so a new list with the same points in
                    // the same order skips the upload; the stored list is the caller's own object.
                    if (points != primaryPathPoints) {
                        val feature = Feature.fromGeometry(LineString.fromLngLats(points))
                        predlagGeoSource1?.setGeoJson(feature)
                        primaryPathPoints = points
                    }
                    predlagLineLayer1?.setProperties(PropertyFactory.lineSortKey(lineZOrder))
                } else {
                    if (points != secondaryPathPoints) {
                        val feature = Feature.fromGeometry(LineString.fromLngLats(points))
                        predlagGeoSource2?.setGeoJson(feature)
                        secondaryPathPoints = points
                    }
                    predlagLineLayer2?.setProperties(PropertyFactory.lineSortKey(lineZOrder))
                }
            }
        })
    }

    /**
     * Writes one car feature into the trip car source; addTripSources ensures both trip sources
     * and the car image first.
     */
    fun updatePredlagMarkerFeature(feature: Feature) {
        mapView.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(mapboxMap: MapboxMap) {
                val style = mapboxMap.style ?: return
                addTripSources(style)

                tripAutoGeoSource!!.setGeoJson(feature)
            }
        })
    }

    /**
     * Writes one feature into the trip path source, drawn as a black rounded line under the
     * separator.
     */
    fun updatePredlagFeature(feature: Feature) {
        mapView.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(mapboxMap: MapboxMap) {
                val style = mapboxMap.style ?: return
                addTripSources(style)

                tripPathGeoSource!!.setGeoJson(feature)
            }
        })
    }

    /**
     * Draws the arriving image: a time badge for a minute, or the man icon for null. Example: 5
     * then 5 with the image present does nothing on the second call; then null switches to the man
     * icon and sets -1; a second null does nothing.
     */
    fun updateArrivingIcon(minute: Int?) {
        mapView.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(mapboxMap: MapboxMap) {
                val style = mapboxMap.style ?: return
                // The missing-image check redraws when the style has no arriving image yet;
                // without it, a first call with minute 0 would match the starting index and add
                // nothing.
                if (minute != null && (arrivingIconIndex != minute || style.getImage("arriving_icon_name") == null)) {
                    arrivingIconIndex = minute
                    // The old image is removed before the new bitmap is added under the same id,
                    // so layers naming arriving_icon_name pick up the new picture.
                    style.removeImage("arriving_icon_name")
                    style.addImage("arriving_icon_name", iconProvider.createTimeBitmap(minute))
                } else if (minute == null && arrivingIconIndex != -1) {
                    style.removeImage("arriving_icon_name")
                    style.addImage("arriving_icon_name", iconProvider.getManIcon().getBitmap())
                    arrivingIconIndex = -1
                }
            }
        })
    }
}
