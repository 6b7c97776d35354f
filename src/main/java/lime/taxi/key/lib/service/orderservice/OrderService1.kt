/*
 * Overrides getNotificationId so this order service reports the fixed id 101.
 */
package lime.taxi.key.lib.service.orderservice

class OrderService1 : BaseOrderService() {
    override fun getNotificationId(): Int {
        return computeCode()
    }

    protected fun computeCode(): Int {
        return 101
    }
}
