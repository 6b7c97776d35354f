/*
 * Helpers for a Mapbox map: they hide the logo, attribution and compass and place their margins,
 * build a camera update that fits given bounds inside padded view edges, and skip
 * MapView.onDestroy on a fixed list of device names. BoundsCameraUpdate does its fitting only when
 * the map asks it for a camera position, projecting the bounds' corners to screen space, deriving
 * a zoom from the padded view size and centering on the padded box.
 */
package lime.taxi.key.lib.utils;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.view.Gravity;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Projection;
import com.mapbox.mapboxsdk.maps.UiSettings;
import com.mapbox.mapboxsdk.utils.MathUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import lime.taxi.key.lib.service.ClientService;

/**
 * Map UI and camera helpers.
 */
public class MapCameraUtils {
    // Devices on which destroyMapViewIfAllowed does nothing
    static String[] excludedDevices = new String[]{"ville", "villec2", "ASUS_Z007", "ASUS_Z00D",
            "msm8x25q_i2", "C1905", "arubaslim", "E5823", "u0", "P731A20", "t03g", "vivo",
            "LT26w", "vee7ds", "delos3geur", "cp3dug", "ST26i", "Fly", "GT-I9100",
            "primou", "msm8625_d9", "ASUS_T00I"};
    /**
     * Set form of the device list, so the check in destroyMapViewIfAllowed is a hash lookup on
     * Build.DEVICE, matched exactly and case-sensitively.
     */
    static Set<String> excludedDeviceSet = new HashSet<>(Arrays.asList(excludedDevices));

    public static void setupCameraPadding(UiSettings uiSettings, boolean withOffset, int mapMargin) {
        uiSettings.setLogoEnabled(false);
        uiSettings.setAttributionEnabled(false);
        uiSettings.setCompassEnabled(false);
        applyMapPadding(uiSettings, withOffset, mapMargin);
    }

    public static void applyMapPadding(UiSettings uiSettings, boolean withOffset, int mapMargin) {
        if (withOffset) {
            // With offset, the logo's current top margin is the unit: a top margin of 16 and
            // mapMargin 3 give margins 16, 16, 48, 48, and logo and attribution move to the top
            // end corner.
            int offset = uiSettings.getLogoMarginTop();

            uiSettings.setLogoMargins(
                    offset, offset,
                    mapMargin * offset, mapMargin * offset
            );
            uiSettings.setLogoGravity(Gravity.END | Gravity.TOP);
            uiSettings.setAttributionGravity(Gravity.END | Gravity.TOP);
        } else {
            ClientService service = ClientService.getInstance();

            // Without offset, mapMargin is a dp value converted to pixels and applied only as the
            // bottom margin of logo and attribution; their other margins keep their current
            // values.
            int margin = service.dipToPx(mapMargin);

            uiSettings.setLogoGravity(Gravity.START | Gravity.BOTTOM);
            uiSettings.setAttributionGravity(Gravity.START | Gravity.BOTTOM);
            uiSettings.setLogoMargins(uiSettings.getLogoMarginLeft(), uiSettings.getLogoMarginTop(), uiSettings.getLogoMarginRight(), margin);
            uiSettings.setAttributionMargins(uiSettings.getAttributionMarginLeft(), uiSettings.getAttributionMarginTop(), uiSettings.getAttributionMarginRight(), margin);
        }
    }

    public static CameraUpdate boundsWithPadding(LatLngBounds bounds, int left, int top, int right, int bottom) {
        return new BoundsCameraUpdate(bounds, left, top, right, bottom);
    }

    public static CameraUpdate boundsWithEqualPadding(LatLngBounds bounds, int padding) {
        return boundsWithPadding(bounds, padding, padding, padding, padding);
    }

    /**
     * CameraUpdate that fits a LatLngBounds into the map view minus pixel padding in left, top,
     * right, bottom order, with tilt and bearing reset to zero. The array constructor reads
     * exactly the first four entries in that order.
     */
    static final class BoundsCameraUpdate implements CameraUpdate {

