/*
 * A button with a progress overlay: the button_waiting layout is inflated into this FrameLayout,
 * and btnOk takes its label from the first ButtonWaiting XML attribute. setWaitMode shows or hides
 * the flProgress frame and recolours the label. isProgressVisible reports that frame's state, so
 * it reflects the last setWaitMode call.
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

class ButtonWaiting : FrameLayout {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0) {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.button_waiting, this)

        with(context.obtainStyledAttributes(attrs, R.styleable.ButtonWaiting, 0, 0)) {
            try {
                findViewById<Button>(R.id.btnOk).apply {
                    // getString returns null when the attribute is absent, which leaves the button
                    // without text.
                    text = getString(0)
                }
            } finally {
                // The finally block returns the TypedArray to the pool even if reading it fails.
                recycle()
            }
        }

        setClipChildren(false)
    }



    fun isProgressVisible(): Boolean{
        return findViewById<FrameLayout>(R.id.flProgress).visibility == View.VISIBLE
    }

    fun<T> setBtnClickListener(click: () -> T) =
        findViewById<Button>(R.id.btnOk).setOnClickListenerWithDebounce { click() }

    fun setWaitMode(value: Boolean) {
        findViewById<FrameLayout>(R.id.flProgress).visibility = if (value) View.VISIBLE else View.GONE
        findViewById<Button>(R.id.btnOk).setTextColor(if (value) ContextCompat.getColor(context, R.color.theme_button) else ContextCompat.getColor(context, R.color.theme_button_text))
    }

}
