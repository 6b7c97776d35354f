package lime.taxi.key.lib.service.order.state

/**
 * Sealed, so outside code cannot subclass it and a `when` over its subclasses can be exhaustive.
 */
sealed class OrderStateB : ResponseBase()
