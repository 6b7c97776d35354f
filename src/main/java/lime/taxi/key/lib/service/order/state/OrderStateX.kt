package lime.taxi.key.lib.service.order.state

/**
 * Abstract: its subclasses, in Kotlin and Java, are the possible events of this group.
 */
abstract class OrderStateX : ResponseBase()
