/*
 * Shows a server-resolved place, taking its icon from the info's icon file name. Its main text is
 * the place name plus the comment, or the server's first line when there is no comment.
 * Serialization and storage follow the same idx-plus-comment pattern as the other Lime addresses.
 */
package lime.taxi.key.lib.ngui.address

import android.text.TextUtils
import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.address.storeserialized.StoreSerializedAddress
import lime.taxi.key.lib.ngui.address.storeserialized.StoreSerializedLimeAddress
import lime.taxi.taxiclient.webAPIv2.RespAddressInfo
import lime.taxi.taxiclient.webAPIv2.SerializedLimeAddress
import lime.taxi.taxiclient.webAPIv2.SerializedLimePlaceAddress

class LimePlaceAddress : LimeAddress {
    constructor(addressInfo: RespAddressInfo, comment: String?) : super(addressInfo, comment)

    override fun toDisplayAddress(): DisplayAddress {
        return DisplayAddress(getIconResId(),"",getFullAddress(), getAddressInfo().secondLine, placeNameOrEmpty)
    }

    override fun clone(): Address {
        return LimePlaceAddress(getAddressInfo(), getComment())
    }

    private fun getFullAddress(): String {
        // TextUtils.isEmpty treats null and "" alike, so either one falls through to firstLine.
        return if (!TextUtils.isEmpty(getComment())) {
            getAddressInfo().placeName + ", " + getComment()
        } else {
            getAddressInfo().firstLine
        }
    }

    private fun getIconResId(): Int {
        try {
            val value: String = getAddressInfo().iconFileName
            // The icon name must match a PlacesIcons constant exactly; valueOf throws for any
            // other name, and the catch below then lets the generic place icon be used.
            return PlacesIcons.valueOf(value).iconRes
        } catch (e: Exception) {
            // missing or unknown icon name: fall back to the default icon
        }
        return R.drawable.ic_place_grey600_24dp
    }

    private val placeNameOrEmpty: String
        get() {
            return getAddressInfo().placeName ?: ""
        }

    override fun toSerialized(): SerializedLimeAddress {
        return SerializedLimePlaceAddress(getAddressInfo().idx, getComment())
    }

    override fun toStoreSerialized(): StoreSerializedAddress {
        return StoreSerializedLimeAddress(getAddressInfo(), toSerialized())
    }

    override fun toString(): String {
        return "LimePlaceAddress: ["+toSerialized().toString()+ "]"
    }
}
