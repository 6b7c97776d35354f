/*
 * Hosts an address-comment bottom sheet as a back-stack screen. Creating it shows the sheet, or
 * reuses one restored under the same tag, and links the sheet back here. The sheet then calls
 * closeSheet and onCommentSaved, and destroying this view dismisses the sheet.
 */
package lime.taxi.key.lib.ngui.suggest.comment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.AbstractBaseFragment

class frmAddressComment : AbstractBaseFragment() {


    private lateinit var bottomComment: frmBottomAddressComment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frmaddresscommentwrapper, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val fm = activity!!.supportFragmentManager
        val restored = fm.findFragmentByTag("frmAddressCommentLime") as? frmBottomAddressComment
        bottomComment = restored ?: frmBottomAddressComment()
        bottomComment.parent = this
        // Only a newly built sheet is shown, so a recreated activity does not get a second copy.
        if (restored == null) {
            bottomComment.show(fm, "frmAddressCommentLime")
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        bottomComment.dismiss()
    }

    fun closeSheet() {
        popBackStack()
    }

    lateinit var parent: IFrmAddressCommentParrent
    fun onCommentSaved() {
        parent.onCommentDismissed()
    }
}
