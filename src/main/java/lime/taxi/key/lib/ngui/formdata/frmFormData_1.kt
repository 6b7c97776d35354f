/*
 * Fragment for cargo details, in which five text fields mirror keys of the session form map. The
 * fields are filled from the map when the view is built and written back on every keystroke. Its
 * companion holds map-only checks and helpers that the form manager calls without a fragment
 * instance, such as the button text and the list of non-cargo entries.
 */
package lime.taxi.key.lib.ngui.formdata

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.android.synthetic.main.frm_form_data_1.*
import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.ClientApplication

class frmFormData_1 : frmFormDataBase() {

    private fun createWatcher(fieldName: String): TextWatcher {
        return object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                setFormValue(fieldName, s?.toString())
            }
            override fun afterTextChanged(s: Editable) {}
        }
    }

    private fun restoreFields() {
        // Only keys present in the map are restored, and absent ones leave the field as inflated.
        formDataMap["cargo_length"]?.let { ed_cargo_length.setText(it) }
        formDataMap["cargo_width"]?.let { ed_cargo_width.setText(it) }
        formDataMap["cargo_height"]?.let { ed_cargo_height.setText(it) }
        formDataMap["cargo_weight"]?.let { ed_cargo_weight.setText(it) }
        formDataMap["cargo_descr"]?.let { edComment.setText(it) }
    }

    private fun showDescrError() {
        val error = getString(R.string.frm_form_data_1_need_enter)
        // Clears the error when a description is present.
        edComment.error = if (isDescrMissing(formDataMap)) error else null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frm_form_data_1, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs before the watchers are attached, so setting the restored text does not write the
        // same values back or trigger extra order checks.
        restoreFields()

        ed_cargo_length.addTextChangedListener(createWatcher("cargo_length"))
        ed_cargo_width.addTextChangedListener(createWatcher("cargo_width"))
        ed_cargo_height.addTextChangedListener(createWatcher("cargo_height"))
        ed_cargo_weight.addTextChangedListener(createWatcher("cargo_weight"))
        edComment.addTextChangedListener(createWatcher("cargo_descr"))
    }

    override fun validate(): Boolean {
        // hasMissingFields is true when the description is missing, and that result is returned as
        // is. The error is shown only in that case.
        val result = hasMissingFields(formDataMap)
        if(result) showDescrError()
        return result
    }

    companion object {
        private val cargoFields = listOf(
                "cargo_descr",
                "cargo_width",
                "cargo_height",
                "cargo_length",
                "cargo_weight"
        )

        private fun isDescrMissing(params: Map<String, String>?): Boolean {
            // A null map, an absent key or a whitespace-only value all count as missing.
            return params?.get("cargo_descr")?.trim()?.isEmpty() ?: true
        }

        fun isValid(values: Map<String, String?>?): Boolean {
            return true
        }

        private fun hasMissingFields(params: Map<String, String>?): Boolean {
            return isDescrMissing(params)
        }

        fun getCreateButtonText(): String {
            return ClientApplication.getInstance().getString(R.string.frm_form_data_1_create_button_suffix)
        }

        fun getExtraParams(params: Map<String, String>) : List<Pair<String, String>> {
            // Returns the entries whose keys are not cargo fields; for example, {cargo_width=2,
            // note=a} gives [(note, a)]. The input map is copied, not changed.
            val defaultParams = params.toMutableMap()
            for(fieldId in cargoFields)
                defaultParams.remove(fieldId)

            return defaultParams.toList()
        }
    }
}
