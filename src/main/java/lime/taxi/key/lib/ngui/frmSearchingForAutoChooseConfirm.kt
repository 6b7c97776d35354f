/*
 * Shows one offered car so the user can confirm it during an order search, and shows the order's
 * progress on the confirm button. newInstance packs the car as JSON and the order reference id
 * into the arguments. onCreateView unpacks them into auto and orderRefId, and onViewCreated binds
 * the car's details, starts an image load and wires the back and OK controls. Pressing OK passes
 * the car's idx to the order flow. After that, onResume and matching label events call
 * checkOrderUIState, which reads the order's callback info to switch the waiting state and show
 * error, cost-change or rejection dialogs.
 */
package lime.taxi.key.lib.ngui

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.fasterxml.jackson.databind.ObjectMapper

import lime.taxi.key.id14.R
import lime.taxi.key.lib.dao.ComposingOrderData
import lime.taxi.key.lib.ngui.utils.AlertUtils
import lime.taxi.key.lib.ngui.utils.DialogBtnData
import lime.taxi.key.lib.ngui.utils.debounce.setOnClickListenerWithDebounce
import lime.taxi.key.lib.ngui.widgets.ButtonWaiting
import lime.taxi.key.lib.service.ClientService
import lime.taxi.key.lib.service.background.ImageLoadRunnable
import lime.taxi.key.lib.service.order.OrderFlow
import lime.taxi.key.lib.service.order.state.ErrorListEvent
import lime.taxi.key.lib.service.order.state.OrderStateB
import lime.taxi.key.lib.service.order.state.PendingEvent
import lime.taxi.key.lib.service.util.LabelHolder
import lime.taxi.key.lib.service.util.ResponseBox
import lime.taxi.key.lib.service.util.StateHolder
import lime.taxi.key.lib.service.util.SuspendedState
import lime.taxi.key.lib.utils.AppLogger
import lime.taxi.key.lib.utils.ImageViewAuto
import lime.taxi.taxiclient.webAPIv2.AutoInfo

class frmSearchingForAutoChooseConfirm : AbstractBaseComposingFragment() {

    /**
     * Reference id of the order this screen follows. onCreateView sets it from the arguments, and
     * incoming LabelHolder labels are compared against it.
     */
    private lateinit var orderRefId: String

