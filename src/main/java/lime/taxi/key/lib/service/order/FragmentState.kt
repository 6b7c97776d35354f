package lime.taxi.key.lib.service.order

/**
 * Sealed, so subclasses can only be declared in this package and module.
 */
sealed class FragmentState {
}
