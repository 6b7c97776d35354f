/*
 * Holds an address history entry; when configId is omitted, it is read from ClientService's
 * current district idx at each construction.
 */
package lime.taxi.key.lib.dao.addressbase

import lime.taxi.key.lib.service.ClientService

data class AddressHistory (
    var idx: String = "",
    var description: String = "",
    var isFavorited: Boolean = false,
    var json : String = "",
    var createtime: String = "",
    var configId : Int = ClientService.getInstance().settings.currentConfig.districtInfo.idx
)
