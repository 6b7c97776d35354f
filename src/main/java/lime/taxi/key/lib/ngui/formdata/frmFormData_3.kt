/*
 * Holds the form step for loaders: a crew size set with minus and plus buttons and a free-text
 * work description, both written into the form data through setFormValue. The count lives in
 * countPeople, a LiveData whose observer copies each new value into edCountPeople and the form
 * map, so the buttons only change the LiveData. onViewCreated registers that observer, then
 * restores saved values, then attaches listeners. Restoring before the text watcher exists keeps
 * the saved description from being written back. The companion checks completeness, strips this
 * step's keys and seeds the default count, so callers need no instance.
 */
package lime.taxi.key.lib.ngui.formdata

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.google.android.material.floatingactionbutton.FloatingActionButton
import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.ClientApplication

class frmFormData_3 : frmFormDataBase() {

    /**
     * Current crew size. It has no value until restoreSavedValues sets one, and both button
     * handlers treat a missing value as a special case.
     */
    private val countPeople = MutableLiveData<Int>()

    companion object {
        // The two keys this step owns; excludeFormKeys drops exactly these.
        private val formKeys = listOf(
            "loaders_descr",
            "loaders_count_people"
        )

        fun isValid(data: Map<String, String>): Boolean {
            return true
        }

        private fun isIncomplete(data: Map<String, String>?): Boolean {
            return isCountNull(data) || isDescriptionEmpty(data)
        }

        // Only checks that the key is present, so any string counts as filled; a null map counts
        // as missing.
        private fun isCountNull(data: Map<String, String>?): Boolean {
            val loadersCount = data?.get("loaders_count_people")
            return loadersCount == null
        }

        // Treats a null map, a missing key or whitespace-only text as empty, e.g. "  " trims to ""
        // and counts as empty.
        private fun isDescriptionEmpty(data: Map<String, String>?): Boolean {
            val loadersDescr = data?.get("loaders_descr")
            return loadersDescr?.trim().isNullOrEmpty()
        }

        // Returns every other entry as a key/value pair, in the map's iteration order.
        fun excludeFormKeys(data: Map<String, String>): List<Pair<String, String>> {
            return data.entries
                .filter { it.key !in formKeys }
                .map { Pair(it.key, it.value) }
        }

        // Seeds "1" only when the key is absent, so an existing value is left as it is.
        fun putDefaultCount(data: HashMap<String, String>) {
            if (!data.containsKey("loaders_count_people")) {
                data["loaders_count_people"] = 1.toString()
            }
        }

        // Reads the string through the application instance, so it works without an attached
        // fragment.
        fun getCreateButtonSuffix(): String {
            return ClientApplication.getInstance().getString(
                R.string.frm_form_data_3_create_button_suffix
            )
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frm_form_data_3, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Подписываемся на изменения countPeople
        countPeople.observe(this, object : Observer<Int> {
            // Each new count clears the field's error, shows the number and stores it under
            // loaders_count_people. LiveData delivers it only while the fragment is at least
            // started, so the value set during restore arrives once the fragment starts.
            override fun onChanged(integer: Int) {
                view!!.findViewById<EditText>(R.id.edCountPeople).error = null
                view!!.findViewById<EditText>(R.id.edCountPeople).setText(integer.toString())
                setFormValue("loaders_count_people", integer.toString())
            }
        })

        restoreSavedValues()
        setupListeners()
    }

    override fun validate(): Boolean {
        // Errors are shown only when the count key is missing or the description is blank.
        val isIncomplete = isIncomplete(formDataMap)
        if (isIncomplete) {
            showValidationErrors()
        }
        return isIncomplete
    }

    private fun setupListeners() {
        // Кнопка уменьшения количества бригады
        view!!.findViewById<FloatingActionButton>(R.id.btnMinus).setOnClickListener {
            // Decrements down to a floor of 1, e.g. 1 stays 1; with no value yet it sets 1.
            val currentCount = countPeople.value
            if (currentCount != null) {
                if (currentCount > 1) {
                    countPeople.setValue(currentCount - 1)
                }
            } else {
                countPeople.setValue(1)
            }
        }

        // Кнопка увеличения количества бригады
        view!!.findViewById<FloatingActionButton>(R.id.btnPlus).setOnClickListener {
            // Increments up to a ceiling of 6, e.g. 6 stays 6; with no value yet it sets 2.
            val currentCount = countPeople.value
            if (currentCount != null) {
                if (currentCount < 6) {
                    countPeople.setValue(currentCount + 1)
                }
            } else {
                countPeople.setValue(2)
            }
        }

        // Обработчик ввода описания работ
        view!!.findViewById<EditText>(R.id.edComment).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Stores every edit, so the form map holds the field's current text.
                setFormValue("loaders_descr", s?.toString())
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    /**
     * Must run before setupListeners, because setting edComment's text with the watcher attached
     * would fire it. A missing count falls back to 1, e.g. no saved key gives countPeople 1.
     */
    private fun restoreSavedValues() {
        // Восстанавливаем сохранённые значения формы
        countPeople.setValue(
            formDataMap["loaders_count_people"]?.toInt() ?: 1
        )

        val savedDescription = formDataMap["loaders_descr"]
        if (savedDescription != null) {
            view!!.findViewById<EditText>(R.id.edComment).setText(savedDescription)
        }
    }

    /**
     * Sets or clears each field's error separately, so a corrected field loses its mark on the
     * next validation.
     */
    private fun showValidationErrors() {
        val errorText = getString(R.string.frm_form_data_1_need_enter)

        // Показываем ошибку для количества бригады если не заполнено
        view!!.findViewById<EditText>(R.id.edCountPeople).error =
            if (isCountNull(formDataMap)) errorText else null

        // Показываем ошибку для описания работ если пустое
        view!!.findViewById<EditText>(R.id.edComment).error =
            if (!isDescriptionEmpty(formDataMap)) null else errorText
    }
}
