/*
 * Callback through which a settings outcome arrives as a com.google.android.gms.location.h value.
 */
package location.fused;

import android.os.IInterface;

public interface SettingsCallback extends IInterface {

    void onSettingsResult(com.google.android.gms.location.h result);
}
