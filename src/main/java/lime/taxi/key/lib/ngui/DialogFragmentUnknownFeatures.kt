/*
 * Shows a confirmation dialog naming the features of the order being composed that
 * getUnknownFeaturesList picks out against the current cost estimate's feature list. The positive
 * button removes those features through removeUnknownFeaturesSaved and then tells removeListener,
 * passing the remembered flag. Cancel closes the dialog and changes nothing.
 */
package lime.taxi.key.lib.ngui

import android.app.Dialog
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import lime.taxi.key.id14.R
import lime.taxi.key.lib.service.ClientService
import lime.taxi.taxiclient.webAPIv2.EstimCostInfo

class DialogFragmentUnknownFeatures : DialogFragment() {
    var removeListener: ClickRemove? = null

    var remembered = false

    interface ClickRemove {
        fun onRemove(remember: Boolean)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val orderData = ClientService.getInstance().orderController.composingOrder
        val estimCost: EstimCostInfo? = ClientService.getInstance().orderController.estimCost
        val features = orderData.getUnknownFeaturesList(estimCost?.featureInfoList)
        val buf = StringBuilder()
        for (f in features) {
            buf.append(getString(R.string.dialog_unknown_features_features_item, f.name))
            // A comma follows every item that is not equal to the last element, so three features
            // give "a, b, c"; an empty list leaves buf empty and the message gets an empty feature
            // text.
            if (f != features.last()) buf.append(", ")
        }
        return AlertDialog.Builder(context!!)
            .setTitle(R.string.dialog_unknown_features_title)
            .setMessage(getString(R.string.dialog_unknown_features_message, buf, estimCost?.optionname ?: ""))
            .setPositiveButton(R.string.dialog_unknown_features_btn_ok) { dialog, which ->
                orderData.removeUnknownFeaturesSaved(estimCost?.featureInfoList ?: listOf())
                // With no cost estimate, an empty list is passed to the removal. The listener is
                // optional and is called only after the removal.
                if (removeListener != null) removeListener!!.onRemove(remembered)
            }.setNegativeButton(R.string.app_cancel) { dialog, which -> }
            .create()
    }
}
