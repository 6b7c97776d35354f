/*
 * Talks to a Yandex geocoder and suggest service over HTTP to turn coordinates into addresses,
 * text into addresses, and partial text into address suggestions. Each public method builds a URL
 * from the companion's base strings, whose host comes from the current client settings, plus the
 * API key. It then runs a blocking OkHttp call and parses the reply with org.json and Jackson.
 * Geocoder members become YandexAddress through toYandexAddress, and raw suggest entries become
 * CustomSuggestYandex through parseSuggest. Errors are caught inside each public method rather
 * than thrown.
 */
package lime.taxi.key.lib.service

import com.fasterxml.jackson.databind.ObjectMapper
import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.ClientApplication
import lime.taxi.key.lib.ngui.address.Address
import lime.taxi.key.lib.ngui.address.YandexAddress
import lime.taxi.key.lib.ngui.address.suggest.CustomSuggestYandex
import lime.taxi.taxiclient.comm.yandex.FeatureMember
import lime.taxi.taxiclient.comm.yandex.GeoObjectCollection
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

class YandexGeoService {

    /**
     * Removes the first "suggest.apply(" wrapper and drops the last character, so
     * "suggest.apply({...})" becomes "{...}". An empty reply makes substring throw, which
     * suggest() catches.
     */
    private fun stripJsonp(jsonp: String): String {
        return jsonp.replaceFirst("suggest.apply\\(".toRegex(), "").run { substring(0, length - 1) }
    }

    /**
     * Midpoint of the current district's bounding box in "lon,lat" order, the order the ll
     * parameter expects. For example, latne 56 and latsw 54 give lat 55. It is recomputed from
     * settings on every read.
     */
    private val centerCoordinates: String
        get() {
            val session = ClientService.getInstance()
            val config = session.settings.currentConfig.districtInfo
            val lat = (config.bound_latne + config.bound_latsw) / 2
            val lon = (config.bound_lonne + config.bound_lonsw) / 2
            return "$lon,$lat"
        }

