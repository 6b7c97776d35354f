/*
 * Inflates an oval card button and, when built, applies its text, single-line and max-lines
 * settings from the ButtonOvalAccent styleable attributes. Callers can change each setting later
 * and attach a debounced click handler to the card.
 */
package lime.taxi.key.lib.ngui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.cardview.widget.CardView
import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.utils.debounce.setOnClickListenerWithDebounce

class ButtonOvalAccent : android.widget.LinearLayout {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.button_oval_accent, this)


        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ButtonOvalAccent, 0, 0)
        try {
            val label: String?
            val text: String

            // attribute indices: 2 = text, 1 = single line, 0 = max lines
            label = typedArray.getString(2)
            // A missing text attribute gives an empty label rather than null.
            text = label ?: ""
            setText(text)
            setSingleLine(typedArray.getBoolean(1, false))
            setMaxLines(typedArray.getInt(0, -1))
        } finally {
            typedArray.recycle()
        }
    }

    fun <T> setClickListenter(click: () -> T) {
        val button: CardView = findViewById(R.id.content)
        button.setOnClickListenerWithDebounce { click() }
    }

    fun setMaxLines(maxLines: Int) {
        // -1 is the default when the attribute is absent, and in that case the TextView's own max
        // lines are left unchanged.
        if (maxLines != -1) {
            val btnTxt: TextView = findViewById(R.id.tvText)
            btnTxt.setMaxLines(maxLines)
        }
    }

    fun setSingleLine(value: Boolean) {
        val btnTxt: TextView = findViewById(R.id.tvText)
        btnTxt.setSingleLine(value)
    }

    fun setText(text: String) {
        val btnTxt: TextView = findViewById(R.id.tvText)
        btnTxt.text = text
    }
}
