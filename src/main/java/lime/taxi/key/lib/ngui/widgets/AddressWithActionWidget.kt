/*
 * Inflates a row with an address block and an action block and fills it from an
 * AddressForMainForm. Taps on either block go to the IAddressWithAction held in actionObserver.
 * That field must be assigned before the first tap, because the listeners read it only when
 * clicked, and an unassigned lateinit throws at that point.
 */
package lime.taxi.key.lib.ngui.widgets

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import lime.taxi.key.id14.R
import lime.taxi.key.lib.dao.AddressMapHelper
import lime.taxi.key.lib.ngui.utils.debounce.setOnClickListenerWithDebounce

class AddressWithActionWidget : LinearLayout {
    lateinit var actionObserver: IAddressWithAction

    constructor(context: Context) : this(context, null) {}
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.address_with_action_widget, this)
    }

    fun setAddress(data: AddressMapHelper.AddressForMainForm, actionText: String, position: Int) {
        val addressName: TextView = findViewById(R.id.tvFirstLine)
        addressName.text = data.getFirstLine(this.context)
        val name: String? = data.getSecondLine()
        // An empty or null second line hides its view with GONE, so the row shrinks to one line. A
        // non-empty one sets the text and makes the view visible again, which matters when the
        // same widget is filled more than once.
        if (!TextUtils.isEmpty(name)) {
            this.findViewById<TextView>(R.id.tvSecondLine)
                .text = name
            this.findViewById<TextView>(R.id.tvSecondLine).visibility = View.VISIBLE
        } else {
            this.findViewById<TextView>(R.id.tvSecondLine).visibility = View.GONE
        }
        val addressTextL: LinearLayout = findViewById(R.id.llAddress)
        // Each call replaces the earlier listeners, and the lambdas capture this call's position
        // and actionText.
        addressTextL.setOnClickListenerWithDebounce {
            actionObserver.onAddressClick(position)
        }
        val action: LinearLayout = findViewById(R.id.llAction)
        action.setOnClickListenerWithDebounce { actionObserver.onActionClick(actionText) }
    }

    interface IAddressWithAction {
        fun onAddressClick(position: Int)
        fun onActionClick(tag: String)
    }
}
