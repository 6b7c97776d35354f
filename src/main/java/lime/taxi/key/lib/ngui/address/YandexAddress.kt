/*
 * Holds one geocoded address as separate country, region, city, street, building, place and
 * comment fields plus coordinates, and converts it into the forms the rest of the app uses. The
 * two join helpers build comma-separated text from the non-empty parts. toDisplayAddress combines
 * that text with the comment and an icon chosen from kind. toSerialized copies every constructor
 * field into a SerializedYandexAddress, the secondary constructor reads one back, and
 * toStoreSerialized wraps the same serialized form.
 */
package lime.taxi.key.lib.ngui.address

import android.text.TextUtils
import org.springframework.util.StringUtils
import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.address.storeserialized.StoreSerializedAddress
import lime.taxi.key.lib.ngui.address.storeserialized.StoreSerializedCustomAddress
import lime.taxi.taxiclient.webAPIv2.Point
import lime.taxi.taxiclient.webAPIv2.SerializedYandexAddress

class YandexAddress(val latitude: Double,
                    val longitude: Double,
                    val kind: String,
                    val country: String?,
                    val region: String?,
                    val city: String?,
                    val street: String?,
                    val building: String?,
                    val place: String?,
                    val comment: String?
) : Address() {
    /**
     * clone and toSerialized do not carry customName, so every copy starts with it empty.
     */
    var customName: String = ""

    constructor(src: SerializedYandexAddress) : this(
            src.latitude,
            src.longitude,
            src.kind,
            src.country,
            src.region,
            src.city,
            src.street,
            src.building,
            src.place,
            src.comment
    )

    override fun clone(): Address =
            YandexAddress(latitude, longitude, kind, country, region, city, street, building, place, comment)

    /**
     * Appends each non-empty part followed by ", ", then cuts the last two characters. Street
     * "Lenina" and building "5" give "Lenina, 5", building alone gives "5", and neither gives an
     * empty string.
     */
    fun joinStreetBuilding(): String {
        val builder = StringBuilder()
        if (StringUtils.hasLength(street)) {
            builder.append(street).append(", ")
        }
        if (StringUtils.hasLength(building)) {
            builder.append(building).append(", ")
        }
        var result = builder.toString()
        if (StringUtils.hasLength(result)) {
            result = result.substring(0, result.length - 2)
        }
        return result
    }

    val iconRes: Int?
        get() {
            // Only a kind of exactly "house" gets the home icon; an empty kind and every other
            // kind get the place icon.
            return if (TextUtils.isEmpty(kind)) {
                R.drawable.ic_place_grey600_24dp
            } else if (kind == "house") {
                R.drawable.ic_home_grey600_24dp
            } else {
                R.drawable.ic_place_grey600_24dp
            }
        }

    override fun hasComment(): Boolean {
        return !TextUtils.isEmpty(comment)
    }

    override fun toPoint(): Point? {
        // A coordinate of exactly 0.0 on either axis counts as no position, so (55.75, 0.0) yields
        // null.
        if (latitude != 0.0 && longitude != 0.0) {
            return Point(latitude, longitude)
        }
        return null
    }

    override fun toStoreSerialized(): StoreSerializedAddress {
        return StoreSerializedCustomAddress(toSerialized())
    }

    /**
     * Uses the same trailing-separator trim as joinStreetBuilding; with only region and city set
     * the result is "region, city".
     */
    fun joinCountryRegionCity(): String {
        val builder = StringBuilder()
        if (StringUtils.hasLength(country)) {
            builder.append(country).append(", ")
        }
        if (StringUtils.hasLength(region)) {
            builder.append(region).append(", ")
        }
        if (StringUtils.hasLength(city)) {
            builder.append(city).append(", ")
        }
        var result = builder.toString()
        if (StringUtils.hasLength(result)) {
            result = result.substring(0, result.length - 2)
        }
        return result
    }

    override fun toSerialized(): SerializedYandexAddress {
        return SerializedYandexAddress(latitude, longitude, kind, country, region, city, street, building, place, comment)
    }

    /**
     * A non-empty comment is appended after a comma, or stands alone when street and building are
     * empty: "Lenina", "5" and "gate 2" give "Lenina, 5, gate 2". The last argument keeps street
     * and building without the comment.
     */
    override fun toDisplayAddress(): DisplayAddress {
        var address: String? = joinStreetBuilding()
        if (comment != null && comment.isNotEmpty()) {
            if (joinStreetBuilding().isEmpty()) {
                address = comment
            } else {
                address = joinStreetBuilding() + ", " + comment
            }
        }
        return DisplayAddress(iconRes,
                "",
                address,
                joinCountryRegionCity(),
                joinStreetBuilding())
    }
}