    /**
     * Returns early once the fragment is detached, because the dialogs need parentFragmentManager
     * and setWaiting needs the view. It does nothing when no callback info is registered for
     * orderRefId.
     */
    private fun checkOrderUIState() {
        if (!isAdded) {
            return
        }
        val callbackinfo = session.orderController.orderProvider.callbackFor(orderRefId)
        if (callbackinfo != null) {
            // A SuspendedState shows progress on the confirm button. An OrderStateB clears
            // the progress and then shows the outcome.
            when (val presenterState = callbackinfo.presenterState) {
                is StateHolder -> {
                    val state = presenterState.state
                    if (state is SuspendedState) {
                        setWaiting(true)
                    }
                }
                is ResponseBox -> {
                    val event = presenterState.response
                    if (event is OrderStateB) {
                        setWaiting(false)
                        // Runs for every OrderStateB before any dialog is shown, including states
                        // that are neither ErrorListEvent nor PendingEvent.
                        callbackinfo.triggerPresenter()
                        when (event) {
                            is ErrorListEvent -> {
                                // Only the first error in the list decides which dialog appears.
                                // first() throws if the list is empty.
                                val errorInfo = event.errors.first()
                                // error code "04" asks the user to confirm the changed cost
                                if (errorInfo.code == "04") {
                                    showAlertChangesCost()
                                } else {
                                    AlertUtils.titledDialog(errorInfo.title,
                                            errorInfo.message)
                                            .show(parentFragmentManager, null)
                                }
                            }
                            is PendingEvent -> {
                                AlertUtils.confirmDialog(R.string.autoconfirm_rejectbyauto_title,
                                        R.string.autoconfirm_rejectbyauto_desc,
                                        DialogBtnData(getString(R.string.app_ok)) {
                                            // Pressing OK runs the same back handling as the back
                                            // control.
                                            allowsBackNavigation()
                                        }, null
                                ).show(parentFragmentManager, null)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun orderFlow(): OrderFlow {
        return session.orderSession
    }

    private fun composingOrderData(): ComposingOrderData {
        return session.orderController.composingOrder
    }

    private fun showAlertChangesCost() {
        val cost = composingOrderData().getLastShowedCostData(context, formatters.currFmt)
        if (cost != null) {
            val dialog = AlertUtils.costChangeDialog(
                    composingOrderData(),
                    cost.second)
            {
                // The accepted cost is stored in the composing order first, and then a click on
                // the waiting button is triggered programmatically.
                composingOrderData().lastShowedCost = cost.first.toDouble()
                view!!.findViewById<ButtonWaiting>(R.id.btnOkWaiting).callOnClick()
            }
            dialog.show(parentFragmentManager, null)
        }
    }

    /**
     * Set once a thumbnail from the thumb cache has been put into imgAuto, so later calls do not
     * set it again.
     */
    private var imageShown: Boolean = false;

    /**
     * Tries the thumbnail cache first and falls back to the full image cache. It is called from
     * onViewCreated and again whenever an ImageLoadRunnable finishes. A thumbnail is set at most
     * once, but a full image is set on every call that finds no thumbnail.
     */
    private fun loadAutoImage() {
        val session = session
        var bm: Bitmap?

        val thumbCache = session.autoImageThumbCache

        bm = ClientService.decodeBitmap(thumbCache.get(this.auto.idx))
        if (bm == null) {
            bm = ClientService.decodeBitmap(session.autoImageCache.get(this.auto.idx))
            if (bm != null) {
                val imgAuto = view!!.findViewById<ImageViewAuto>(R.id.imgAuto)
                imgAuto.setImageBitmap(bm)
            }
        } else {
            if (!imageShown) {
                val imgAuto = view!!.findViewById<ImageViewAuto>(R.id.imgAuto)
                imgAuto.setImageBitmap(bm)
            }
            imageShown = true
        }
    }

    fun getTitle(): String {
        return getString(R.string.frmsearchingforautochooseconfirm_title)
    }

    /**
     * Requires the view to exist. allowsBackNavigation reads this same state through
     * isProgressVisible.
     */
    fun setWaiting(waiting: Boolean) {
        val btnOKWaiting = view!!.findViewById<ButtonWaiting>(R.id.btnOkWaiting)
        btnOKWaiting.setWaitMode(waiting)
    }

    /**
     * Only inflates the layout and reads the arguments. onViewCreated relies on auto and
     * orderRefId having been set here.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.frmautochooseconfirm, container, false)
        val args = arguments!!
        // Required argument: a missing id throws here.
        orderRefId = args.getString("param_order_ref_id")!!

        val autoinfo = args.getString("autoinfo");

        if (autoinfo != null) {

            try {
                val mapper = ObjectMapper()

                // Parse errors are logged and not rethrown.
                auto = mapper.readValue(autoinfo, AutoInfo::class.java)
            } catch (e: Exception) {

                logger.logError("error parsing json", e)
            }

        }

        return view
    }

    override fun onResume() {
        super.onResume()
        // Brings the button and dialogs in line with the current order state each time the screen
        // resumes.
        checkOrderUIState()
    }

    /**
     * Handler for LabelHolder events. Only events whose label equals orderRefId trigger a
     * re-check.
     */
    fun onEventMainThread(holder: LabelHolder) {
        if (holder.label == orderRefId) {
            checkOrderUIState()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val autoidx = auto .idx;
        val imageView = view.findViewById<ImageViewAuto>(R.id.imgAuto)

        // Background load of the car image into imgAuto. Its completion comes back through
        // onProgressFinished, which reloads from the caches.
        val lt = ImageLoadRunnable(autoidx, imageView, 2)
        startTrackedTask(lt)

        AutoDisplayUtils.bindAutoInfo(auto, view)

        var liTime = view.findViewById(R.id.liTime) as LinearLayout
        // The time row is always hidden on this screen; only the distance is filled in.
        liTime.visibility = View.GONE;

        (view.findViewById(R.id.tvDistance) as TextView).setText(getString(R.string.autoconfirm_distance_tmpl, auto.distance))

        // Shows whatever is already cached, before the background load finishes.
        loadAutoImage()
        (view.findViewById(R.id.tvTitle) as TextView).setText(getTitle())
        val llBack = view.findViewById(R.id.llBack) as LinearLayout
        llBack.setOnClickListenerWithDebounce{
            allowsBackNavigation()
        }
        val btnOKWaiting = view.findViewById(R.id.btnOkWaiting) as ButtonWaiting
        val btnOK = btnOKWaiting.findViewById(R.id.btnOk) as Button
        // Passes this car's idx to setStepIndex. Progress and outcome arrive later through
        // checkOrderUIState.
        btnOK.setOnClickListenerWithDebounce {
            orderFlow().setStepIndex(auto.idx)
        }
    }

    /**
     * While the confirm button shows progress, this returns true without calling super. Otherwise
     * the base class decides.
     */
    override fun allowsBackNavigation(): Boolean {
        val btnOKWaiting = view!!.findViewById(R.id.btnOkWaiting) as ButtonWaiting
        val waiting = btnOKWaiting.isProgressVisible()
        if (waiting) {
            return true
        }
        return super.allowsBackNavigation()
    }

    /**
     * Only image-load completions refresh the picture, but every task is still passed to super.
     */
    override fun onProgressFinished(taskCode: Int, runnable: Runnable?) {
        if (runnable is ImageLoadRunnable) {

            loadAutoImage()
        }
        super.onProgressFinished(taskCode, runnable)
    }

    /**
     * The car shown on this screen. It is assigned from the autoinfo JSON in onCreateView and read
     * by onViewCreated, loadAutoImage and the OK handler.
     */
    lateinit var auto: AutoInfo;

    companion object {

        /**
         * Serializes auto with Jackson so it fits into the Bundle as a String. If serialization
         * fails, json stays null and null is stored under "autoinfo".
         */
        fun newInstance(auto: AutoInfo, orderRefId: String?): frmSearchingForAutoChooseConfirm {
            val args = Bundle()
            var json: String? = null
            try {
                val mapper = ObjectMapper()
                json = mapper.writeValueAsString(auto)
            } catch (e: Exception) {

                AppLogger.getInstance().logError("error searialization to json", e)
            }

            args.putString("autoinfo", json)
            args.putString("param_order_ref_id", orderRefId)

            val fragment = frmSearchingForAutoChooseConfirm()
            fragment.setArguments(args)
            return fragment
        }
    }

}
