package lime.taxi.key.lib.service.order;

/**
 * Marker super-interface of the order change listeners and the application state events.
 */
public interface BaseEvent {
}
