/*
 * First-run screen that shows the logo layout and loads districts in a tracked background task.
 * When the load finishes and gives none, an error dialog appears. Exactly one district is selected
 * automatically through a second task. Several open the frmDistrict picker. A successful selection
 * is applied to the order controller. A failed one shows the same error. Dismissing the error runs
 * onBackPressed, which restarts loading and closes the activity.
 */
package lime.taxi.key.lib.ngui

import android.content.DialogInterface
import android.os.Bundle

import androidx.appcompat.app.AlertDialog

import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.utils.AlertUtils
import lime.taxi.key.lib.service.background.DistrictSelectTask
import lime.taxi.key.lib.service.background.DistrictsLoadedTask
import lime.taxi.taxiclient.webAPIv2.DistrictInfo

class FirstRunActivity : AbstractBaseActivity() {
 	private var errorDialog: AlertDialog? = null

 	private fun selectDistrict(district: DistrictInfo) {
        logger.log(true, "choose district automatically districtId=" + district.idx)
 		startTrackedTask(DistrictSelectTask(district))
 	}

 	private fun showDistrictPicker(d4select: List<DistrictInfo>) {
        logger.release()
 		startActivity(frmDistrict.Companion.createIntent(baseContext, d4select))
 	}

 	private fun showError() {
 		// The dismiss listener routes every way of closing the error into onBackPressed, so the
 		// user cannot stay on this screen after an error.
 		errorDialog = AlertUtils.showDialog(this, getString(R.string.app_error_title), getString(R.string.app_error_common), DialogInterface.OnDismissListener { onBackPressed() })
 	}

    override fun onBackPressed() {
        session.getOrderController().restartLoading()
        finish()
    }

 	override fun onCreate(savedInstanceState: Bundle?) {
 		super.onCreate(savedInstanceState)
 		setContentView(R.layout.frmlogo)
 		startTrackedTask(DistrictsLoadedTask())
 	}

 	override fun onDestroy() {
 		super.onDestroy()
 		// Dismissing here keeps the dialog from outliving the destroyed activity.
 		if (errorDialog != null) errorDialog!!.dismiss()
 	}

 	override fun onProgressFinished(taskId: Int, task: Runnable) {
 		if (task is DistrictsLoadedTask) {
 			val districtInfoList = task.districts
 			// Both a null list and an empty list count as a failed load.
 			if (districtInfoList == null || districtInfoList.isEmpty()) {
 				showError()
 			} else {
 				if (districtInfoList.size == 1) selectDistrict(districtInfoList.get(0)) else showDistrictPicker(districtInfoList)
 			}
 		}

 		if (task is DistrictSelectTask) {
 			if (task.isSuccess()) {
 				session.getOrderController().applyDistrictInfo(task.getDistrict())
 			} else {
 				showError()
 			}
 		}

 		// The base class is called after both task types are handled, for every finished task.
 		super.onProgressFinished(taskId, task)
 	}
}
