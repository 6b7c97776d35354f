/*
 * Shows a card with a two-line address and an icon tinted with the theme accent. setAddress fills
 * both lines, hides the second line when it is blank, and hides the whole card when both texts are
 * empty. setClickListener attaches a debounced tap handler to the card.
 */
package lime.taxi.key.lib.ngui.widgets

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.utils.debounce.setOnClickListenerWithDebounce

class AddressInfoFrmFromMapWidget : LinearLayout {

    /**
     * This is the only constructor, the one used when the widget is inflated from XML with
     * attributes.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.address_info_layout, this)
        findViewById<ImageView>(R.id.ivAddressIcon).setColorFilter(

                ContextCompat.getColor(context, R.color.theme_accent),
                PorterDuff.Mode.SRC_IN
        )
    }


    /**
     * It checks the raw text, not the trimmed text. Example: setAddress("", " ") hides the second
     * line because it is blank, but the card stays visible because " " is not empty.
     */
    private fun updateAddressVisibility() {
        if (findViewById<TextView>(R.id.tvFirstLine).text.isEmpty() && findViewById<TextView>(
                        R.id.tvSecondLine
            ).text.isEmpty()) {
            findViewById<CardView>(R.id.llAddress).setVisibility(View.GONE)
        } else {
            findViewById<CardView>(R.id.llAddress).setVisibility(View.VISIBLE)
        }
    }

    fun setAddress(fistLine: String, secondLine: String) {
        findViewById<TextView>(R.id.tvSecondLine)
                .setVisibility(if (secondLine.trim().isEmpty()) View.GONE else View.VISIBLE)
        findViewById<TextView>(R.id.tvFirstLine).setText(fistLine)
        findViewById<TextView>(R.id.tvSecondLine).setText(secondLine)
        updateAddressVisibility()
    }

    /**
     * The lambda's result is discarded; the type parameter lets a lambda returning any type be
     * passed.
     */
    fun <T> setClickListener(click: () -> T) {
        findViewById<CardView>(R.id.llAddress)
                .setOnClickListenerWithDebounce { click() }
    }
}
