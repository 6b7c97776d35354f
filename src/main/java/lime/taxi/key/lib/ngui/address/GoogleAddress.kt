/*
 * Holds a geocoded place as coordinates, a kind, a user comment and separate country, region,
 * city, street, building and place parts. toDisplayAddress builds the UI text from two helpers:
 * getStreetAddress joins street and building, and getAreaAddress joins country, region and city,
 * each skipping blank parts. The address only counts as valid once a comment is present, and it
 * converts into a wire SerializedGoogleAddress, a stored form built from that, or a Point.
 */
package lime.taxi.key.lib.ngui.address

import android.text.TextUtils
import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.address.storeserialized.StoreSerializedAddress
import lime.taxi.key.lib.ngui.address.storeserialized.StoreSerializedCustomAddress
import lime.taxi.taxiclient.webAPIv2.Point
import lime.taxi.taxiclient.webAPIv2.SerializedGoogleAddress

class GoogleAddress : Address {
    private val latitude: Double
    private val longitude: Double
    private val kind: String
    private val country: String?
    private val region: String?
    private val city: String?
    private val street: String?
    private val building: String?
    private val place: String?
    private val comment: String?

    constructor(latitude: Double, longitude: Double, kind: String, country: String?, region: String?, city: String?,
                street: String?, building: String?, place: String?, comment: String?) : super() {
        this.latitude = latitude
        this.longitude = longitude
        this.kind = kind
        this.country = country
        this.region = region
        this.city = city
        this.street = street
        this.building = building
        this.place = place
        this.comment = comment
    }

    /**
     * A missing kind in the wire form defaults to "house", which makes getIconResId pick the home
     * icon.
     */
    constructor(address: SerializedGoogleAddress) : this(address.latitude, address.longitude,
            address.kind ?: "house", address.country,
            address.region, address.city, address.street, address.building, address.place, address.comment)

    override fun toDisplayAddress(): DisplayAddress {
        val mainText: String

        // the comment is appended to the street address, or replaces it when there is none
        if (comment.isNullOrEmpty()) {
            mainText = getStreetAddress()
        } else if (getStreetAddress().isEmpty()) {
            mainText = comment
        } else {
            mainText = getStreetAddress().plus(", ").plus(comment)
        }

        // The last argument is the bare street address, without the comment that mainText may
        // carry.
        return DisplayAddress(getIconResId(), "", mainText, getAreaAddress(), getStreetAddress())
    }

    override fun toStoreSerialized(): StoreSerializedAddress {
        return StoreSerializedCustomAddress(toSerialized())
    }

    override fun clone(): Address {
        return GoogleAddress(latitude, longitude, kind, country, region, city, street, building, place, comment)
    }

    fun getIconResId(): Int? {
        if (TextUtils.isEmpty(kind))
            return R.drawable.ic_place_grey600_24dp
        else if (kind == "house")
            return R.drawable.ic_home_grey600_24dp
        else
            return R.drawable.ic_place_grey600_24dp
    }

    override fun toPoint(): Point? {
        // A coordinate of exactly 0.0 on either axis counts as no location and gives null.
        return if (latitude == 0.0 || longitude == 0.0) null else Point(latitude, longitude)
    }

    override fun isValid(): Boolean {
        return !TextUtils.isEmpty(comment)
    }

    override fun toSerialized(): SerializedGoogleAddress {
        return SerializedGoogleAddress(latitude, longitude, kind, country, region, city, street, building, place, comment)
    }

    fun getLatitude(): Double {
        return latitude
    }

    fun getLongitude(): Double {
        return longitude
    }

    fun getKind(): String {
        return kind
    }

    fun getCountry(): String? {
        return country
    }

    fun getRegion(): String? {
        return region
    }

    fun getCity(): String? {
        return city
    }

    fun getStreet(): String? {
        return street
    }

    fun getBuilding(): String? {
        return building
    }

    fun getPlace(): String? {
        return place
    }

    /**
     * Each non-blank part is followed by ", " and the trailing separator is cut off at the end.
     * For street "Main" and building "5" the builder holds "Main, 5, " and the result is "Main,
     * 5", while with both parts blank the result is empty.
     */
    fun getStreetAddress(): String {
        val stringBuilder = StringBuilder()

        if (!street.isNullOrBlank()) {
            stringBuilder.append(street).append(", ")
        }

        if (!building.isNullOrBlank()) {
            stringBuilder.append(building).append(", ")
        }

        var result = stringBuilder.toString()

        if (!result.isNullOrBlank()) {
            // A non-blank result always ends with the ", " appended above, so removing the last
            // two characters removes exactly that separator.
            result = result.substring(0, result.length - 2)
        }

        return result
    }

    /**
     * Uses the same join-and-trim steps as getStreetAddress over country, region and city, so
     * country "RU" with a blank region and city "Omsk" returns "RU, Omsk".
     */
    fun getAreaAddress(): String {
        val stringBuilder = StringBuilder()

        if (!country.isNullOrBlank()) {
            stringBuilder.append(country).append(", ")
        }

        if (!region.isNullOrBlank()) {
            stringBuilder.append(region).append(", ")
        }

        if (!city.isNullOrBlank()) {
            stringBuilder.append(city).append(", ")
        }

        var result = stringBuilder.toString()

        if (!result.isNullOrBlank()) {
            result = result.substring(0, result.length - 2)
        }

        return result
    }
}
