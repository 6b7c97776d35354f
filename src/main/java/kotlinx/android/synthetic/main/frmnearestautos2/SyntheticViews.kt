// View accessors for R.layout.frmnearestautos2: the ids its fragment reads as properties,
// written out as findViewById in place of the Kotlin Android Extensions plugin.
package kotlinx.android.synthetic.main.frmnearestautos2

import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import lime.taxi.key.id14.R

val Fragment.llBack: LinearLayout get() = requireView().findViewById<LinearLayout>(R.id.llBack)!!
val Fragment.tvTitle: TextView get() = requireView().findViewById<TextView>(R.id.tvTitle)!!
val Fragment.progressBar: ProgressBar get() = requireView().findViewById<ProgressBar>(R.id.progressBar)!!
val Fragment.lvNearestAutos: RecyclerView get() = requireView().findViewById<RecyclerView>(R.id.lvNearestAutos)!!