    /**
     * Any missing key, wrong JSON type, uri without "?" or unparsable number throws, and the whole
     * entry then becomes null instead of a partial suggestion.
     */
    private fun parseSuggest(rawSuggest: String): CustomSuggestYandex? {
        return try {
            val suggest = CustomSuggestYandex()

            val uri = JSONObject(rawSuggest).get("uri").toString()
            // rr[1] is the query string after the first "?".
            val rr = uri.split("\\?".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val args = rr[1].split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            for (arg in args) {
                if (arg.startsWith("ll=")) {
                    // The ll value is URL-encoded "lon%2Clat", so "ll=37.6%2C55.7" gives longitude
                    // 37.6 and latitude 55.7.
                    suggest.setLongitude(arg.replace("ll=", "").split("%2C".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0].toDouble())
                    suggest.setLatitude(arg.replace("ll=", "").split("%2C".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1].toDouble())
                }
            }
            suggest.setShortName((JSONObject(rawSuggest).get("title") as JSONObject).get("text").toString())
            suggest.setAddress((JSONObject(rawSuggest).get("subtitle") as JSONObject).get("text").toString())
            // Only the first tag is kept, and suggest() filters entries by this value.
            suggest.details = (JSONObject(rawSuggest).get("tags") as JSONArray).get(0).toString()
            suggest.setRegion((JSONObject(rawSuggest).get("distance") as JSONObject).get("text").toString())
            suggest
        } catch (exc: Exception) {
            null
        }
    }

    private fun toYandexAddress(geoObjectFeatureMember: FeatureMember): YandexAddress? {
        val precision = geoObjectFeatureMember.geoObject.metaDataProperty.geocoderMetaData.precision
        val kind = geoObjectFeatureMember.geoObject.metaDataProperty.geocoderMetaData.kind

        var house: String? = null
        var local: String? = null
        // The first comma-separated piece of the name becomes house and the second becomes local.
        // Any further pieces are ignored.
        val localSplit = geoObjectFeatureMember.geoObject.name.split(",")
        for (i in localSplit.indices) {
            if (house == null) {
                house = localSplit[i].trim()
            } else if (local == null) {
                local = localSplit[i].trim()
            }
        }
        // The description is reversed so the broadest component comes first.
        val structuredAddress = geoObjectFeatureMember.geoObject.description.split(",").reversed()
        var part1: String? = null
        var part2: String? = null
        var part3: String? = null
        var part4: String? = null
        // The loop fills part1, part2 and part3 from indices 0 to 3, then at the last index shifts
        // everything one slot. For [C, B, A] the result is part2=C, part3=B, part4=A. A single
        // element X gives part2=X with part3 and part4 null. With five elements, the element at
        // index 2 is overwritten by index 3 and lost.
        for (i in structuredAddress.indices) {
            if (i == 0) {
                part1 = structuredAddress[i].trim()
            }
            if (i == 1) {
                part2 = structuredAddress[i].trim()
            }
            if (i == 2 || i == 3) {
                part3 = structuredAddress[i].trim()
            }
            if (i == structuredAddress.size - 1) {
                part4 = part3
                part3 = part2
                part2 = part1
                break
            }
        }
        // pos is "longitude latitude" separated by a space, the reverse of the constructor's
        // argument order.
        val geoObjectPoint = geoObjectFeatureMember.geoObject.point.pos.split(" ").dropLastWhile { it.isEmpty() }.toTypedArray()
        val longitude = geoObjectPoint[0].toDouble()
        val latitude = geoObjectPoint[1].toDouble()

        val yandexAddress = YandexAddress(latitude, longitude, kind, part2, part3, part4, house, local, null, null)
        // The precision text is carried in customName.
        yandexAddress.customName = precision

        return yandexAddress
    }

    private val apiKey: String
        get() = ClientApplication.getInstance().getString(R.string.yandex_geo_api_key)

    /**
     * Returns an empty list when the collection or its members are null or empty. It keeps only
     * house, railway, airport and locality kinds and drops every other member.
     */
    private fun toAddressList(geoObjectCollection: GeoObjectCollection?): List<YandexAddress>? {
        val result = ArrayList<YandexAddress>()

        if (geoObjectCollection?.getFeatureMember() == null || geoObjectCollection?.getFeatureMember()!!.size <= 0) return result

        for (geoObject in geoObjectCollection?.getFeatureMember()!!) {
            val kind = geoObject.geoObject.metaDataProperty.geocoderMetaData.kind
            if (kind != "house" && kind != "railway" && kind != "airport" && kind != "locality")
                continue

            result.add(toYandexAddress(geoObject)!!)
        }
        return result
    }


    //Обратный геокодинг. На входе задаются широта и долгота
    //На выходе - список адресов
    fun reverseGeocode(lat: Double, lon: Double): List<Address> {
        val client = OkHttpClient()
        // The point is sent as "lon,lat", and kind=house asks only for house-level objects.
        val url = "$geocodeUrl$lon,$lat$apiKeyParam${apiKey}$kindParam"
        val request = Request.Builder().url(url).build()

        val results = ArrayList<Address>()
        try {
            val inStr = client.newCall(request).execute().body()!!.string()
            val unitObject = JSONObject(inStr).getJSONObject("response").getJSONObject("GeoObjectCollection")
            val featureMember = ObjectMapper().readValue(unitObject.toString(), GeoObjectCollection::class.java).getFeatureMember()
            // Unlike geocode(), no kind filter is applied here. On an exception, addresses already
            // added are still returned.
            for (yAddress in featureMember!!) {
                val address = toYandexAddress(yAddress)
                results.add(address!!)
            }
        } catch (exc: Exception) {

        }
        return results
    }

    //Кодинг: Получение координат адресов по заданному тексту
    fun geocode(text: String): List<YandexAddress>? {
        val client = OkHttpClient()
        // The text is URL-encoded, and ll biases results toward the district center.
        val url = geocodeUrl + java.net.URLEncoder.encode(text, "UTF-8") + llParam + centerCoordinates + apiKeyParam + apiKey + kindParam
        val request = Request.Builder().url(url).build()

        var results: List<YandexAddress>? = null
        try {
            val inStr = client.newCall(request).execute().body()!!.string()
            val unitObject = JSONObject(inStr).getJSONObject("response").getJSONObject("GeoObjectCollection")
            // Stays null if the request or parsing fails. Otherwise it is a list that can be
            // empty.
            results = toAddressList(ObjectMapper().readValue(unitObject.toString(), GeoObjectCollection::class.java))
        } catch (exc: Exception) {

        }
        return results
    }

    //Получение списка подсказок по заданному тексту
    fun suggest(text: String): List<CustomSuggestYandex>? {
        val client = OkHttpClient()
        val urlParams = suggestUrl + java.net.URLEncoder.encode(text, "UTF-8") + langParams + llParam + centerCoordinates
        val request = Request.Builder().url(urlParams).build()

        var results: MutableList<CustomSuggestYandex>? = null
        try {
            // The list is created inside the try, so any failure below, including in stripJsonp,
            // makes the method return null rather than an empty list.
            results = ArrayList()
            val inStr = client.newCall(request).execute().body()!!.string()
            val unitObject = JSONObject(stripJsonp(inStr)).getJSONArray("results")
            if (unitObject.length() > 0) {
                // At most SERVICE_RESP_SUGGEST_LIMIT entries are examined. Unparsable entries and
                // those whose tag is not one of the five accepted kinds are skipped, so fewer may
                // be returned.
                for (i in 0 until Math.min(unitObject.length(), SERVICE_RESP_SUGGEST_LIMIT)) {
                    val suggest = parseSuggest(unitObject.get(i).toString())
                    if (suggest != null && (suggest.details == "house" || suggest.details == "airport" || suggest.details == "locality" || suggest.details == "railway station" || suggest.details == "street")) {
                        results.add(suggest)
                    }
                }
            }
        } catch (exc: Exception) {
            results = null
        }
        return results
    }

    companion object {
        /**
         * A getter, not a stored value, so a change to yandexGeoURL in settings applies to the
         * next request.
         */
        private val geocodeUrl get() = ClientService.getInstance().settings.yandexGeoURL + "/1.x/?format=json&geocode="
        private const val llParam = "&ll="
        private val suggestUrl get() = ClientService.getInstance().settings.yandexGeoURL + "/suggest-geo?v=9&search_type=all&part="
        private const val langParams = "&lang=ru_RU&n=5&origin=jsapi2Geocoder"
        private const val apiKeyParam = "&apikey="
        private const val kindParam = "&kind=house"
        private const val SERVICE_RESP_SUGGEST_LIMIT = 10
        private var instance: YandexGeoService? = null

        fun getInstance(): YandexGeoService {
            return instance ?: YandexGeoService()
        }
    }
}
