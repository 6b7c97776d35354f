/*
 * Wraps a single Material Chip that displays a RateTopic: assigning rateTopic writes its name as
 * the chip text and its idx as the chip tag. setStyle replaces the chip's look, and check and
 * click listeners are passed on to the chip.
 */
package lime.taxi.key.lib.ngui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CompoundButton
import android.widget.LinearLayout
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipDrawable
import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.utils.debounce.setOnClickListenerWithDebounce
import lime.taxi.taxiclient.webAPIv2.RateTopic

class ChipWidget : LinearLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.chip_widget, this)
        // The property initializer fills the backing field without calling the setter, so this
        // assignment is what first writes the default topic onto the chip.
        rateTopic = defaultRateTopic
        clipChildren = false
    }

    fun setStyle(style: Int){
        val chipDrawable = ChipDrawable.createFromAttributes(context!!, null, 0, style)
        findViewById<Chip>(R.id.chip).setChipDrawable(chipDrawable)

        // This self-assignment runs the setter again, so the topic's name and idx are written back
        // onto the chip after the drawable swap.
        rateTopic = rateTopic
    }

    private val defaultRateTopic = RateTopic(-1,
            resources.getString(R.string.chip_other_trip_description_name))

    var rateTopic: RateTopic = defaultRateTopic
        set(value) {
            field = value
            findViewById<Chip>(R.id.chip).also {
                it.text = value.name
                it.tag = value.idx
            }
        }

    fun setCheckedChangeListener(checkedChangeListener: CompoundButton.OnCheckedChangeListener?){
        findViewById<Chip>(R.id.chip).setOnCheckedChangeListener(checkedChangeListener)
    }

    fun<T> setOnChipClickListener(clicked: () -> T) = findViewById<Chip>(R.id.chip).setOnClickListenerWithDebounce { clicked() }
}
