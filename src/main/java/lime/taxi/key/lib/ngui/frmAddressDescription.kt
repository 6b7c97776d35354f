/*
 * Hosts the description bottom sheet on a blank view. Showing the view shows the sheet, and
 * destroying the view dismisses it. The sheet calls onDescriptionSaved to pop this fragment off
 * the back stack.
 */
package lime.taxi.key.lib.ngui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import lime.taxi.key.id14.R

class frmAddressDescription : AbstractBaseFragment() {
    fun onDescriptionSaved() {
        popBackStack()
    }

    private val bottom = frmAddressDescriptionBottom()

    /**
     * Links the sheet back to this fragment at construction, before any view exists.
     */
    init {
        bottom.setParentDescription(this)
    }

    lateinit var backstackTag : String
   companion object {
       @JvmStatic
       fun newInstance(backstacktag: String?): frmAddressDescription {
           var view = frmAddressDescription()
           var args = Bundle()
           args.putString("backstacktag", backstacktag)
           view.arguments = args
           return view
       }
   }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.frmblank, container, false).apply {
        arguments?.let {
            if(it.containsKey("backstacktag"))
                // Set only when the argument is present; reading backstackTag otherwise throws.
                backstackTag = it.getString("backstacktag")!!
        }
        this@frmAddressDescription.bottom.show(activity!!.supportFragmentManager, "frmFromPreBottom")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        bottom.dismiss()
    }
}
