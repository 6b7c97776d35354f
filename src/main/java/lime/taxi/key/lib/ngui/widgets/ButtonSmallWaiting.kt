/*
 * Inflates a small button with a progress overlay and labels it from the first ButtonSmallWaiting
 * attribute. setWaitMode shows or hides the overlay, swaps the text colour, and removes or
 * restores the right-hand drawable. setImageRight remembers that drawable so it can be restored.
 */
package lime.taxi.key.lib.ngui.widgets

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.utils.debounce.setOnClickListenerWithDebounce

class ButtonSmallWaiting : FrameLayout {
    /**
     * Holds the first non-null drawable passed to setImageRight. Once it is non-null, later calls
     * never replace it.
     */
    private var defaultDrawable: Drawable? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.button_small_waiting, this)

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ButtonSmallWaiting, 0, 0)
        try {
            val btn: Button = findViewById(R.id.btnOk)
            btn.setText(typedArray.getString(0))

        } finally {
            typedArray.recycle()
        }

        // Turning off child clipping lets the children draw past their own bounds.
        this.setClipChildren(false)
    }

    fun <T> setBtnClickListener(block: () -> T) {
        val btn: Button = findViewById(R.id.btnOk)
        btn.setOnClickListenerWithDebounce { block() }
    }

    fun setImageRight(id: Drawable?) {
        if (defaultDrawable == null) defaultDrawable = id
        val btn: Button = findViewById(R.id.btnOk)
        btn.setCompoundDrawablesWithIntrinsicBounds(null, null, id, null)
    }

    fun setWaitMode(mode: Boolean) {
        val visible = if (mode) View.VISIBLE else View.GONE
        val wait: FrameLayout = findViewById(R.id.flProgress)
        wait.visibility = visible

        val btnTxtColor = if (mode) {
            ContextCompat.getColor(context, R.color.theme_button)
        } else {
            ContextCompat.getColor(context, R.color.theme_button_text)
        }
        val btnMakeOrder: Button = findViewById(R.id.btnOk)
        btnMakeOrder.setTextColor(btnTxtColor)

        // Call setImageRight before the first wait mode. Otherwise nothing is stored, and leaving
        // wait mode clears the drawable.
        setImageRight(if (mode) null else defaultDrawable)
    }
}
