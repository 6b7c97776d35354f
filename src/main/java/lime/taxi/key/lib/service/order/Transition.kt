package lime.taxi.key.lib.service.order

/**
 * Result type of createOrderState; it is sealed, so callers can match each outcome.
 */
sealed class Transition {
}
