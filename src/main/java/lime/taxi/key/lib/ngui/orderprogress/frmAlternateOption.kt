/*
 * Shows an order's alternate option (name, descriptions, tariff and the price change against the
 * current estimate) and lets the user accept or decline it. Screen data is read from the order
 * controller on each access by the order reference passed in the launch intent. Accepting hands
 * the shown alternate cost to the order watcher, while declining, or three seconds after each
 * resume, calls the watcher's onPaymentCompleted. Main-thread event handlers switch the confirm
 * button to wait mode or close the screen as the watcher or the order state changes.
 */
package lime.taxi.key.lib.ngui.orderprogress

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.Button
import kotlinx.android.synthetic.main.frmalternateoption.*
import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.AbstractBaseActivity
import lime.taxi.key.lib.ngui.utils.debounce.setOnClickListenerWithDebounce
import lime.taxi.key.lib.service.ClientService
import lime.taxi.key.lib.service.appstates.ApplicationManager
import lime.taxi.key.lib.service.util.LabelHolder
import lime.taxi.key.lib.service.util.ResponseBox
import lime.taxi.key.lib.service.util.RunningState
import lime.taxi.key.lib.service.util.StateHolder
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo
import java.math.BigDecimal

class frmAlternateOption : AbstractBaseActivity() {
    private lateinit var orderRefId: String
    /**
     * Set only when the order has alternate cost info, so readers must check isInitialized first.
     */
    private lateinit var lastShowedCost: BigDecimal
    private var showedAutomatically: Boolean = false

    private fun currentOrder(): ParamRespOrderInfo {
        // Re-queried on every call rather than cached, so the screen always reads the latest order
        // info; throws if the controller has no order for orderRefId.
        return service.orderController.getOrderInfo(orderRefId)!!
    }

    private fun showWaitMode(value: Boolean) {
        btnOkWaiting.setWaitMode(value)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both extras come from newIntent; a launch without the order reference throws here.
        orderRefId = intent.extras!!.getString(PARAM_ORDER_REF_ID)!!
        showedAutomatically = intent.extras!!.getBoolean(PARAM_SHOWED_AUTOMATICALLY)
        setContentView(R.layout.frmalternateoption)

        val priceUpText: String?
        var caption: String?

        if (currentOrder().alterEstimCostInfo != null) {
            lastShowedCost = BigDecimal(currentOrder().alterEstimCostInfo!!.cost)

            // Starts empty so that with a single address both caption and priceUpText stay empty
            // and llPriceUp is hidden below.
            caption = ""
            priceUpText =
                if (currentOrder().addressList.size > 1) {
                    caption = if (currentOrder().estimCostInfo!!.isFixedCost) {
                        getString(R.string.cost_exact_caption_alternate)
                    } else {
                        getString(R.string.cost_estimate_caption_alternate)
                    }
                    val formatters = service.settings.formatters
                    // E.g. alternate cost 550 and current estimate 500 give priceUp 50, shown as
                    // "+" plus the formatted 50; a drop to 450 gives -50 with no plus sign added.
                    val priceUp = currentOrder().alterEstimCostInfo!!.cost - currentOrder().estimCostInfo!!.cost
                    (if (priceUp > 0) "+" else "") +
                            formatters.priceFormatter.format(priceUp)
                } else {
                    ""
                }
            tvTitle.text = currentOrder().alterEstimCostInfo!!.optionname

            if (!TextUtils.isEmpty(currentOrder().estimCostInfo!!.alterOptionUserInfo)) {
                tvAlterOptionUserInfo.text = currentOrder().estimCostInfo!!.alterOptionUserInfo
            } else {
                tvAlterOptionUserInfo.visibility = View.GONE
            }

            if (!TextUtils.isEmpty(currentOrder().alterEstimCostInfo!!.optiondescruser)) {
                tvOptiondescruser.text = currentOrder().alterEstimCostInfo!!.optiondescruser
            } else {
                tvOptiondescruser.visibility = View.GONE
            }

            if (TextUtils.isEmpty(caption) || TextUtils.isEmpty(priceUpText)) {
                llPriceUp.visibility = View.GONE
            } else {
                tvPriceUpInfo.text = caption
                tvPriceUp.text = priceUpText
            }

            if (!TextUtils.isEmpty(currentOrder().alterEstimCostInfo!!.tariffname)) {
                tvTariffname.text = currentOrder().alterEstimCostInfo!!.tariffname
            } else {
                tvTariffname.visibility = View.GONE
            }
        }
        // Extra details stay collapsed until llDetail is tapped; INVISIBLE then hides the toggle
        // but keeps its layout space.
        llOtherInfo.visibility = View.GONE

        llDetail.setOnClickListenerWithDebounce {
                llOtherInfo.visibility = View.VISIBLE
                llDetail.visibility = View.INVISIBLE
            }

        btnOkWaiting.findViewById<Button>(R.id.btnOk)
            .setOnClickListenerWithDebounce {
                // Without alternate cost info lastShowedCost was never set, so a tap does nothing
                // instead of throwing.
                if (this@frmAlternateOption::lastShowedCost.isInitialized) service.getOrderWatcher(orderRefId)?.changeToAlternate(this.lastShowedCost)}

        btnCancel.setOnClickListenerWithDebounce {
            // Declining reports completion to the watcher, the same call the delayed task in
            // onResume makes.
            service.getOrderWatcher(orderRefId)?.onPaymentCompleted()
            finish()
        }

        activityTracker.onAlterOptShowForm()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the pending delayed onPaymentCompleted so it cannot run after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null)
    }

    fun onEventMainThread(event: LabelHolder) {
        // Events for other orders are ignored; a RunningState locks the confirm button in wait
        // mode and a ResponseBox closes the screen.
        if (event.label == orderRefId) {
            val watcher = service.getOrderWatcher(orderRefId) ?: return
            val presenterState = watcher.presenterState
            when (presenterState) {
                is StateHolder ->
                    if (presenterState.state is RunningState) {
                        showWaitMode(true)
                    }
                is ResponseBox ->
                    finish()
            }
        }
    }

    /**
     * Created with the instance, before onCreate, and tied to the main looper so posted tasks run
     * on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    override fun onResume() {
        super.onResume()
        // Each resume schedules onPaymentCompleted showDelay milliseconds later.
        handler.postDelayed({service.getOrderWatcher(orderRefId)?.onPaymentCompleted()}, showDelay)
    }

    fun onEventMainThread(event: ApplicationManager.EmptyMarker) {
        // The screen stays open only while the order's state equals 1.
        if (currentOrder().state != 1) {
            finish()
        }
    }

    companion object {
        private const val PARAM_ORDER_REF_ID = "param_order_ref_id"
        private const val PARAM_SHOWED_AUTOMATICALLY = "param_showed_automatically"

        /**
         * Packs the two extras that onCreate reads back under the same keys.
         */
        fun newIntent(context: Context, orderRefId: String, showedAutomatically: Boolean): Intent {
            val intent = Intent(context, frmAlternateOption::class.java)
            intent.putExtra(PARAM_ORDER_REF_ID, orderRefId)
            intent.putExtra(PARAM_SHOWED_AUTOMATICALLY, showedAutomatically)
            return intent
        }

    }
    private val showDelay = 3000L
    private val service = ClientService.getInstance()
}
