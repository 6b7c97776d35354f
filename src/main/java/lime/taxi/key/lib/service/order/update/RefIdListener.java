/*
 * Order change listener that can also be given a refId string.
 */
package lime.taxi.key.lib.service.order.update;

import lime.taxi.key.lib.service.order.tracking.OrderChangeListener;

public interface RefIdListener extends OrderChangeListener {
    void setRefId(String str);
}
