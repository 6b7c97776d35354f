/*
 * OrderStep whose createResult returns the OrderUpdate given at construction, the same instance on
 * every call, without building anything new.
 */
package lime.taxi.key.lib.service.order.update;

import lime.taxi.key.lib.service.order.OrderStep;

public final class CallbackHolder extends OrderStep {
    private final OrderUpdate callback;
    public CallbackHolder(OrderUpdate callback) {
        this.callback = callback;
    }
    @Override
    public Object createResult() {
        return callback;
    }
}
