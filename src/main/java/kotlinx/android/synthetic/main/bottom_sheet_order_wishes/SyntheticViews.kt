// View accessors for R.layout.bottom_sheet_order_wishes: the ids its fragment reads as properties,
// written out as findViewById in place of the Kotlin Android Extensions plugin.
package kotlinx.android.synthetic.main.bottom_sheet_order_wishes

import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.ListItemWidget

/**
 * Each read calls requireView() and findViewById again, with no caching; requireView throws
 * IllegalStateException while the fragment has no view, such as before onCreateView returns or
 * after onDestroyView.
 */
val Fragment.liTime: ListItemWidget get() = requireView().findViewById<ListItemWidget>(R.id.liTime)!!
/**
 * The !! turns an id absent from the current view into a NullPointerException at the read.
 */
val Fragment.liOrderComment: ListItemWidget get() = requireView().findViewById<ListItemWidget>(R.id.liOrderComment)!!
val Fragment.lvFeatures: LinearLayout get() = requireView().findViewById<LinearLayout>(R.id.lvFeatures)!!
val Fragment.fragment_child_content: FrameLayout get() = requireView().findViewById<FrameLayout>(R.id.fragment_child_content)!!
val Fragment.llCost: LinearLayout get() = requireView().findViewById<LinearLayout>(R.id.llCost)!!
val Fragment.tvCost: TextView get() = requireView().findViewById<TextView>(R.id.tvCost)!!
val Fragment.tvCostWithOutDiscount: TextView get() = requireView().findViewById<TextView>(R.id.tvCostWithOutDiscount)!!
val Fragment.ivCostInfo: ImageView get() = requireView().findViewById<ImageView>(R.id.ivCostInfo)!!
/**
 * btnOK is also declared for other layouts; the import decides which one a fragment uses, and each
 * looks up R.id.btnOK in the fragment's own view.
 */
val Fragment.btnOK: Button get() = requireView().findViewById<Button>(R.id.btnOK)!!
