/*
 * A horizontal strip that shows a coupon message on a fixed background and is built with view
 * binding. After creation, only the message text and its maximum width can be changed.
 */
package lime.taxi.key.lib.ngui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import lime.taxi.key.id14.R
import app.ui.binding.AutoCouponBinding

class ChoosedCouponAutomaticallyWidget(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * This generates the one- and two-argument constructors that code and XML inflation need, with
     * defStyleAttr 0.
     */
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null): this(context, attrs, 0)

    private val binding: AutoCouponBinding

    /**
     * The width is in pixels.
     */
    fun setMaxMessageWidth(value: Int) = binding.message.setMaxWidth(value)
    fun setMessage(message: String?) {
        binding.message.text = message
    }

    init {
        binding = AutoCouponBinding.inflate((context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater), this)

        orientation = HORIZONTAL

        background = ContextCompat.getDrawable(context, R.drawable.choosed_coupon_automatically_background)
    }
}
