/*
 * Gives callers the connected service of type T and a way to disconnect it.
 */
package location.fused;

import android.os.IInterface;

public interface ServiceHolder<T extends IInterface> {

    void disconnect();
    T getService();
}
