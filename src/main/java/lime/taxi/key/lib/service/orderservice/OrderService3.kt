/*
 * Overrides getNotificationId so this order service reports the fixed id 103.
 */
package lime.taxi.key.lib.service.orderservice

class OrderService3 : BaseOrderService() {
    override fun getNotificationId(): Int {
        return computeCode()
    }

    protected fun computeCode(): Int {
        return 103
    }
}
