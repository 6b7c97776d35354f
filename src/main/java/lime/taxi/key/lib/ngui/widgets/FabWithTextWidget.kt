/*
 * Inflates its layout into itself and wraps a floating action button, a caption, a progress
 * overlay and a clickable container. The icon set through setIcon is remembered, so setWaitMode
 * can swap in an empty drawable while the progress overlay shows and put the icon back afterwards.
 * Child views are looked up through a map keyed by view id that is created on first lookup.
 */
package lime.taxi.key.lib.ngui.widgets

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeCompat
import com.google.android.material.floatingactionbutton.FloatingActionButton
import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.utils.debounce.setOnClickListenerWithDebounce

class FabWithTextWidget(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.fab_with_text_widget, this)
        // Lets child views draw outside this layout's bounds.
        clipChildren = false
    }
    /**
     * Kept so that setWaitMode(false) can restore the icon after the empty wait drawable.
     */
    private var icon: Drawable? = null

    fun setIcon(resId: Int, color: Int?) {
        icon = ContextCompat.getDrawable(context, resId)
        if (color!=null) {
            // mutate() gives this drawable its own state, so the SRC_IN tint does not spread to
            // other drawables loaded from the same resource.
            icon?.mutate()?.setColorFilter(androidx.core.graphics.BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_IN))
        }
        (getCachedView(R.id.fabButton) as FloatingActionButton).setImageDrawable(icon)
    }

    val isProgressVisible: Boolean
        get() = (getCachedView(R.id.flProgress) as FrameLayout).visibility == View.VISIBLE

    fun setBtnBackgroundTintList(color: Int) {
        (getCachedView(R.id.fabButton) as FloatingActionButton).backgroundTintList = ColorStateList.valueOf(color)
    }

    fun setBtnName(name: String) {
        (getCachedView(R.id.tvRating) as TextView).text = name
    }

    /**
     * Whatever click returns is discarded; only its side effects count.
     */
    fun <T> setClickListener(click: () -> T) {
        (getCachedView(R.id.llContainer) as LinearLayout).setOnClickListenerWithDebounce { click() }
    }

    fun setWaitMode(enabled: Boolean) {
        (getCachedView(R.id.flProgress) as FrameLayout).visibility = if (enabled) View.VISIBLE else View.GONE
        (getCachedView(R.id.fabButton) as FloatingActionButton).setImageDrawable(
                if (enabled) ContextCompat.getDrawable(context, R.drawable.empty_18dp) else icon)
    }

    private var viewCache: HashMap<Int, View?>? = null
    fun getCachedView(id:Int): View? {
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        // A null stored for a missing id does not stop the lookup, because the elvis operator
        // calls findViewById again.
        return cache[id] ?: findViewById<View> (id).also { cache[id] = it }
    }
}
