// View accessors for R.layout.frmordercomment: the ids its fragment reads as properties,
// written out as findViewById in place of the Kotlin Android Extensions plugin.
package kotlinx.android.synthetic.main.frmordercomment

import android.widget.Button
import androidx.fragment.app.Fragment
import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.widgets.CustomEditTextWidget

val Fragment.edComment: CustomEditTextWidget get() = requireView().findViewById<CustomEditTextWidget>(R.id.edComment)!!
val Fragment.btnOK: Button get() = requireView().findViewById<Button>(R.id.btnOK)!!
