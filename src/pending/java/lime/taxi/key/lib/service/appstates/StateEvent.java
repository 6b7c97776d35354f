package lime.taxi.key.lib.service.appstates;

import lime.taxi.key.lib.service.order.BaseEvent;

/**
 * Groups application state events under BaseEvent and adds no members.
 */
public interface StateEvent extends BaseEvent {
}
