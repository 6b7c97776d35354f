package lime.taxi.key.lib.service.order

/**
 * Abstract: its subclasses, in Kotlin and Java, are the possible kinds.
 */
abstract class FragmentState {
}
