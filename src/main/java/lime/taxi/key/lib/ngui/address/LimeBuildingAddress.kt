/*
 * Shows a server-resolved building as "street, house" with the comment appended. It serializes to
 * the info's idx plus the comment, and its stored form keeps the full RespAddressInfo alongside
 * that serialized form.
 */
package lime.taxi.key.lib.ngui.address

import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.address.storeserialized.StoreSerializedAddress
import lime.taxi.key.lib.ngui.address.storeserialized.StoreSerializedLimeAddress
import lime.taxi.taxiclient.webAPIv2.RespAddressInfo
import lime.taxi.taxiclient.webAPIv2.SerializedLimeAddress
import lime.taxi.taxiclient.webAPIv2.SerializedLimeBuildingAddress

class LimeBuildingAddress : LimeAddress {
    private val iconResId = R.drawable.ic_home_grey600_24dp

    constructor(addressInfo: RespAddressInfo, comment: String?) : super(addressInfo, comment)

    override fun toDisplayAddress(): DisplayAddress {
        // The main text includes the comment, while the last argument is the street line alone.
        return DisplayAddress(iconResId, "", getFullAddress(), getAddressInfo().secondLine, getStreetLine())
    }

    override fun clone(): Address {
        return LimeBuildingAddress(getAddressInfo(), getComment())
    }

    private fun getFullAddress(): String {
        val stringBuilder = StringBuilder()

        if (!getStreetLine().isNullOrBlank()) {
            stringBuilder.append(getStreetLine())
        }
        // For street line "Lenina, 5" and comment "gate 2" the result is "Lenina, 5, gate 2".
        if (!getComment().isNullOrBlank()) {
            stringBuilder.append(", ").append(getComment())
        }

        return stringBuilder.toString()
    }

    private fun getStreetLine(): String {
        val stringBuilder = StringBuilder()
        if (!getAddressInfo().ulicaName.isNullOrBlank()) {
            stringBuilder.append(getAddressInfo().ulicaName)
        }

        if (!getAddressInfo().houseNumber.isNullOrBlank()) {
            // For ulicaName "Lenina" and houseNumber "5" this returns "Lenina, 5", and blank parts
            // are not appended.
            stringBuilder.append(", ").append(getAddressInfo().houseNumber)
        }

        return stringBuilder.toString()
    }

    override fun toSerialized(): SerializedLimeAddress {
        // Only the idx and the comment are put in the wire form; the other RespAddressInfo fields
        // are not.
        return SerializedLimeBuildingAddress(getAddressInfo().idx, getComment())
    }

    override fun toStoreSerialized(): StoreSerializedAddress {
        return StoreSerializedLimeAddress(getAddressInfo(), toSerialized())
    }

    override fun toString(): String {
        return "LimeBuildingAddress: ["+toSerialized().toString()+ "]"
    }
}
