/*
 * Snackbar helpers that apply a fixed background and text color and can report the message to
 * analytics as a user error. All public methods use a duration of 0, which is the value of
 * Snackbar.LENGTH_LONG.
 */
package lime.taxi.key.lib.ngui.utils;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import lime.taxi.key.id14.R;
import lime.taxi.key.lib.ngui.ClientApplication;
import lime.taxi.key.lib.service.ClientService;

public class SnackbarUtils {
    /**
     * Both colors are resolved once, when the class is initialized, from the application instance,
     * so ClientApplication must exist by then.
     */
    public static int textColor = ContextCompat.getColor(ClientApplication.getInstance(), R.color.theme_text_primary_inverse);
    public static int backgroundColor = ContextCompat.getColor(ClientApplication.getInstance(), R.color.theme_primary);

    private static void showSnackbarWithDuration(View view, String message, int duration) {
        Snackbar snackbar = Snackbar.make(view, message, duration);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(backgroundColor);
        ((TextView) snackbarView.findViewById(R.id.snackbar_text)).setTextColor(textColor);
        snackbar.show();
    }

    /**
     * The message is resolved and logged only when a view is present.
     */
    public static void showAndLogSnackbarRes(View view, int resId) {
        if (view != null) {
            String message = ClientApplication.getInstance().getString(resId);
            ClientService.getInstance().getAnalytics().onUserError(message);
            showSnackbarResWithDuration(view, resId, 0);
        }
    }

    public static void showSnackbarRes(View view, int resId) {
        if (view != null) {
            showSnackbarResWithDuration(view, resId, 0);
        }
    }

    /**
     * Logs even when the view is null, and shows the snackbar only when a view exists.
     */
    public static void showAndLogSnackbar(View view, String message) {
        ClientService.getInstance().getAnalytics().onUserError(message);
        if (view != null) {
            showSnackbarWithDuration(view, message, 0);
        }
    }

    public static void showSnackbar(View view, String message) {
        if (view != null) {
            showSnackbarWithDuration(view, message, 0);
        }
    }

    private static void showSnackbarResWithDuration(View view, int resId, int duration) {
        Snackbar snackbar = Snackbar.make(view, resId, duration);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(backgroundColor);
        ((TextView) snackbarView.findViewById(R.id.snackbar_text)).setTextColor(textColor);
        snackbar.show();
    }
}
