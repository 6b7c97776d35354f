// View accessors for R.layout.frmcancelorder: the ids its fragment reads as properties,
// written out as findViewById in place of the Kotlin Android Extensions plugin.
package kotlinx.android.synthetic.main.frmcancelorder

import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import lime.taxi.key.id14.R

val Fragment.tvOrderInfo: TextView get() = requireView().findViewById<TextView>(R.id.tvOrderInfo)!!
val Fragment.tvReason: TextView get() = requireView().findViewById<TextView>(R.id.tvReason)!!
val Fragment.btnOK: Button get() = requireView().findViewById<Button>(R.id.btnOK)!!
