/*
 * Compound list row for an address: a header line, a first line with an added part, a second line,
 * a leading icon and a trailing chevron. The constructor inflates the row layout and fills it from
 * custom XML attributes. It tints the text, icon and chevron from theme colors and sets the
 * theme's selectable background. setAddress refills the row from an IAddressListItem and stores
 * that item as the tag. obtain reuses a passed row of this type or builds a new one with a
 * chevron.
 */
package lime.taxi.key.lib.ngui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.address.IAddressListItem

@SuppressLint("ResourceType")
class ListItemAddressWidget(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {
 	/**
 	 * Theme text colors, assigned in the constructor and used as fallbacks when the color setters
 	 * get null.
 	 */
 	private var primaryTextColor: Int
 	private var secondaryTextColor: Int

    /**
     * Looked up on every access rather than cached.
     */
    val textContainer: View get() = findViewById<LinearLayout>(R.id.llTextArea)

 	init {
        val inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.list_item_address_widget, this)

        // Styled properties
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ListItemAddressWidget, 0, 0)
        try {
            // The raw indices must match the attribute order in R.styleable.ListItemAddressWidget;
            // changing that order changes what each setter receives.
            setFirstLine(typedArray.getString(1))
            setFirstLineAdd(typedArray.getString(2))
            setSecondLine(typedArray.getString(5))
            setHeaderLine(typedArray.getString(3))
            setIcon(typedArray.getDrawable(4))
            setChevronIcon(typedArray.getDrawable(0))
        } finally {
            // Recycling in finally frees the TypedArray even if a setter throws.
            typedArray.recycle()
        }

 		// Standard properties
 		val typedArray2 = context.obtainStyledAttributes(attrs,
 			intArrayOf(
 				android.R.attr.textColorPrimary,
 				android.R.attr.textColorSecondary,
 				android.R.attr.selectableItemBackground), 0, 0)
 		try {
            // Indices 0, 1 and 2 follow the order of the intArrayOf above. Black is the fallback
            // for both colors. primaryTextColor has to be set before the next line, because
            // passing null there reads it.
            primaryTextColor = typedArray2.getColor(0, ContextCompat.getColor(context, R.color.Black))
            setFirstLineTextColor(null)

            findViewById<TextView>(R.id.tvFirstLineAdd).setTextColor(primaryTextColor)
            secondaryTextColor = typedArray2.getColor(1, ContextCompat.getColor(context, R.color.Black))
            findViewById<ImageView>(R.id.ivIcon).setColorFilter(secondaryTextColor,
                PorterDuff.Mode.SRC_IN)
            findViewById<ImageView>(R.id.ivChevron).setColorFilter(secondaryTextColor,
                PorterDuff.Mode.SRC_IN)
            // If the theme gives no selectableItemBackground, resource 0 is passed and the row has
            // no background.
            setBackgroundResource(typedArray2.getResourceId(2, 0))
        } finally {
            typedArray2.recycle()
        }
    }

 	fun setAddress(address: IAddressListItem) {
 		setHeaderLine(address.getExtra())
 		setFirstLine(address.getTitle())
 		setSecondLine(address.getSubtitle())

        // An item without an icon resource hides the icon, so a reused row does not keep the
        // previous icon.
        address.getIcon()?.let {
            setIcon(ContextCompat.getDrawable(context, it))
        } ?: run {
            setIcon(null)
        }

 		// setAddress does not reset the added first-line text or the line colors, so a reused row
 		// keeps any values set earlier by other calls.
 		setTag(address)
 	}

 	fun setChevronIcon(chevron: Drawable?) {
 		// A missing chevron is GONE and takes no space, while a missing icon is INVISIBLE and
 		// keeps its space.
 		findViewById<View>(R.id.ivChevron).visibility = if (chevron == null) GONE else VISIBLE
 		findViewById<ImageView>(R.id.ivChevron).setImageDrawable(chevron)
 	}

 	fun setFirstLine(firstLine: String?) {
 		(findViewById<View>(R.id.tvFirstLine) as TextView).text = firstLine
 	}

 	fun setFirstLineAdd(firstLineadd: String?) {
 		(findViewById<View>(R.id.tvFirstLineAdd) as TextView).text = firstLineadd
 	}

 	fun setFirstLineTextColor(color: Int?) {
 		// Passing null restores the theme's primary text color.
 		findViewById<TextView>(R.id.tvFirstLine).setTextColor(color ?: primaryTextColor)
 	}

 	fun setHeaderLine(headerLine: String?) {
 		// A null or empty header both hide the line and clear its text. setSecondLine follows the
 		// same rule.
 		if (headerLine == null || "" == headerLine) {
 			findViewById<TextView>(R.id.tvHeaderLine).visibility = GONE
 			findViewById<TextView>(R.id.tvHeaderLine).text = null
 		} else {
 			findViewById<TextView>(R.id.tvHeaderLine).visibility = VISIBLE
 			findViewById<TextView>(R.id.tvHeaderLine).text = headerLine
 		}
 	}

 	fun setIcon(icon: Drawable?) {
 		findViewById<View>(R.id.ivIcon).visibility = if (icon == null) INVISIBLE else VISIBLE
 		findViewById<ImageView>(R.id.ivIcon).setImageDrawable(icon)
 	}

 	fun setIvChevronColorFilter(color: Int) {
 		findViewById<ImageView>(R.id.ivChevron).setColorFilter(color, PorterDuff.Mode.SRC_IN)
 	}

 	fun setSecondLine(secondLine: String?) {
 		if (secondLine == null || "" == secondLine) {
 			findViewById<TextView>(R.id.tvSecondLine).visibility = GONE
 			findViewById<TextView>(R.id.tvSecondLine).text = null
 		} else {
 			findViewById<TextView>(R.id.tvSecondLine).visibility = VISIBLE
 			findViewById<TextView>(R.id.tvSecondLine).text = secondLine
 		}
 	}

 	fun setSecondLineTextColor(color: Int?) {
 		findViewById<TextView>(R.id.tvSecondLine).setTextColor(color ?: secondaryTextColor)
 	}

 	companion object {
 		fun create(context: Context?, address: IAddressListItem): ListItemAddressWidget {
            return ListItemAddressWidget(context, null).apply {
                setAddress(address)
            }
        }

 		fun obtain(context: Context, address: IAddressListItem, recycle: View?): ListItemAddressWidget {
 			// A null view or a view of another type gives a new row with the right-chevron
 			// drawable. A matching view is refilled in place and keeps its current chevron and
 			// colors.
 			if (recycle == null || recycle !is ListItemAddressWidget) {
 				return create(context, address).apply {
                    setChevronIcon(
                        ContextCompat.getDrawable(context, R.drawable.ic_chevron_right_black_18dp))
                }
 			} else {
 				recycle.setAddress(address)
 				return recycle
 			}
 		}
 	}
}
