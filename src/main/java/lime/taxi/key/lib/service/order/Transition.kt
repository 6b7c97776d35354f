package lime.taxi.key.lib.service.order

/**
 * Result type of createOrderState; its subclasses are the outcomes callers match.
 */
abstract class Transition {
}
