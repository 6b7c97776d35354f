/*
 * Inflates a vehicle info card and tints its grey icon when it is built. Callers can reach the
 * auto image, set a rating and attach a debounced click handler to the container.
 */
package lime.taxi.key.lib.ngui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.utils.debounce.setOnClickListenerWithDebounce

class AutoInfoWidget : android.widget.LinearLayout {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.auto_info_widget, this)
        val iv: ImageView = findViewById(R.id.ivGreyIcon)
        // SRC_IN paints the icon in app_grey but keeps its alpha shape.
        iv.setColorFilter(ContextCompat.getColor(context, R.color.app_grey), android.graphics.PorterDuff.Mode.SRC_IN)
    }

    fun getIvAuto(): ImageView {
        return findViewById(R.id.ivAuto)
    }

    fun <T> setClickListener(click: () -> T) {
        val autoInfo: LinearLayout = findViewById(R.id.llContainer)
        autoInfo.setOnClickListenerWithDebounce { click() }
    }

    fun setRating(rating: Double) {
        val tvRating: TextView = findViewById(R.id.tvRating)
        // Double.toString prints the value without rounding, so 4.0 shows as "4.0" and 4.75 as
        // "4.75".
        tvRating.text = rating.toString()
    }
}
