/*
 * Represents a point given by raw coordinates, with an optional name and an accuracy value. It
 * converts that point into the forms the rest of the app uses: a SerializedCustomAddress for the
 * web API, a stored form that wraps that same serialized object, a DisplayAddress for the UI, and
 * a Point. The display text comes from getDisplayName, which falls back to a localized default
 * string when no name is set.
 */
package lime.taxi.key.lib.ngui.address

import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.ClientApplication
import lime.taxi.key.lib.ngui.address.storeserialized.StoreSerializedAddress
import lime.taxi.key.lib.ngui.address.storeserialized.StoreSerializedCustomAddress
import lime.taxi.taxiclient.webAPIv2.Point
import lime.taxi.taxiclient.webAPIv2.SerializedCustomAddress

class CustomAddress : Address {
    private val latitude: Double
    private val longitude: Double
    private val name: String?
    private var accuracy: Int = 0

    constructor(latitude: Double, longitude: Double, name: String?, accuracy: Int) : super() {
        this.latitude = latitude
        this.longitude = longitude
        this.name = name
        this.accuracy = accuracy
    }

    /**
     * Rebuilds the address from its wire form field by field, so toSerialized followed by this
     * constructor gives back the same four values.
     */
    constructor(address: SerializedCustomAddress) : this(address.latitude, address.longitude, address.name, address.accuracy)

    override fun isValid(): Boolean {
        return true
    }

    override fun clone(): Address {
        return CustomAddress(latitude, longitude, name, accuracy)
    }

    override fun toSerialized(): SerializedCustomAddress {
        return SerializedCustomAddress(latitude, longitude, accuracy, name)
    }

    override fun toDisplayAddress(): DisplayAddress {
        return DisplayAddress(getIconResId(), "", getDisplayName(), getSecondLine(), getDisplayName())
    }

    override fun toStoreSerialized(): StoreSerializedAddress {
        return StoreSerializedCustomAddress(toSerialized())
    }

    override fun toPoint(): Point? {
        // A zero on either axis is treated as no location, so for example (0.0, 30.3) gives null
        // rather than a Point.
        return if (latitude == 0.0 || longitude == 0.0) null else Point(latitude, longitude)
    }

    fun getLatitude(): Double {
        return latitude
    }

    fun getLongitude(): Double {
        return longitude
    }

    fun getDisplayName(): String {
        val stringBuilder = StringBuilder()

        if (!name.isNullOrBlank()) {
            stringBuilder.append(name)
        } else {
            stringBuilder.append(ClientApplication.getInstance().getString(R.string.custom_address_default_name))
        }

        return stringBuilder.toString()
    }

    fun getSecondLine(): String? {
        return null
    }

    fun getIconResId(): Int? {
        return R.drawable.ic_place_grey600_24dp
    }
}
