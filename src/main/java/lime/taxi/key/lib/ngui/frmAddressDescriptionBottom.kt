/*
 * Bottom sheet where the user types a description for a favorite address. The Done key, the
 * hardware Enter key and the debounced OK button all end in submitDescription. That method rejects
 * blank text, then compares it with the display text of each recent history address and refuses a
 * match. A unique text is stored on the settings' address provider, and an EventAddFavoriteAddress
 * is posted. The keyboard is shown on resume and hidden on pause, and onDestroy tells the parent
 * fragment to close unless a save happened.
 */
package lime.taxi.key.lib.ngui

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener


import de.greenrobot.event.EventBus

import lime.taxi.key.id14.R
import lime.taxi.key.lib.service.ClientService
import lime.taxi.key.lib.ngui.address.HistoryAddressRec
import lime.taxi.key.lib.ngui.address.provider.AddressProvider
import lime.taxi.key.lib.ngui.utils.SnackbarUtils
import lime.taxi.key.lib.ngui.utils.debounce.setOnClickListenerWithDebounce
import lime.taxi.key.lib.ngui.widgets.CustomEditTextWidget

class frmAddressDescriptionBottom : BottomSheetDialogFragmentBase() {
    private val session: ClientService = ClientService.getInstance()
    private var addressProvider: AddressProvider? = null
    /**
     * Cleared once a favorite is saved, so onDestroy does not call onDescriptionSaved.
     */
    private var notifyParentOnDestroy: Boolean = true
    /**
     * Set through setParentDescription; onDestroy skips the notification when it was never set.
     */
    private lateinit var parentDescription: frmAddressDescription

    /**
     * Stops at the first history entry whose non-null display text matches the typed description
     * by AddressLabels.equalsTrimmed; only when none matches is the provider changed and the event
     * posted.
     */
    private fun saveFavoriteAddress(fullHistory: List<HistoryAddressRec>) {
        for (item in fullHistory) {
            if (item.toDisplayAddress().text != null &&
                    lime.taxi.key.lib.utils.AddressLabels.equalsTrimmed(view!!.findViewById<CustomEditTextWidget>(R.id.edDescription).text.toString(), item.toDisplayAddress().text)
            ) {
                //Here is prohibition to save address with such description
                SnackbarUtils.showAndLogSnackbar(view, getString(R.string.frmfavoriteaddressadd_notuniquedescr))
                return
            }
        }


        // addressProvider is set in onViewCreated, so this needs the view to have been created
        // first.
        addressProvider!!.setDescription(view!!.findViewById<CustomEditTextWidget>(R.id.edDescription).text.toString())
        notifyParentOnDestroy = false
        EventBus.getDefault().post(EventAddFavoriteAddress())
    }

    private fun submitDescription() {
        val text = view!!.findViewById<CustomEditTextWidget>(R.id.edDescription).text.toString()
        // The trim drops every character whose code is at or below the space character, so text
        // made only of spaces, tabs or newlines counts as empty.
        if (text.trim { it <= ' ' } == "") {
            SnackbarUtils.showAndLogSnackbar(view, getString(R.string.frmfavoriteaddressadd_notdescr))
        } else {
            val fullHistory = lime.taxi.key.lib.ngui.address.provider.AddressHistoryProvider
                    .getInstance()
                    .getLastAddresses()
            saveFavoriteAddress(fullHistory)
        }
    }

    fun setParentDescription(body: frmAddressDescription) {
        parentDescription = body
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.frmaddressdescription, container, false)

    override fun onDestroy() {
        super.onDestroy()
        // Both checks are needed: the flag stays true unless a save happened, and reading a
        // lateinit field that was never set would throw.
        if (notifyParentOnDestroy && ::parentDescription.isInitialized)
            parentDescription.onDescriptionSaved()
    }

    override fun onPause() {
        super.onPause()
        val etDescription = view!!.findViewById<CustomEditTextWidget>(R.id.edDescription)!!
        hideKeyboard(etDescription)
    }

    override fun onResume() {
        super.onResume()
        val etDescription = view!!.findViewById<CustomEditTextWidget>(R.id.edDescription)!!
        showKeyboard(etDescription)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initBottomSheet()

        view.findViewById<CustomEditTextWidget>(R.id.edDescription).setParent(this)

        //"Done" key processing
        val edText = view.findViewById<EditText>(R.id.edDescription)
        edText.setImeOptions(EditorInfo.IME_ACTION_DONE)
        view.findViewById<CustomEditTextWidget>(R.id.edDescription).setOnEditorActionListener(object : OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the Done action is consumed; other editor actions fall through to default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitDescription()
                    return true
                }
                return false
            }
        })

        //enter-key hardware processing
        view.findViewById<CustomEditTextWidget>(R.id.edDescription).setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(p0: View?, keyCode: Int, p2: KeyEvent?): Boolean {
                // Enter is consumed for both down and up events but submits only on down, so one
                // key press saves once.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (p2?.action == KeyEvent.ACTION_DOWN)
                        submitDescription()
                    return true
                }
                return false
            }
        })

        val settings = session.settings
        // Read after the listeners are attached but within the same call, so it is in place before
        // any user input arrives.
        addressProvider = settings.addressProvider

        val btn = view.findViewById<Button>(R.id.btnOK)
        btn.setOnClickListenerWithDebounce {
            submitDescription()
        }

    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
