/*
 * Shows a payment row with an optional icon and two text lines. setStyle fills the row first from
 * the PayItemWidget XML attributes, and the setters can change it later. Each setter hides its
 * view when given nothing, so a row without an icon or second line shrinks to just the first line.
 */
package lime.taxi.key.lib.ngui.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import lime.taxi.key.id14.R

class PayItemWidget(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    private var viewCache: HashMap<Int, View>? = null

    init {
        val inflater = this.context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.pay_item_widget, this)
        // Runs after inflation because the setters look up the inflated child views.
        setStyle(attrs)
        // Remove extra font padding
        (findCachedView(R.id.tvFirstLine) as TextView).includeFontPadding = false
        (findCachedView(R.id.tvSecondLine) as TextView).includeFontPadding = false
    }

    fun setFirstLine(text: String?) {
        (findCachedView(R.id.tvFirstLine) as TextView).setText(text)
    }

    fun setIcon(d: Drawable?) {
        // A null drawable hides the icon with GONE so it takes no space. The drawable is still
        // assigned, which clears any previous image.
        if (d == null)
            (findCachedView(R.id.ivIcon) as ImageView).visibility = View.GONE
        else
            (findCachedView(R.id.ivIcon) as ImageView).visibility = View.VISIBLE
        (findCachedView(R.id.ivIcon) as ImageView).setImageDrawable(d)
    }


    fun setSecondLine(text: String?) {
        // Null and empty text both hide the second line and clear its text, so no old value stays
        // behind.
        if (text == null || ("" == text)) {
            (findCachedView(R.id.tvSecondLine) as TextView).visibility = View.GONE
            (findCachedView(R.id.tvSecondLine) as TextView).text = null
        } else {
            (findCachedView(R.id.tvSecondLine) as TextView).visibility = View.VISIBLE
            (findCachedView(R.id.tvSecondLine) as TextView).text = text
        }
    }

    @SuppressLint("ResourceType")
    fun setStyle(attrs: AttributeSet) {
        context.obtainStyledAttributes(attrs, R.styleable.PayItemWidget, 0, 0).also {
            try {
                // Attribute indices: 0 - first line, 2 - second line, 1 - icon
                setFirstLine(it.getString(0))
                setSecondLine(it.getString(2))
                setIcon(it.getDrawable(1))
            } finally {
                // Recycling in finally returns the TypedArray even when one of the setters throws.
                it.recycle()
            }
        }


    }

    /**
     * Each id is looked up once and then served from viewCache. A null lookup result is stored but
     * not reused, so it is searched again.
     */
    open fun findCachedView(id: Int): View? {
        if (viewCache == null) viewCache = hashMapOf()
        return viewCache!![id] ?: (findViewById<View>(id)).also { viewCache!![id] = it }
    }

}
