package lime.taxi.key.lib.service.appstates;

import lime.taxi.key.lib.service.order.BaseEvent;

/**
 * Groups application state events under BaseEvent; bind is called once by a new order presenter.
 */
public interface StateEvent extends BaseEvent {
    void bind();
}
