/*
 * Contract for an order's label and route points. The nested helper ignores its argument and
 * always returns an empty string.
 */
package lime.taxi.key.lib.service.order.tracking;

import java.util.List;

import lime.taxi.taxiclient.webAPIv2.Point;

public interface OrderDetails {
    String getLabel();

    List<Point> getPoints();

    public static final class OrderDetailsHelper {
        public static String getLabel(OrderDetails orderDetails) {
            return "";
        }
    }
}
