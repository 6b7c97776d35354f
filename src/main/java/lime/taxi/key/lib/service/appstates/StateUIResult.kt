/*
 * Tells the UI where one order route should go: an activity intent, a fragment to show, whether to
 * clear the back stack, and whether the result is ready. Equality compares fragments by class name
 * only, so two results offering new instances of the same screen are equal. hashCode hashes the
 * same fields the same way, which keeps it consistent with equals.
 */
package lime.taxi.key.lib.service.appstates

import android.content.Intent
import androidx.fragment.app.Fragment

class StateUIResult(
    val route: String,
    val intent: Intent?,
    val fragment: Fragment? = null,
    val clearBackStack: Boolean = false,
    val ready: Boolean = true,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as StateUIResult

        if (route != other.route) return false
        // android.content.Intent does not override equals, so two separately built intents compare
        // unequal here.
        if (intent != other.intent) return false
        if (clearBackStack != other.clearBackStack) return false
        if (ready != other.ready) return false

        // Fragments are compared by their class only
        return fragment?.javaClass?.name == other.fragment?.javaClass?.name
    }

    override fun hashCode(): Int {
        var result = route.hashCode()
        result = 31 * result + (intent?.hashCode() ?: 0)
        result = 31 * result + clearBackStack.hashCode()
        result = 31 * result + ready.hashCode()
        result = 31 * result + (fragment?.javaClass?.name?.hashCode() ?: 0)
        return result
    }
}
