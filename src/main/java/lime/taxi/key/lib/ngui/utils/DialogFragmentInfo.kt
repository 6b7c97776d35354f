/*
 * Shows an alert whose title, message and button labels are read from the arguments Bundle under
 * the companion keys. The button actions live in fields set through setPositiveButton and
 * setNegativeButton. onCreateDialog builds the AlertDialog, and each button click looks up the
 * current field and runs its action if there is one.
 */
package lime.taxi.key.lib.ngui.utils

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import java.util.HashMap
import lime.taxi.key.id14.R

class DialogFragmentInfo: DialogFragment() {
    companion object {
        const val DLGFRAGINFO_TITLEKEY = "title"
        const val DLGFRAGINFO_MESSAGEKEY = "message"
        const val DLGFRAGINFO_POSITIVEBTNNAME = "positive_btn_name"
        const val DLGFRAGINFO_NEGATIVEBTNNAME = "negative_btn_name"
    }

    private var positiveButton: DialogBtnData? = null
    private var negativeButton: DialogBtnData? = null
    private val cache: HashMap<Any, Any?>? = null

    fun setNegativeButton(negativeButton: DialogBtnData?) {
        this.negativeButton = negativeButton
    }

    fun setPositiveButton(positiveButton: DialogBtnData?) {
        this.positiveButton = positiveButton
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The fragment needs arguments, such as those createDialog supplies. Without them, dialog
        // creation throws IllegalArgumentException.
        val args = arguments ?: throw java.lang.IllegalArgumentException("no valid arguments found")
        val title = args.getString(DLGFRAGINFO_TITLEKEY)
        val message = args.getCharSequence(DLGFRAGINFO_MESSAGEKEY)
        var positiveBtnText = args.getString(DLGFRAGINFO_POSITIVEBTNNAME)
        // A missing positive label becomes R.string.app_ok when a context is attached.
        if (positiveBtnText == null) {
            val ctx = context
            if (ctx != null) {
                positiveBtnText = ctx.getString(R.string.app_ok)
            }
        }
        val negativeBtnText = args.getString(DLGFRAGINFO_NEGATIVEBTNNAME)
        val b = AlertDialog.Builder(requireActivity())
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positiveBtnText) { dialogInterface, i ->
                val buttonData = getPositiveButton()
                buttonData?.let { data ->
                    data.action?.let { action ->
                        action.invoke()
                    }
                }
            }
        // The negative button exists only when a label was given.
        if (negativeBtnText != null)
            b.setNegativeButton(negativeBtnText) { dialogInterface, i ->
                val buttonData = getNegativeButton()
                buttonData?.let { data ->
                    data.action?.let { action ->
                        action.invoke()
                    }
                }
            }
        return b.create()
    }

    fun getNegativeButton(): DialogBtnData? {
        return negativeButton
    }

    fun getPositiveButton(): DialogBtnData? {
        return positiveButton
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    fun clearCache() {
        if (cache != null) cache.clear()
    }
}
