/*
 * The borderless variant of the waiting button inflates button_waiting_borderless and labels btnOk
 * from the first ButtonWaitingBorderless attribute. Its setWaitMode toggles the flProgress frame.
 * Unlike ButtonWaiting, it keeps the default child clipping and offers no visibility query.
 */
package lime.taxi.key.lib.ngui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.utils.debounce.setOnClickListenerWithDebounce

class ButtonWaitingBorderless : FrameLayout {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0) {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.button_waiting_borderless, this)

        with(context.obtainStyledAttributes(attrs, R.styleable.ButtonWaitingBorderless, 0, 0)) {
            try {
                findViewById<Button>(R.id.btnOk).apply {
                    text = getString(0)
                }
            } finally {
                recycle()
            }
        }

    }

    /**
     * The lambda's result is ignored, and clicks go through the debounce helper.
     */
    fun<T> setBtnClickListener(click: () -> T) =
        findViewById<Button>(R.id.btnOk).setOnClickListenerWithDebounce { click() }

    fun setWaitMode(value: Boolean) {
        findViewById<FrameLayout>(R.id.flProgress).visibility = if (value) View.VISIBLE else View.GONE
        // While waiting, the label turns transparent, so the text disappears but the button keeps
        // its size.
        findViewById<Button>(R.id.btnOk).setTextColor(if (value) ContextCompat.getColor(context, android.R.color.transparent) else ContextCompat.getColor(context, R.color.theme_button_text))
    }
}