        private LatLngBounds bounds;
        private RectF padding;

        public BoundsCameraUpdate(LatLngBounds bounds, int[] padding) {
            this(bounds, new RectF(padding[0], padding[1], padding[2], padding[3]));
        }

        public BoundsCameraUpdate(LatLngBounds bounds, int left, int top, int right, int bottom) {
            this(bounds, new int[]{left, top, right, bottom});
        }

        public BoundsCameraUpdate(LatLngBounds bounds, RectF padding) {
            this.bounds = bounds;
            this.padding = padding;
        }

        @Override
        public CameraPosition getCameraPosition(MapboxMap mapboxMap) {
            Projection projection = mapboxMap.getProjection();
            UiSettings uiSettings = mapboxMap.getUiSettings();

            RectF padding = getPadding();

            // min and max start at opposite extremes so the first projected corner sets both.
            PointF max = new PointF(-Float.MAX_VALUE, -Float.MAX_VALUE);
            PointF min = new PointF(Float.MAX_VALUE, Float.MAX_VALUE);

            float viewHeight = uiSettings.getHeight();

            LatLng[] points = getBounds().toLatLngs();

            for (LatLng coordinate : points) {

                PointF point = projection.toScreenLocation(coordinate);
                min.x = Math.min(min.x, point.x);
                max.x = Math.max(max.x, point.x);
                // Y is flipped to count up from the bottom of the view, so top padding lies on the
                // max side; it is flipped back before unprojecting the center.
                min.y = Math.min(min.y, viewHeight - point.y);
                max.y = Math.max(max.y,  viewHeight - point.y);
            }

            float clientWidth = max.x - min.x;
            float clientHeight = max.y - min.y;

            // Scale factors relative to the current zoom: a view 1000 px wide with 50 px padding
            // each side and bounds spanning 450 px gives 900 / 450 = 2.
            float dxZoom = (uiSettings.getWidth() - padding.left - padding.right) / clientWidth;
            float dyZoom = (uiSettings.getHeight() - padding.top - padding.bottom) / clientHeight;

            // The smaller factor is taken so the bounds fit in both directions.
            float finalZoom = dxZoom < dyZoom ? dxZoom : dyZoom;

            // calculateZoom turns the scale factor into a zoom level, which is then clamped to the
            // map's minimum and maximum zoom.
            double newZoom = MathUtils.clamp(projection.calculateZoom(finalZoom), (float) mapboxMap.getMinZoomLevel(),
                    (float) mapboxMap.getMaxZoomLevel());

            // Padding is divided by the scale to express it in current screen pixels, widening the
            // box by right and top padding at its upper corner and by left and bottom padding at
            // its lower corner.
            PointF offsetPoint = new PointF(max.x + padding.right / finalZoom, max.y + padding.top / finalZoom);
            PointF sw = new PointF(min.x - padding.left / finalZoom, min.y - padding.bottom / finalZoom);

            // The target is the middle of the padded box, so more padding on one side shifts the
            // target toward that side and the bounds away from it.
            PointF mc = new PointF((offsetPoint.x + sw.x) / 2, (offsetPoint.y + sw.y) / 2);
            mc.y = viewHeight - mc.y;
            LatLng center = projection.fromScreenLocation(mc);

            return new CameraPosition.Builder()
                    .target(center)
                    .zoom((float) newZoom)
                    .tilt(0.d)
                    .bearing(0.d)
                    .build();
        }

        public RectF getPadding() {
            return padding;
        }

        public LatLngBounds getBounds() {
            return bounds;
        }
    }

    public static void destroyMapViewIfAllowed(MapView mapView) {
        String deviceName = Build.DEVICE;

        // Devices in the set never get onDestroy called on their map view.
        if (!excludedDeviceSet.contains(deviceName)) {
            mapView.onDestroy();
        }
    }

    public static void applyDefaultPadding(UiSettings uiSettings) {
        // Default setup: no offset and a 34 dp bottom margin for logo and attribution.
        MapCameraUtils.setupCameraPadding(uiSettings, false, 34);
    }
}
