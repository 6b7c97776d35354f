/*
 * Installs a click listener that wraps the given action in OnClickListenerDebounce.
 */
@file:JvmName("OnClickListenerDebounceKt")

package lime.taxi.key.lib.ngui.utils.debounce

import android.view.View

private fun createDebounceListener(setWithDebounce: (View) -> Unit): View.OnClickListener {
    return OnClickListenerDebounce(setWithDebounce)
}

fun View.setOnClickListenerWithDebounce(setWithDebounce: () -> Unit) {
    // The clicked view is ignored.
    setOnClickListener(createDebounceListener {
        setWithDebounce()
    })
}
