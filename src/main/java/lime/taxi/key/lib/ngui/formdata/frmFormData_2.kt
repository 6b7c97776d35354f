/*
 * Fragment for minivan orders, with a people count held in LiveData and changed by plus and minus
 * buttons, and a free-text description. One observer mirrors each count change to the edit field
 * and the session form map, while a text watcher writes the description. The companion supplies
 * map-only checks, the default count and the list of non-minivan entries for the form manager.
 */
package lime.taxi.key.lib.ngui.formdata

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import kotlinx.android.synthetic.main.frm_form_data_2.*
import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.ClientApplication

class frmFormData_2 : frmFormDataBase() {

    /**
     * Null until restoreFields sets the stored count or 5.
     */
    private val peopleCount = MutableLiveData<Int>()

    private fun setupButtons() {
        btnMinus.setOnClickListener {
            val person = peopleCount.value
            // The buttons keep the count between 1 and 10, so minus stops at 1 and plus at 10; for
            // example, 10 plus stays 10 and 2 minus gives 1. A null count becomes 1 or 2.
            if(person!=null)
            {
                if (person > 1)
                    peopleCount.value = person - 1
            }
            else
                peopleCount.value = 1
        }
        btnPlus.setOnClickListener {
            val person = peopleCount.value
            if(person!=null)
            {
                if (person < 10)
                    peopleCount.value = person + 1
            }
            else
                peopleCount.value = 2
        }

        edComment.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                setFormValue("minivan_descr", s?.toString())
            }
            override fun afterTextChanged(s: Editable) {}
        })
    }

    private fun restoreFields() {
        // A stored value that is not an integer makes toInt throw, and an absent value gives 5.
        peopleCount.value = formDataMap["minivan_count_people"]?.toInt() ?: 5
        formDataMap["minivan_descr"]?.let { edComment.setText(it) }
    }

    private fun showPeopleError() {
        val error = getString(R.string.frm_form_data_1_need_enter)
        edCountPeople.error = if (isPeopleCountMissing(formDataMap)) error else null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frm_form_data_2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registered before restoreFields so the restored or default count also reaches the
        // session map. LiveData delivers it once the fragment is started.
        peopleCount.observe(this, Observer { value: Int ->
            edCountPeople.error = null
            edCountPeople.setText(value.toString())
            setFormValue("minivan_count_people", value.toString())
        })

        restoreFields()
        setupButtons()

    }

    override fun validate(): Boolean {
        // True when the count key is absent, and the count field is then flagged.
        val result = hasMissingFields(formDataMap)
        if(result) showPeopleError()
        return result
    }

    companion object {

        private val minivanFields = listOf(
                "minivan_descr",
                "minivan_count_people"
        )

        private fun isPeopleCountMissing(fields: Map<String, String>?): Boolean {
            // Only absence counts as missing, so any stored string passes, even a non-numeric one.
            return fields?.get("minivan_count_people") == null
        }

        fun isValid(values: Map<String, String?>): Boolean {
            return true
        }

        private fun hasMissingFields(params: Map<String, String>?): Boolean {
            return isPeopleCountMissing(params)
        }

        fun addDefaultPeople(params: HashMap<String, String>) {
            // An existing count is kept whatever it is; otherwise "5" is written into the caller's
            // map.
            if(!params.containsKey("minivan_count_people"))
                params["minivan_count_people"] = 5.toString()
        }

        fun getCreateButtonText(): String {
            return ClientApplication.getInstance().getString(R.string.frm_form_data_2_create_button_suffix)
        }

        fun getExtraParams(params: Map<String, String>) : List<Pair<String, String>> {
            // Copies the map and drops the two minivan keys, leaving only the other entries.
            val defaultParams = params.toMutableMap()
            for(fieldId in minivanFields)
                defaultParams.remove(fieldId)

            return defaultParams.toList()
        }
    }
}
