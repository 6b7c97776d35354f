/*
 * Base for addresses the server has resolved into a RespAddressInfo, paired with a user comment.
 * The companion factory picks the concrete subclass from the info's type, and validity and
 * location come from the shared comment and info.
 */
package lime.taxi.key.lib.ngui.address

import android.text.TextUtils
import lime.taxi.taxiclient.webAPIv2.Point
import lime.taxi.taxiclient.webAPIv2.RespAddressInfo

abstract class LimeAddress : Address {
    @JvmField val addressInfo: RespAddressInfo
    @JvmField val comment: String?

    companion object {

        fun create(addressInfo: RespAddressInfo, comment: String?): LimeAddress {

            // Any type other than building, city or place throws IllegalStateException, so callers
            // must pass only those three.
            return when(addressInfo.type) {
                "building" -> LimeBuildingAddress(addressInfo, comment)
                "city" -> LimeCityAddress(addressInfo, comment)
                "place" -> LimePlaceAddress(addressInfo, comment)
                else -> throw IllegalStateException("unknown type address")
            }
        }
    }

    constructor(addressInfo: RespAddressInfo, comment: String?) : super() {
        this.addressInfo = addressInfo
        this.comment = comment
    }

    override fun isValid(): Boolean {
        return !TextUtils.isEmpty(comment)
    }

    override fun toPoint(): Point? {
        return addressInfo.coords
    }

    fun getAddressInfo(): RespAddressInfo {
        return addressInfo
    }

    fun getComment(): String? {
        return comment
    }
}
