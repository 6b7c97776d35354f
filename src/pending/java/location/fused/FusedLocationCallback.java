/*
 * Callback through which a StatusResult is reported back to this process.
 */
package location.fused;

import android.os.IInterface;

public interface FusedLocationCallback extends IInterface {

    void onStatusResult(StatusResult result);
}
