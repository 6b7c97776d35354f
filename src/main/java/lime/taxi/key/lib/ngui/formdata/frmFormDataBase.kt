/*
 * Base for order form fragments that share the session's form-data map for the order being
 * composed.
 */
package lime.taxi.key.lib.ngui.formdata

import androidx.fragment.app.Fragment
import lime.taxi.key.lib.service.ClientService

abstract class frmFormDataBase : Fragment() {

    protected val formDataMap: Map<String, String>
        get() = sessionFormData

    private val sessionFormData: MutableMap<String, String>
        get() = ClientService.getInstance().orderSession.composingOrder.formDataList

    protected fun setFormValue(key: String, value: String?) {
        // Blank input removes the key; non-blank input is stored untrimmed, and each change then
        // starts an asynchronous order check.
        if (value == null || value.trim() == "") {
            sessionFormData.remove(key)
        } else {
            sessionFormData[key] = value
        }
        ClientService.getInstance().orderController.composingOrder.checkOrderParamsAsync()
    }

    abstract fun validate(): Boolean

}
