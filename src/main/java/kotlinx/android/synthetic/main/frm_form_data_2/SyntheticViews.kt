// View accessors for R.layout.frm_form_data_2: the ids its fragment reads as properties,
// written out as findViewById in place of the Kotlin Android Extensions plugin.
package kotlinx.android.synthetic.main.frm_form_data_2

import android.widget.EditText
import androidx.fragment.app.Fragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import lime.taxi.key.id14.R

val Fragment.btnMinus: FloatingActionButton get() = requireView().findViewById<FloatingActionButton>(R.id.btnMinus)!!
val Fragment.edCountPeople: EditText get() = requireView().findViewById<EditText>(R.id.edCountPeople)!!
val Fragment.btnPlus: FloatingActionButton get() = requireView().findViewById<FloatingActionButton>(R.id.btnPlus)!!
val Fragment.edComment: EditText get() = requireView().findViewById<EditText>(R.id.edComment)!!
