/*
 * Builds order-progress notifications and registers the three notification channels they and other
 * notifications post to. buildOrderNotification makes a notification whose tap opens frmRedirect
 * with the order reference and a show-current-order flag, posted to the low- or high-importance
 * order channel. On Android O and later, createNotificationChannels has to have run before these
 * are posted, because the builder only names channel ids; below O each channel method returns at
 * once.
 */
package lime.taxi.key.lib.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import lime.taxi.key.id14.R;
import lime.taxi.key.lib.ngui.ClientApplication;
import lime.taxi.key.lib.ngui.frmRedirect;

public class NotificationHelper {
    public static final Integer NOTIFICATION_ID = 1001;

    public static Notification buildOrderNotification(String message, String orderRefId, int reqCode, boolean hightPriority) {
        Context cxt = ClientApplication.getInstance();
        Class<?> cls = frmRedirect.class;
        Intent notificationIntent = new Intent(cxt, cls);

        notificationIntent.putExtra("param_orderRefId", orderRefId);
        notificationIntent.putExtra("param_need_show_current_order", true);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // ACTION_MAIN with CATEGORY_LAUNCHER makes the intent match a launcher start, and
        // SINGLE_TOP reuses frmRedirect if it is already on top instead of stacking another copy.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so a
        // rebuilt notification carries the latest order reference.
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        // reqCode keeps PendingIntents apart; BaseOrderService passes its notification id here, so
        // each notification id keeps its own intent.
        PendingIntent resultIntent = PendingIntent.getActivity(cxt, reqCode,
                notificationIntent, flag);

        // These ids must equal the ones registered in createOrderProgressChannel and
        // createHighPriorityProgressChannel, otherwise posting on Android O and later finds no
        // channel.
        String channelId = hightPriority ? "limetaxi_notification_channel_hightid14" :
                "limetaxi_notification_channel_id14";

        return new NotificationCompat.Builder(cxt, channelId)
                .setContentIntent(resultIntent)
                .setSmallIcon(R.drawable.icon_notification)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(cxt.getString(R.string.config_app_name))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message)).build();
    }

    private static void createDefaultChannel(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        // The default channel takes its id from resources, unlike the two order channels whose ids
        // are written in the code.
        String channelId = context.getString(R.string.notification_channel_default_id);
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        String name = context.getString(R.string.channel_default_name);
        NotificationChannel notificationChannel = new NotificationChannel(channelId, name, importance);
        notificationChannel.setDescription(context.getString(R.string.channel_default_description));

        // Register the channel with the system.
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * Registering an id that already exists does not create a second channel, so this can run on
     * every launch.
     */
    public static void createNotificationChannels(Context context) {
        createOrderProgressChannel(context);
        createHighPriorityProgressChannel(context);
        createDefaultChannel(context);
    }

    private static void createOrderProgressChannel(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        String channelId = "limetaxi_notification_channel_id14";
        // Low importance keeps the ongoing order notification quiet; the high-priority channel
        // carries the same content with IMPORTANCE_HIGH.
        int importance = NotificationManager.IMPORTANCE_LOW;
        String name = context.getString(R.string.channel_order_progress_name);
        NotificationChannel notificationChannel = new NotificationChannel(channelId, name, importance);
        notificationChannel.setDescription(context.getString(R.string.channel_order_progress_description));

        // Register the channel with the system.
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(notificationChannel);
    }

    private static void createHighPriorityProgressChannel(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        String channelId = "limetaxi_notification_channel_hightid14";
        int importance = NotificationManager.IMPORTANCE_HIGH;
        String name = context.getString(R.string.channel_order_progress_hight_name);
        NotificationChannel notificationChannel = new NotificationChannel(channelId, name, importance);
        // Shares its description with the low-importance channel; only id, name and importance
        // differ.
        notificationChannel.setDescription(context.getString(R.string.channel_order_progress_description));

        // Register the channel with the system.
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(notificationChannel);
    }
}
