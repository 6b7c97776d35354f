/*
 * Base giving subclasses the ClientService session, a no-op onReset hook and class-name toString.
 */
package lime.taxi.key.lib.service.order.tracking

import lime.taxi.key.lib.service.ClientService

abstract class TrackedScreen {
    protected val session = ClientService.getInstance()


    open fun onReset() {

    }

    override fun toString(): String {
        return javaClass.simpleName
    }
}
