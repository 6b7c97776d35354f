// View accessors for R.layout.frm_form_data_1: the ids its fragment reads as properties,
// written out as findViewById in place of the Kotlin Android Extensions plugin.
package kotlinx.android.synthetic.main.frm_form_data_1

import android.widget.EditText
import androidx.fragment.app.Fragment
import lime.taxi.key.id14.R

val Fragment.ed_cargo_length: EditText get() = requireView().findViewById<EditText>(R.id.ed_cargo_length)!!
val Fragment.ed_cargo_width: EditText get() = requireView().findViewById<EditText>(R.id.ed_cargo_width)!!
val Fragment.ed_cargo_height: EditText get() = requireView().findViewById<EditText>(R.id.ed_cargo_height)!!
val Fragment.ed_cargo_weight: EditText get() = requireView().findViewById<EditText>(R.id.ed_cargo_weight)!!
val Fragment.edComment: EditText get() = requireView().findViewById<EditText>(R.id.edComment)!!
