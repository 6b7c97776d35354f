/*
 * An edit text that, when the back key arrives before the keyboard handles it, notifies the owning
 * bottom sheet and dismisses it. setParent must be called first, or reading the lateinit sheet
 * throws.
 */
package lime.taxi.key.lib.ngui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatEditText
import lime.taxi.key.lib.ngui.BottomSheetDialogFragmentBase

class CustomEditTextWidget : AppCompatEditText {
    private lateinit var sheet: BottomSheetDialogFragmentBase

    fun setParent(parent: BottomSheetDialogFragmentBase) {
        sheet = parent
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context,attrs)

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            sheet.onEditTextBackPressed(this)
            sheet.dismiss()
        }
        // Returning false leaves the key event unconsumed, so normal back handling continues.
        return false
    }
}
