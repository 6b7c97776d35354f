package lime.taxi.key.lib.ngui.suggest

/**
 * What the bottom suggest sheet lists: the favorite and history addresses, or the suggestions for
 * the query being typed.
 */
sealed interface ViewState

object StateNormal : ViewState

object StateSuggest : ViewState
