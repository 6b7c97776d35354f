package lime.taxi.key.lib.service.util

/**
 * Sealed, so subclasses can only be declared in this package and module.
 */
sealed class UtilityHolder
 {

}
