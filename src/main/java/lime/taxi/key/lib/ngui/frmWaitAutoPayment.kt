/*
 * Displays the distance, time and cost of an order's trip, with a back control that pops the back
 * stack. newInstance stores the order reference id in the arguments, and onCreateView reads it
 * into orderRefId. onViewCreated then looks up the order's trip info from the order controller and
 * fills the three fields.
 */
package lime.taxi.key.lib.ngui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import java.util.Date

import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.utils.debounce.setOnClickListenerWithDebounce

class frmWaitAutoPayment : AbstractBaseFragment() {

    fun getTitle(): String {
        return getString(R.string.frmwaitautopayment_title)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val args = arguments!!
        // Required argument: a missing id throws here, before the layout is inflated.
        orderRefId = args.getString("param_order_ref_id")!!
        val view: View = inflater.inflate(R.layout.frmwaitautopayment, container,
            false)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val orderController = session.orderController
        // getOrderInfo must return info for this id, otherwise !! throws. A null tripInfo leaves
        // the three fields as laid out.
        val tripInfo = orderController.getOrderInfo(orderRefId)!!.tripInfo
        if (tripInfo != null) {
            val formatters = session.settings.formatters
            view.findViewById<TextView>(R.id.tvDistance).text =
                    getString(R.string.frmchecktrip_distance,
                            formatters.numbers.formatDistance(tripInfo.distance))
            // trip time is given in minutes
            val time = Date((tripInfo.time * 60 * 1000).toLong())
            // Example: a time of 5 gives Date(300000), five minutes after the epoch, which the
            // time formatter then renders.
            view.findViewById<TextView>(R.id.tvTime).text = formatters.time.format(time)
            // Shows costWithoutBonus, not a cost with the bonus applied.
            view.findViewById<TextView>(R.id.tvCostVal).text =
                    getString(R.string.cost_exact, formatters.numbers.formatCost(tripInfo.costWithoutBonus))
        }
        (view.findViewById(R.id.tvTitle) as TextView).text =
            getTitle()
        val llBack = view.findViewById(R.id.llBack) as LinearLayout
        llBack.setOnClickListenerWithDebounce{
            popBackStack()
        }

    }

    /**
     * Set in onCreateView so that onViewCreated can read it.
     */
    private lateinit var orderRefId: String

    companion object {

        fun newInstance(orderRefId: String?): frmWaitAutoPayment {
            val fragment = frmWaitAutoPayment()
            val args = Bundle()

            args.putString("param_order_ref_id", orderRefId)

            fragment.setArguments(args)
            return fragment
        }
    }
}
