/*
 * Android service base that shows an ongoing notification for one order. onStartCommand reads the
 * order reference from the intent, registers the service with ClientService under that reference,
 * then goes to the foreground with a notification built from the order controller's label. If no
 * controller is found, or its state is not a RecreateOrderState, it still posts a foreground
 * notification with empty text and then stops itself. updateNotification later reposts under the
 * same id, and subclasses choose that id through getNotificationId().
 */
package lime.taxi.key.lib.service.orderservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import lime.taxi.key.lib.service.ClientService;
import lime.taxi.key.lib.service.order.OrderController;
import lime.taxi.key.lib.service.order.state2.RecreateOrderState;
import lime.taxi.key.lib.utils.AppLogger;
import lime.taxi.key.lib.utils.NotificationHelper;

public abstract class BaseOrderService extends Service {
    private final IBinder binder = new LocalBinder();
    AppLogger log = AppLogger.getInstance();

    /**
     * Serves both as the foreground notification id and as the request code of the notification's
     * PendingIntent, so updateNotification replaces the foreground notification instead of adding
     * another.
     */
    abstract Integer getNotificationId();

    private void showOrderNotification(String orderRefId) {
        String infoText = "";
        final OrderController orderWatcher = ClientService.getInstance().getOrderWatcher(orderRefId);
        if (orderWatcher != null && orderWatcher.isStateInstance(RecreateOrderState.class)) {
            Notification notification = NotificationHelper.buildOrderNotification(orderWatcher.getLabel(), orderRefId, getNotificationId(), false);
            startForeground(getNotificationId(), notification);
        } else {
            log.log(true, "Order not found, stop service");
            Notification notification = NotificationHelper.buildOrderNotification(infoText, orderRefId, getNotificationId(), false);
            startForeground(getNotificationId(), notification);
            stopOrderService();
        }

    }

    public void stopOrderService() {
        log.log(true, "OrderService stop Service");
        stopSelf();
    }

    public void updateNotification(String orderRefId, boolean isHightPriority) {
        final OrderController orderWatcher = ClientService.getInstance().getOrderWatcher(orderRefId);
        // Does nothing when the order is gone or not in a RecreateOrderState; isHightPriority
        // selects the high-importance channel inside NotificationHelper.
        if (orderWatcher != null && orderWatcher.isStateInstance(RecreateOrderState.class)) {
            Notification notification = NotificationHelper.buildOrderNotification(orderWatcher.getLabel(), orderRefId, getNotificationId(), isHightPriority);
            NotificationManager notificationManager =
                    (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(getNotificationId(), notification);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        log.log(true, "OrderService onStartCommand, flags=" + flag + ", startId=" + startId);
        String orderRefId = intent.getStringExtra("param_order_ref_id");
        ClientService.getInstance().put(this, orderRefId);
        showOrderNotification(orderRefId);
        // With START_NOT_STICKY the system does not restart the service with a null intent after
        // killing it; the getStringExtra call above assumes a non-null intent.
        return START_NOT_STICKY;
    }

    public class LocalBinder extends Binder {
    }
}
