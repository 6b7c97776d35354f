/*
 * Keeps the presenter state for one order id, starting with an empty ResponseBox. Each setter call
 * posts a LabelHolder for that id on the default EventBus. triggerPresenter clears the response
 * only when the current state is a ResponseBox.
 */
package lime.taxi.key.lib.service.order;

import lime.taxi.key.lib.service.util.LabelHolder;
import lime.taxi.key.lib.service.util.ResponseBox;
import lime.taxi.key.lib.service.util.UtilityHolder;

public class StateHolder {
    private UtilityHolder presenterState;
    private final String orderId;

    private final void notifyStateChanged() {
        de.greenrobot.event.EventBus.getDefault().post(new LabelHolder(orderId));
    }

    public StateHolder(String orderId) {
        this.orderId = orderId;
        this.presenterState = new ResponseBox(null);
    }

    public final UtilityHolder getPresenterState() {
        return this.presenterState;
    }

    public final void setPresenterState(UtilityHolder value) {
        presenterState = value;
        notifyStateChanged();
    }

    public final String getOrderId() {
        return orderId;
    }

    public final void triggerPresenter() {
        UtilityHolder state = this.presenterState;
        // Any other UtilityHolder type leaves box null, so nothing changes.
        ResponseBox box = (ResponseBox) (!(state instanceof ResponseBox) ? null : state);
        if (box != null) {
            box.setResponse(null);
        }
    }
}
