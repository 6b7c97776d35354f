/*
 * Holds a location picked on the map, with an optional name, an accuracy and a userSet flag. It
 * converts into a SerializedMapAddress, a stored form built from it, a DisplayAddress or a Point.
 * isValid accepts it when it has a name or userSet is true, and apart from the constructor,
 * setUserSet is the only code that changes that flag.
 */
package lime.taxi.key.lib.ngui.address

import android.text.TextUtils
import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.ClientApplication
import lime.taxi.key.lib.ngui.address.storeserialized.StoreSerializedAddress
import lime.taxi.key.lib.ngui.address.storeserialized.StoreSerializedCustomAddress
import lime.taxi.taxiclient.webAPIv2.Point
import lime.taxi.taxiclient.webAPIv2.SerializedMapAddress

class MapAddress : Address {

    private val latitude: Double
    private val longitude: Double
    private val name: String?
    private var accuracy: Int = 0
    private var userSet: Boolean = false

    constructor(latitude: Double, longitude: Double, name: String?, accuracy: Int?, userSet: Boolean) : super() {
        this.latitude = latitude
        this.longitude = longitude
        this.name = name
        // A null accuracy leaves the field at its default of 0.
        accuracy?.let {
            this.accuracy = it
        }
        this.userSet = userSet
    }

    constructor(address: SerializedMapAddress) :
            this(address.latitude, address.longitude, address.comment, address.accuracy,TextUtils.isEmpty(address.comment))

    override fun toDisplayAddress(): DisplayAddress {
        return DisplayAddress(getIconResId(),"",displayName,getSecondLine(), displayName)
    }

    override fun isValid(): Boolean {
        return !TextUtils.isEmpty(name) || userSet
    }

    override fun clone(): Address {
        return MapAddress(latitude, longitude, name, accuracy, userSet)
    }

    override fun toStoreSerialized(): StoreSerializedAddress {
        return StoreSerializedCustomAddress(toSerialized())
    }

    override fun toPoint(): Point? {
        // A zero on either axis is read as no location and gives null.
        return if (latitude == 0.0 || longitude == 0.0) null else Point(latitude, longitude)
    }

    override fun toSerialized(): SerializedMapAddress {
        return SerializedMapAddress(latitude, longitude, accuracy, name)
    }

    fun getLatitude(): Double {
        return latitude
    }

    fun getLongitude(): Double {
        return longitude
    }

    fun getName(): String? {
        return name
    }

    fun getAccuracy(): Int {
        return accuracy
    }

    val displayName: String
        get() = if (TextUtils.isEmpty(name)) {
            ClientApplication.getInstance().getString(R.string.custom_address_default_name)
        } else {
            // The !! holds because isEmpty returned false, which rules out null.
            name!!
        }

    fun isUserSet(): Boolean {
        return userSet
    }

    fun setUserSet(userSet: Boolean) {
        this.userSet = userSet
    }

    fun getIconResId(): Int? {
        return R.drawable.ic_place_grey600_24dp
    }

    fun getSecondLine(): String {
        // A named address shows the localized default name as its second line, while an unnamed
        // one shows an empty second line.
        return if (!TextUtils.isEmpty(name)) {
            ClientApplication.getInstance().getString(R.string.custom_address_default_name)
        } else {
            ""
        }
    }
}
