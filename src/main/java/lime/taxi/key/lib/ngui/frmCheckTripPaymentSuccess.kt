/*
 * Shows the trip receipt after a successful payment, adding a visible payment-status row that
 * names the order's idx. newInstance stores the order reference in the arguments. onCreateView
 * reads it into orderRefId before the parent creates the view, and onViewCreated then looks up the
 * order again to fill the status text.
 */
package lime.taxi.key.lib.ngui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import lime.taxi.key.id14.R

class frmCheckTripPaymentSuccess : frmCheckTrip() {

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup?, savedInstance: Bundle?): View? {
        // Throws if the fragment was created without arguments or without this key; newInstance
        // supplies both.
        orderRefId = arguments!!.getString("param_order_ref_id")!!
        return super.onCreateView(layoutInflater, container, savedInstance)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // Runs after super.onViewCreated, so the parent's view setup is done before the status row
        // is filled in.
        var oi = session.orderController.getOrderInfo(orderRefId)
        requireView().findViewById<LinearLayout>(R.id.llPayStatus).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvPayStatus).setText(
            getString(
                R.string.frmchecktrippaymentsuccess_payedsuccess,
                oi.idx
            )
        )
    }

    companion object {

        /**
         * Stores the id under the same key that onCreateView reads.
         */
        fun newInstance(orderRefId: String): frmCheckTripPaymentSuccess {
            val fragment = frmCheckTripPaymentSuccess()
            val args = Bundle()
            args.putString("param_order_ref_id", orderRefId)
            fragment.arguments = args
            return fragment
        }
    }
}
