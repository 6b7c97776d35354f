/*
 * Lazily created singleton that checks runtime permissions and requests them from an activity or a
 * fragment. Requests are made only on API 23 and above, the level that introduced runtime
 * permissions.
 */
package lime.taxi.key.lib.ngui.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.core.content.ContextCompat;

import lime.taxi.key.lib.ngui.AbstractBaseFragment;
import lime.taxi.key.lib.ngui.ClientApplication;

public class RuntimePermissionUtils {
    private static RuntimePermissionUtils instance;
    private Context appContext = ClientApplication.getInstance().getApplicationContext();

    public static RuntimePermissionUtils getInstance() {
        if (instance == null) {
            instance = new RuntimePermissionUtils();
        }
        return instance;
    }

    public boolean hasPermission(Context context, String permission) {
        // A result of 0 equals PackageManager.PERMISSION_GRANTED.
        return ContextCompat.checkSelfPermission(context, permission) == 0;
    }

    public void requestPermission(Activity activity, String permission, int requestCode) {
        // Below API 23 nothing is requested; permissions are then granted at install time.
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(new String[]{permission}, requestCode);
        }
    }

    public void requestPermissionForFragment(AbstractBaseFragment fragment, String permission, int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) {
            fragment.requestPermissions(new String[]{permission}, requestCode);
        }
    }
}
