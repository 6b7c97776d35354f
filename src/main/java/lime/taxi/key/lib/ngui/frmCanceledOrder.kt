/*
 * Shows why an order was cancelled and the route it had, then removes the order once the user
 * acknowledges it. The order's ref id comes from the fragment arguments and is read in
 * onCreateView, so every other method relies on that having run first. Each time the order info is
 * needed, it is looked up again through the session's order controller. Both the OK button and
 * back navigation remove the order from the order provider. When the view is destroyed, the
 * matching notification is cleared.
 */
package lime.taxi.key.lib.ngui

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.android.synthetic.main.frmcancelorder.*
import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.utils.debounce.setOnClickListenerWithDebounce
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo

class frmCanceledOrder : AbstractBaseFragment() {

    companion object {
        /**
         * Passing the ref id through arguments lets the fragment recover it when Android recreates
         * the fragment.
         */
        fun newInstance(orderRefId: String) = frmCanceledOrder().apply {

            arguments = Bundle().apply {
                putString("param_order_ref_id", orderRefId)
            }

        }
    }


    private lateinit var orderRefId: String

    private fun dismissNotification() {
        (ClientApplication
            .getInstance()
            .getSystemService(
                Context.NOTIFICATION_SERVICE
            ) as NotificationManager)
            .cancel(orderRefId.hashCode())
    }

    private fun cancelOrder() {
        session.orderController.orderProvider.removeOrderWithLock(getOrderInfo().refId)
    }

    /**
     * Throws NullPointerException if the controller has no info for this ref id.
     */
    private fun getOrderInfo(): ParamRespOrderInfo = session.orderController.getOrderInfo(orderRefId)!!



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The ref id must be set here, before any lookup, because the property is lateinit.
        orderRefId = arguments!!.getString("param_order_ref_id")!!

        return inflater.inflate(R.layout.frmcancelorder, container, false)
    }


    override fun onDestroyView() {
        super.onDestroyView()
        dismissNotification()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tvReason.text = getOrderInfo().cancel_reason

        val stringBuilder = StringBuilder()
        // The addresses A, B and C produce "A → B → C"; no arrow is added after the last address.
        getOrderInfo().addressList.forEach {
            stringBuilder.append(it.address)
            stringBuilder.append(if (it == getOrderInfo().addressList.last()) "" else " → ")
        }

        tvOrderInfo.text = stringBuilder

        btnOK.setOnClickListenerWithDebounce {
            cancelOrder()
        }
    }


    override fun allowsBackNavigation(): Boolean {
        // Back navigation removes the order, just as OK does.
        cancelOrder()
        return true
    }
}
