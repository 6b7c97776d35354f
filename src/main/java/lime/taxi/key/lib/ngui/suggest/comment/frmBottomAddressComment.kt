/*
 * Collects a free-text comment for the last selected address in a bottom sheet that talks to the
 * frmAddressComment wrapper both ways. The button, IME Done or Enter trims the text, saves it
 * through the shared AddressProvider and notifies the wrapper, and only a MapAddress may take an
 * empty comment. Dismissing the sheet any other way closes the wrapper from onDestroyView, and the
 * pending flag stops the save path from closing it twice.
 */
package lime.taxi.key.lib.ngui.suggest.comment

import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.TextView
import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.BottomSheetDialogFragmentBase
import lime.taxi.key.lib.ngui.address.LimeCityAddress
import lime.taxi.key.lib.ngui.address.MapAddress
import lime.taxi.key.lib.ngui.address.provider.AddressProvider
import lime.taxi.key.lib.ngui.utils.SnackbarUtils
import lime.taxi.key.lib.ngui.utils.debounce.setOnClickListenerWithDebounce
import lime.taxi.key.lib.ngui.widgets.CustomEditTextWidget
import lime.taxi.key.lib.service.ClientService

class frmBottomAddressComment : BottomSheetDialogFragmentBase() {

    // cleared once the comment is saved, so destroying the sheet does not close the wrapper again
    private var parentRefreshPending: Boolean = true


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frmaddresscomment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Reached when the sheet is swiped away or backed out of, so the wrapper screen is popped
        // instead of staying empty. The wrapper must already have set parent.
        if (parentRefreshPending) {
            parent.closeSheet()
        }
    }

    private lateinit var addressProvider: AddressProvider

    override fun onResume() {
        super.onResume()
        showKeyboard(requireView().findViewById(R.id.edComment))
    }

    override fun onPause() {
        super.onPause()
        hideKeyboard(requireView().findViewById(R.id.edComment))
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initBottomSheet()

        requireView().findViewById<CustomEditTextWidget>(R.id.edComment).setParent(this)
        requireView().findViewById<CustomEditTextWidget>(R.id.edComment).run {
            imeOptions = EditorInfo.IME_ACTION_DONE
            setOnEditorActionListener(TextView.OnEditorActionListener { textView, actionId, keyEvent ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onConfirmClicked()
                    return@OnEditorActionListener true
                }
                return@OnEditorActionListener false
            })
            // Every Enter event is consumed, so no newline reaches the field. Confirmation fires
            // only on ACTION_DOWN, so each key press confirms once and not again on ACTION_UP.
            setOnKeyListener(View.OnKeyListener { view, keyCode, keyEvent ->
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (keyEvent.action == KeyEvent.ACTION_DOWN) onConfirmClicked()
                    return@OnKeyListener true
                }
                return@OnKeyListener false
            })
        }
        addressProvider = ClientService.getInstance().settings.addressProvider
        // The description text depends on the kind of address. For any other type, the layout's
        // default text stays.
        if (addressProvider.lastSelectedAddress is LimeCityAddress)
            (requireView().findViewById<TextView>(R.id.descr)).setText(R.string.frmaddresscomment_descr_city)
        if (addressProvider.lastSelectedAddress is MapAddress)
            (requireView().findViewById<TextView>(R.id.descr)).setText(R.string.frmaddresscomment_descr_map_adr)
        requireView().findViewById<Button>(R.id.btnOK).setOnClickListenerWithDebounce {
            onConfirmClicked()
        }
    }

    fun onConfirmClicked() {
        // Trimming drops every character up to a space, so text made only of blanks and control
        // characters, such as spaces and tabs, counts as empty.
        val enteredComment = requireView().findViewById<CustomEditTextWidget>(R.id.edComment).getText().toString().trim { it <= ' ' }
        if (TextUtils.isEmpty(enteredComment)) {
            val curAddr = addressProvider.lastSelectedAddress
            // A map point may go without a comment: it is marked as set by the user and an empty
            // comment is stored. Every other address type requires text.
            if (curAddr is MapAddress) {
                curAddr.setUserSet(true)
                saveComment()
            } else
                SnackbarUtils.showSnackbarRes(view, R.string.addr_need_comment)
        } else
            saveComment()
    }

    private fun saveComment() {
        // The flag is cleared before closeSheet. When the pop tears down the wrapper, the wrapper
        // dismisses this sheet, and onDestroyView then does not call closeSheet again.
        parentRefreshPending = false
        parent.closeSheet()
        addressProvider.setComment(requireView().findViewById<CustomEditTextWidget>(R.id.edComment).getText().toString().trim { it <= ' ' })
        parent.onCommentSaved()
    }

    lateinit var parent: frmAddressComment



}
