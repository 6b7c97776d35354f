package lime.taxi.key.lib.service.util

/**
 * Abstract: its subclasses, in Kotlin and Java, are the possible kinds.
 */
abstract class UtilityHolder
 {

}
