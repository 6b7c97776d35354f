/*
 * Overrides getNotificationId so this order service reports the fixed id 105.
 */
package lime.taxi.key.lib.service.orderservice

class OrderService5 : BaseOrderService() {
    override fun getNotificationId(): Int {
        return computeCode()
    }

    protected fun computeCode(): Int {
        return 105
    }
}
