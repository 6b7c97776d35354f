/*
 * Shows a bottom sheet for editing the free-text comment on the order currently being composed.
 * The field is filled from the composing order held by the client service's order controller.
 * Saving trims the text, writes it straight back into that same object and dismisses the sheet.
 * Saving can be triggered by the keyboard's Done action, an Enter key press, or the debounced OK
 * button. The keyboard is shown on resume and hidden on pause.
 */
package lime.taxi.key.lib.ngui

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import kotlinx.android.synthetic.main.frmordercomment.*
import lime.taxi.key.id14.R
import lime.taxi.key.lib.dao.ComposingOrderData
import lime.taxi.key.lib.ngui.utils.debounce.setOnClickListenerWithDebounce
import lime.taxi.key.lib.service.ClientService

class frmBottomOrderComment : BottomSheetDialogFragmentBase() {


    private fun saveComment() {
        // There is no separate commit step, so the trimmed text is live in the shared order at
        // once; for example, "  near gate  " is stored as "near gate".
        getOrderData().comment = edComment.text.toString().trim()
        dismiss()
    }



    private fun getOrderData(): ComposingOrderData {
        return ClientService.getInstance().orderController.composingOrder
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.frmordercomment, container, false)
    }

    override fun onPause() {
        super.onPause()
        hideKeyboard(edComment)
    }

    override fun onResume() {
        super.onResume()
        // Posting defers the keyboard request until after the current UI work, so the field is
        // attached and can take focus.
        edComment.post { showKeyboard(edComment) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initBottomSheet()

        edComment.setParent(this)

        edComment.setText(getOrderData().comment)
        // Places the cursor after any existing comment; a null text gives position 0.
        edComment.setSelection(edComment.text?.length ?: 0)

        edComment.imeOptions = EditorInfo.IME_ACTION_DONE
        // Only the Done action is consumed; returning false for other actions leaves them to the
        // default handling.
        edComment.setOnEditorActionListener { _, actionId, event ->
            when(actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    saveComment()
                    true
                }
                else -> {
                    false
                }
            }
        }

        edComment.setOnKeyListener(object : View.OnKeyListener{
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                return when(keyCode) {
                    KeyEvent.KEYCODE_ENTER -> {
                        // Enter is consumed on both key down and key up, so no newline reaches the
                        // field, but the comment is saved only on key down, so one press saves
                        // once.
                        if (event?.action == KeyEvent.ACTION_DOWN) saveComment()
                        true
                    }
                    else -> false
                }
            }
        })

        btnOK.setOnClickListenerWithDebounce { saveComment() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
