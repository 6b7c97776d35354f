/*
 * Routes form-data work for an order to one of three form implementations, chosen by the form id
 * of the current cost estimate held by the client service. Callers ask whether a form applies,
 * which fragment to show, how to validate and label the submit button, and finally build the
 * request. Each dispatch falls back to a neutral result when there is no estimate or the id is
 * unknown.
 */
package lime.taxi.key.lib.ngui.formdata

import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.ClientApplication
import lime.taxi.key.lib.ngui.formdata.formulations.FormDataFormulations
import lime.taxi.key.lib.ngui.formdata.formulations.FormData_3_Formulations
import lime.taxi.key.lib.service.ClientService
import lime.taxi.taxiclient.webAPIv2.EstimCostInfo
import lime.taxi.taxiclient.webAPIv2.ParamReqFormData

object FormDataManager {

    private fun getEstimCostList2(): List<EstimCostInfo> {
        return ClientService.getInstance().settings.cacheEstimCostInfoList
    }

    /**
     * Applies defaults for every form id in the cached estimate list, not only the current one, so
     * one map can gain minivan and loaders defaults together. The map passed in is changed and
     * then returned.
     */
    private fun addDefaultParams(params: HashMap<String, String>): Map<String, String> {
        for(eci in getEstimCostList2()) {
            when(eci.formId) {
                "loaders" -> frmFormData_3.putDefaultCount(params)
                "minivan" -> frmFormData_2.addDefaultPeople(params)
            }
        }
        return params
    }

    private fun buildParams(inputParams: Map<String, String>, isSkip: Boolean): Map<String, String> {
        // When the current form id is unknown or absent, getExtraParams returns every entry, so
        // all keys are removed and the result is empty. Example for cargo: {cargo_descr=box,
        // note=x} loses note and keeps cargo_descr.
        if(isSkip) {
            // keep only the fields that belong to the current form
            val formParams = HashMap(inputParams)
            for(p in getExtraParams(formParams)) {
                formParams.remove(p.first)
            }
            return formParams
        }
        return addDefaultParams(HashMap(inputParams))
    }

    private fun currentFormId() : String? {
        val opt = ClientService.getInstance()
        // Null when no estimate exists yet, and every dispatcher below then takes its fallback
        // branch.
        val estims = opt.orderController.estimCost ?: return null
        val formId = estims.formId
        return formId
    }

    fun hasFormData() : Boolean {
        when(currentFormId()) {
            "cargo" -> return true
            "minivan" -> return true
            "loaders" -> return true
        }
        return false
    }

    fun validateForm(formDataValues: Map<String, String>): Boolean {
        when(currentFormId()) {
            "cargo" -> return frmFormData_1.isValid(formDataValues)
            "minivan" -> return frmFormData_2.isValid(formDataValues)
            "loaders" -> return frmFormData_3.isValid(formDataValues)
        }

        return false
    }

    /**
     * Uses the id passed in rather than the current estimate, and has formulations only for
     * loaders.
     */
    fun getFormulations(formId: String?) : FormDataFormulations? {
        return when(formId) {
            "loaders" -> FormData_3_Formulations.INSTANCE
            else -> null
        }
    }

    fun createRequest(formDataMap: Map<String, String>, isSkip: Boolean): ParamReqFormData {
        return ParamReqFormData("1", buildParams(formDataMap, isSkip))
    }

    fun getSubmitButtonText(): String {
        when(currentFormId()) {
            "cargo" -> return frmFormData_1.getCreateButtonText()
            "minivan" -> return frmFormData_2.getCreateButtonText()
            "loaders" -> return frmFormData_3.getCreateButtonSuffix()
        }

        return ClientApplication.getInstance().getString(R.string.btn_make_order_default_suffix)
    }

    fun createFormFragment(): frmFormDataBase? {
        when(currentFormId()) {
            "cargo" -> return frmFormData_1()
            "minivan" -> return frmFormData_2()
            "loaders" -> return frmFormData_3()
        }

        return null
    }

    fun getExtraParams(params: Map<String, String>): List<Pair<String, String>> {
        // Without a known form, every entry counts as extra.
        return when(currentFormId()) {
            "cargo" -> frmFormData_1.getExtraParams(params)
            "minivan" -> frmFormData_2.getExtraParams(params)
            "loaders" -> frmFormData_3.excludeFormKeys(params)
            else -> params.toList()
        }
    }

}
