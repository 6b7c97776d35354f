/*
 * Hosts the address-suggestion bottom sheet as a back-stack screen with a blank layout.
 * newInstance stores a serializable parameter object, and onCreate reads it back, asks the address
 * provider to build the sheet for the search mode and shows it. onDestroyView dismisses the sheet,
 * and the other public methods let the sheet navigate through this fragment and receive
 * tracked-task completions.
 */
package lime.taxi.key.lib.ngui.suggest

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import java.io.Serializable
import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.AbstractBaseFragment
import lime.taxi.key.lib.ngui.frmFromMap
import lime.taxi.key.lib.ngui.frmMainWithMap

class frmSuggest : AbstractBaseFragment() {

	lateinit var backStackTag: String
	var needGoToFrmFromTag: Boolean = true
	lateinit var searchMode: SearchMode
	private lateinit var bottomSuggestFragment: frmBottomSuggest


	companion object {
		fun newInstance(params: frmSuggestParams): frmSuggest {
			val bundle = Bundle()
			bundle.putSerializable("params", params)
			val f = frmSuggest()
			f.arguments = bundle
			return f
		}
	}
	
	/**
	 * Equality and the hash cover all three fields, so parameter objects with the same tag, mode
	 * and flag are interchangeable.
	 */
	class frmSuggestParams(val backStackTag: String, val searchMode: SearchMode, val isNeedGoToFrmFromTag: Boolean) : Serializable {

		override fun equals(other: Any?): Boolean {
			if (this === other) return true

			if (other !is frmSuggestParams) return false

			return backStackTag == other.backStackTag &&
					searchMode == other.searchMode &&
					isNeedGoToFrmFromTag == other.isNeedGoToFrmFromTag

		}

		override fun hashCode(): Int {
			var result = backStackTag.hashCode()
			result = 31 * result + searchMode.hashCode()
			result = 31 * result + (if (isNeedGoToFrmFromTag) 1 else 0)
			return result
		}

		override fun toString(): String {
			return "frmSuggestParams(backStackTag=$backStackTag, searchMode=$searchMode, isNeedGoToFrmFromTag=$isNeedGoToFrmFromTag)"
		}


	}

	

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.frmblank, container, false)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		
		// A fragment built without newInstance fails here rather than later at a lateinit
		// property.
		if (arguments == null || !arguments!!.containsKey("params"))
			throw IllegalStateException("params not found")
		
		val params = arguments!!.get("params") as frmSuggestParams

		backStackTag = params.backStackTag
		searchMode = params.searchMode
		needGoToFrmFromTag = params.isNeedGoToFrmFromTag

		// The provider chooses the sheet implementation for the search mode and receives this
		// fragment as its host.
		bottomSuggestFragment = session.settings.addressProvider.createSuggest(this, searchMode)
		bottomSuggestFragment.show(activity!!.supportFragmentManager, "frmFromPreBottom")
	}

	override fun onDestroyView() {
		super.onDestroyView()
		// The sheet may already be gone, hence the isAdded check. dismissAllowingStateLoss avoids
		// the exception a plain dismiss throws after state has been saved.
		if(bottomSuggestFragment.isAdded)
			bottomSuggestFragment.dismissAllowingStateLoss()
	}

	fun attachView(view: View) {
		hideKeyboard(view)
	}

	fun addFragment2(fragment: Fragment) {
		addFragment(fragment)
	}
	fun dismissSheet()
	{
		popBackStack()
	}

	fun openFromMap(fragment: Fragment) {
		// All three static flags are set before the replace, so they are already in place when the
		// replacement transaction runs.
		frmFromMap.setKeepMap(true)
		frmMainWithMap.setRedirectFlag(true)
		lime.taxi.key.lib.ngui.frmFavoriteAddress.keepSuggestState = true
		replaceFragment(fragment)
	}

	fun showFragment(fragment: Fragment, tag: String?, addToBackStack: Boolean) {
		replaceFragment(fragment, tag, addToBackStack)
	}
	override fun onProgressFinished(taskID: Int, runnable: Runnable) {
		// The sheet hears of the finished task before the base class handles it.
		bottomSuggestFragment.onTaskFinished(taskID, runnable)
		super.onProgressFinished(taskID, runnable)
	}

	fun postRunnable(runnable: Runnable) = startTrackedTask(runnable)

	/**
	 * Subtracts the status bar from the measured content height, for example 1800 - 72 = 1728 px.
	 * Before layout, measuredHeight is 0, so the result is negative.
	 */
	fun getContentHeight(): Int {
		return requireView().findViewById<LinearLayout>(R.id.content).measuredHeight - session.statusBarHeight
	}
}
