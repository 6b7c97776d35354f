/*
 * Extends the order change listener with calls to start and finish recreation and to set the
 * recreating flag. The nested helper forwards setRecreating with a value chosen by a mask.
 */
package lime.taxi.key.lib.service.order.tracking.state;

import lime.taxi.key.lib.service.order.tracking.OrderChangeListener;
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo;

public interface RecreateCallback extends OrderChangeListener {
    void finishRecreate(ParamRespOrderInfo orderInfo);

    void setRecreating(boolean recreating);

    void startRecreate(ParamRespOrderInfo orderInfo);

    public final class OrderStateHelper {

        // Bit 0 of mask selects the default value false for recreating.
        public static void setRecreating(RecreateCallback callback, boolean recreating, int mask, Object handler) {
            // Any non-null handler is rejected with UnsupportedOperationException before the
            // callback is touched.
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: recreateOrder");
            }
            // For example, mask 3 with true passes false, while mask 2 with true passes true,
            // because only bit 0 counts.
            callback.setRecreating((mask & 1) != 0 ? false : recreating);
        }

    }

}
