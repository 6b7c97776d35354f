/*
 * Shows a vehicle number inside a wrapper that is hidden for null or empty input. A flag block is
 * shown only when the number fits one of two letter-digit patterns.
 */
package lime.taxi.key.lib.ngui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import lime.taxi.key.id14.R
import java.util.regex.Pattern

class AutoNumberWidget : LinearLayout {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val inflater = getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.auto_number_widget, this)
    }

    /**
     * Both patterns need one Cyrillic letter, three digits and two Cyrillic letters. The full form
     * adds a final group of two or three digits, so а123вс77 and а123вс777 match, while A123BC77
     * written in Latin letters matches neither.
     */
    private val fullNumberPattern = "^([а-яА-Я]\\d\\d\\d[а-яА-Я][а-яА-Я])(\\d\\d\\d?)$"
    private val plateNumberPattern = "^([а-яА-Я]\\d\\d\\d[а-яА-Я][а-яА-Я])$"

    fun setNumber(autoNum: String?) {
        // Null and "" take the else branch and hide the whole wrapper. The flag's visibility is
        // set only when a number is present.
        if (autoNum != null && autoNum.length > 0) {
            if (Pattern.matches(fullNumberPattern, autoNum) || Pattern.matches(plateNumberPattern, autoNum)) {
                val ruAutoNumber: LinearLayout = findViewById(R.id.llAutoNumberFlag)
                ruAutoNumber.setVisibility(View.VISIBLE)
            } else {
                val ruAutoNumber: LinearLayout = findViewById(R.id.llAutoNumberFlag)
                ruAutoNumber.setVisibility(View.GONE)
            }
            val autoNumberTv: TextView = findViewById(R.id.tvAutoNumber)
            autoNumberTv.text = autoNum
            val autoNumberWrapper: LinearLayout = findViewById(R.id.llAutoNumber)
            autoNumberWrapper.setVisibility(View.VISIBLE)
        } else {
            val autoNumberWrapper: LinearLayout = findViewById(R.id.llAutoNumber)
            autoNumberWrapper.setVisibility(View.GONE)
        }
    }
}
