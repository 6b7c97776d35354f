/*
 * Shows a server-resolved city: with a comment, the main text is the city name plus the comment,
 * and otherwise it is the server's first line. Serialization keeps only the idx and the comment,
 * and the stored form adds the full info.
 */
package lime.taxi.key.lib.ngui.address

import android.text.TextUtils
import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.address.storeserialized.StoreSerializedAddress
import lime.taxi.key.lib.ngui.address.storeserialized.StoreSerializedLimeAddress
import lime.taxi.taxiclient.webAPIv2.RespAddressInfo
import lime.taxi.taxiclient.webAPIv2.SerializedLimeAddress
import lime.taxi.taxiclient.webAPIv2.SerializedLimeCityAddress

class LimeCityAddress : LimeAddress {
    private val iconResId = R.drawable.ic_location_city_grey600_24dp

    constructor(addressInfo: RespAddressInfo, comment: String?) : super(addressInfo, comment)


    override fun toDisplayAddress(): DisplayAddress {
        return DisplayAddress(iconResId,"",getFullAddress(), getAddressInfo().secondLine, cityNameOrEmpty)
    }


    override fun clone(): Address {
        return LimeCityAddress(getAddressInfo(), getComment())
    }

    private fun getFullAddress(): String {
        return if (!TextUtils.isEmpty(getComment())) {
            // For cityName "Omsk" and comment "station" this yields "Omsk, station".
            getAddressInfo().cityName + ", " + getComment()
        } else {
            getAddressInfo().firstLine
        }
    }

    private val cityNameOrEmpty : String
        get() {
            // A null city name becomes an empty string, so the DisplayAddress gets "" rather than
            // null in this slot.
            return getAddressInfo().cityName ?: ""
        }

    override fun toSerialized(): SerializedLimeAddress {
        // Only the idx and the comment go into the wire form.
        return SerializedLimeCityAddress(getAddressInfo().idx, getComment())
    }

    override fun toStoreSerialized(): StoreSerializedAddress {
        return StoreSerializedLimeAddress(getAddressInfo(), toSerialized())
    }

    override fun toString(): String {
        return "LimeCityAddress: ["+toSerialized().toString()+ "]"
    }

}
