// View accessors for R.layout.frmchecktrip: the ids its fragment reads as properties,
// written out as findViewById in place of the Kotlin Android Extensions plugin.
package kotlinx.android.synthetic.main.frmchecktrip

import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.ListItemWidget
import lime.taxi.key.lib.ngui.widgets.ButtonWaiting

val Fragment.tvCostCaption: TextView get() = requireView().findViewById<TextView>(R.id.tvCostCaption)!!
val Fragment.llPay: LinearLayout get() = requireView().findViewById<LinearLayout>(R.id.llPay)!!
val Fragment.liPayType: ListItemWidget get() = requireView().findViewById<ListItemWidget>(R.id.liPayType)!!
val Fragment.bwOk: ButtonWaiting get() = requireView().findViewById<ButtonWaiting>(R.id.bwOk)!!
val Fragment.btnPayCash: Button get() = requireView().findViewById<Button>(R.id.btnPayCash)!!
val Fragment.llTips: LinearLayout get() = requireView().findViewById<LinearLayout>(R.id.llTips)!!
val Fragment.llTipsList: LinearLayout get() = requireView().findViewById<LinearLayout>(R.id.llTipsList)!!
