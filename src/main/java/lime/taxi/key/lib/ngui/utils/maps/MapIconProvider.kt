/*
 * Builds Mapbox marker icons and keeps them cached for this provider instance. Vector drawables
 * are drawn into ARGB_8888 bitmaps at their intrinsic size and wrapped as Icons. Each icon is
 * created on its first request, and later calls return the same Icon object. The time label bitmap
 * is drawn from one inflated layout that is reused and re-measured on every call.
 */
package lime.taxi.key.lib.ngui.utils.maps

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.mapbox.mapboxsdk.annotations.Icon
import com.mapbox.mapboxsdk.annotations.IconFactory
import lime.taxi.key.id14.R

class MapIconProvider(private val context: Context) {

    /**
     * Inflated on the first createTimeBitmap call and then reused, so later calls only change the
     * text and redraw it.
     */
    private var timeView: View? = null

    private val iconFactory = IconFactory.getInstance(context)

    private var manIcon: Icon? = null
    private var finishIcon: Icon? = null
    private var waypointIcon: Icon? = null

    /**
     * requireNotNull throws IllegalArgumentException if the resource cannot be loaded.
     * Bitmap.createBitmap throws if the intrinsic width or height is not positive, for example -1
     * for a drawable with no intrinsic size.
     */
    private fun drawableToBitmap(@DrawableRes value: Int): Bitmap {
        val vectorDrawable = requireNotNull(ContextCompat.getDrawable(context, value))
        val bitmap = Bitmap.createBitmap(
            vectorDrawable.intrinsicWidth,
            vectorDrawable.intrinsicHeight, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        // A drawable draws inside its bounds, so the bounds must be set to the full bitmap before
        // draw or nothing useful is painted.
        vectorDrawable.setBounds(0, 0, vectorDrawable.intrinsicWidth, vectorDrawable.intrinsicHeight)
        vectorDrawable.draw(canvas)
        return bitmap
    }

    fun createTimeBitmap(time: Int): Bitmap {
        val view = timeView ?: LayoutInflater.from(context).inflate(R.layout.map_man_time, null).also {
            timeView = it
        }
        view.findViewById<TextView>(R.id.tvTime).text = time.toString()
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val bitmap = Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Layout gives the view and its children their positions, and it must run before draw for
        // the bitmap to show the text.
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        view.draw(canvas)
        return bitmap
    }

    /**
     * Memoized: the first call draws the bitmap and stores the Icon, and every later call returns
     * that stored Icon.
     */
    fun getManIcon(): Icon = manIcon ?: iconFactory.fromBitmap(drawableToBitmap(R.drawable.ic_map_man)).also {
        manIcon = it
    }

    /**
     * Unlike the other two icons, this one is loaded straight from the resource by IconFactory,
     * with no drawing step here.
     */
    fun getFinishIcon(): Icon = finishIcon ?: iconFactory.fromResource(R.drawable.map_finish).also {
        finishIcon = it
    }

    fun getWaypointIcon(): Icon = waypointIcon ?: iconFactory.fromBitmap(drawableToBitmap(R.drawable.ic_waypoint)).also {
        waypointIcon = it
    }


}
