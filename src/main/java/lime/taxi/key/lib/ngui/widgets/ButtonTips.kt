/*
 * A compound tip button: the button_tips layout with btnOk and progressBar is inflated into this
 * LinearLayout, and btnOk starts with a coin icon tinted in the inverse primary text colour.
 * setWaitMode moves between the normal and the waiting state by changing three things together:
 * the progress bar, the button text colour and the left icon. isProgressVisible reads that state
 * back from the progress bar.
 */
package lime.taxi.key.lib.ngui.widgets

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.utils.debounce.setOnClickListenerWithDebounce

class ButtonTips : LinearLayout {
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * This body runs after the lazy delegates below have been created, so it may read
     * drawableCoins even though that property is declared later.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        (this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.button_tips, this)

        setImageDrawable(drawableCoins)
    }

    private val drawableCoins by lazy {
        requireNotNull(ContextCompat.getDrawable(context, R.drawable.coins)).also {
            // SRC_IN keeps the coin's shape and fills it completely with the theme colour.
            it.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(ContextCompat.getColor(context, R.color.theme_text_primary_inverse), BlendModeCompat.SRC_IN))
        }
    }

    private val emptyDrawable by lazy { requireNotNull(ContextCompat.getDrawable(context, R.drawable.empty_18dp)) }

    private fun setImageDrawable(drawable: Drawable) {
        findViewById<Button>(R.id.btnOk).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
    }

    /**
     * Only VISIBLE counts as shown; GONE and INVISIBLE both return false.
     */
    fun isProgressVisible(): Boolean{
        return findViewById<ProgressBar>(R.id.progressBar).visibility == View.VISIBLE
    }

    fun<T> setButtonClickListener(click: () -> T) = findViewById<Button>(R.id.btnOk).setOnClickListenerWithDebounce { click() }

    fun setWaitMode(value: Boolean) {
        findViewById<ProgressBar>(R.id.progressBar).visibility = if (value) View.VISIBLE else View.GONE
        findViewById<Button>(R.id.btnOk).setTextColor(if (value) ContextCompat.getColor(context, R.color.theme_button) else ContextCompat.getColor(context, R.color.theme_button_text))
        setImageDrawable(if (value) emptyDrawable else drawableCoins)
    }

}
