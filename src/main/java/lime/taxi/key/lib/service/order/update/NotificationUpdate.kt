/*
 * Handles an order cancelled by the server. It logs the event to analytics, posts an
 * auto-cancelling notification with the cancel reason, and plays the ringtone. needScreen is true
 * when the order's refId differs from the session's privateKey.
 */
package lime.taxi.key.lib.service.order.update

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import lime.taxi.key.lib.ngui.ClientApplication
import lime.taxi.key.lib.utils.NotificationHelper
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo

internal class NotificationUpdate(refIdListener: RefIdListener, recreateOrderInfo: ParamRespOrderInfo) : OrderUpdate(refIdListener , recreateOrderInfo) {
    init {
        session.analytics.onOrderCancelByServer()
        val needScreen: Boolean

        needScreen = session.privateKey != recreateOrderInfo.refId
        val notification = NotificationHelper.buildOrderNotification(orderInfo.cancel_reason,
                orderInfo.refId, recreateOrderInfo.refId.hashCode(),
                needScreen
        )
        notification.flags = Notification.FLAG_AUTO_CANCEL
        val manager = ClientApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The id is the refId's hash, so a second update for the same order replaces its
        // notification rather than adding another.
        manager.notify(recreateOrderInfo.refId.hashCode(), notification)


        session.playRingtone()
    }


}
