/*
 * Base class for order steps. Subclasses must supply createResult and may override dispose, which
 * does nothing here; toString gives the simple name of the runtime class.
 */
package lime.taxi.key.lib.service.order

import lime.taxi.key.lib.service.ClientService
import lime.taxi.key.lib.utils.AppLogger

abstract class OrderStep {
    val utilsHelper: AppLogger = AppLogger.getInstance()
    private val session: ClientService = ClientService.getInstance()

    open fun dispose() {
    }

    abstract fun createResult(): Any

    override fun toString(): String {
        return javaClass.simpleName
    }
}
