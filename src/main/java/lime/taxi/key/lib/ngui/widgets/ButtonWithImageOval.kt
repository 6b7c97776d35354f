/*
 * An icon-and-text button inside a CardView that can show a pressed state. The constructor
 * inflates the layout and then applies six styleable attributes through the public setters: icon,
 * max lines, single line, text, text colour and text size. Each setter updates ivIcon or tvText
 * directly. statePressed swaps the card and text colours between fixed pressed colours and the
 * defaults, and the default text colour is captured from tvText after the attributes are applied.
 */
package lime.taxi.key.lib.ngui.widgets

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.utils.debounce.setOnClickListenerWithDebounce
import lime.taxi.key.lib.service.ClientService

class ButtonWithImageOval : LinearLayout {

    val colorCardDefault = ContextCompat.getColor(context, R.color.grey_100)
    /**
     * This stays Black only until the constructor replaces it with the XML colour. Later
     * setTextColor calls do not change it, so clearing statePressed returns to the constructor's
     * colour.
     */
    private var colorTextDefault = ContextCompat.getColor(context, R.color.Black)
    val colorCardPressed = ContextCompat.getColor(context, R.color.theme_accent)
    val colorTextPressed = ContextCompat.getColor(context, R.color.Black)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.button_with_image_oval, this)
        // In the layout editor the attributes are not read, so the preview shows the layout's own
        // defaults.
        if (!isInEditMode) {
            with(context.obtainStyledAttributes(attrs, R.styleable.ButtonWithImageOval, 0, 0)) {
                try {
                    setText(getString(3) ?: "")
                    setSingleLine(getBoolean(2, false))
                    setMaxLines(getInt(1, -1))
                    setIcon(getDrawable(0))
                    setTextColor(getColor(4, ContextCompat.getColor(context, R.color.app_grey)))
                    // The fallback is 14sp converted to pixels. setTextSize treats the value as
                    // pixels, so it is not scaled a second time.
                    setTextSize(getDimensionPixelSize(5, ClientService.getInstance().spToPx(14f)).toFloat())
                    colorTextDefault = findViewById<TextView>(R.id.tvText).currentTextColor
                } finally {
                    recycle()
                }
            }
        }
    }

    fun <T> setClickListenter(click: () -> T) =
            findViewById<CardView>(R.id.content).setOnClickListenerWithDebounce { click() }

    fun setIcon(drawable: Drawable?){
        findViewById<ImageView>(R.id.ivIcon).setImageDrawable(drawable)
    }

    fun setMaxLines(max: Int){
        // -1 is the "not set" value from the attribute read and leaves the TextView's own maxLines
        // unchanged.
        if (max == -1){ return }
        findViewById<TextView>(R.id.tvText).maxLines = max
    }

    fun setSingleLine(value: Boolean){
        findViewById<TextView>(R.id.tvText).setSingleLine(value)
    }

    fun setText(value: String){
        findViewById<TextView>(R.id.tvText).text = value
    }

    fun setTextColor(color: Int){
        findViewById<TextView>(R.id.tvText).setTextColor(color)
    }

    fun setTextSize(value: Float){
        findViewById<TextView>(R.id.tvText).setTextSize(TypedValue.COMPLEX_UNIT_PX, value)
    }

    var statePressed: Boolean = false
        set(value) {
            field = value
            if (value) { // is pressed
                findViewById<CardView>(R.id.content).setCardBackgroundColor(colorCardPressed)
                findViewById<TextView>(R.id.tvText).setTextColor(colorTextPressed)
            }
            else {
                findViewById<CardView>(R.id.content).setCardBackgroundColor(colorCardDefault)
                findViewById<TextView>(R.id.tvText).setTextColor(colorTextDefault)
            }

        }
}
