/*
 * Toast helpers; the logging variants also report the message to analytics as a user error.
 */
package lime.taxi.key.lib.ngui.utils;

import android.content.Context;
import android.widget.Toast;

import lime.taxi.key.lib.service.ClientService;

public class ToastUtils {
    /**
     * Logs and shows a long toast only when the context is non-null.
     */
    public static void showAndLogToastRes(Context context, int resId) {
        if (context != null) {
            String message = context.getString(resId);
            ClientService.getInstance().getAnalytics().onUserError(message);
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Short toast with no logging.
     */
    public static void showToast(Context context, String message) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Logs even when the context is null, and shows the toast only when it is not.
     */
    public static void showAndLogToast(Context context, String message) {
        ClientService.getInstance().getAnalytics().onUserError(message);
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }
}
