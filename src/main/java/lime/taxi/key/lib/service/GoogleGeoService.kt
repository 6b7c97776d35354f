/*
 * Queries Google geocoding and Places web services with blocking OkHttp calls and turns their JSON
 * into the app's address and suggestion objects. reverseGeocode maps a coordinate to addresses,
 * suggest turns typed text into CustomSuggestGoogle entries that carry a place id, and lookupPlace
 * resolves that id into a GoogleAddress. Jackson parses each response into the comm.google model
 * classes. pickPrimaryType and resolveAddressKind classify results by their Google types, and
 * findComponentLongName reads fields from the address components. Request URLs are built once per
 * instance from ClientService settings and string-resource keys, and network or parse errors give
 * an empty list or null instead of an exception.
 */
package lime.taxi.key.lib.service

import android.text.TextUtils

import com.fasterxml.jackson.databind.ObjectMapper

import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.ClientApplication
import lime.taxi.key.lib.ngui.address.Address
import lime.taxi.key.lib.ngui.address.GoogleAddress
import lime.taxi.key.lib.ngui.address.suggest.CustomSuggestGoogle
import lime.taxi.taxiclient.comm.google.AddressComponent
import lime.taxi.taxiclient.comm.google.GeoResult
import lime.taxi.taxiclient.comm.google.GoogleGeoObject
import lime.taxi.taxiclient.comm.google.placebyid.GooglePlaceByIdObj
import lime.taxi.taxiclient.comm.google.placebyid.Result
import lime.taxi.taxiclient.comm.google.placesuggest.GooglePlaceSuggestObj

import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONObject

import java.net.URLEncoder

class GoogleGeoService
{
    companion object
    {
        // Returns the stored instance when one is set, otherwise builds a new service, whose field
        // initializers read ClientService settings and app resources.
        fun getInstance() = instance ?: GoogleGeoService()

        private var instance: GoogleGeoService? = null

        // These strings are compared with the "types" lists of results, predictions and address
        // components; rangeInterpolatedType is compared with geometry.locationType instead.
        private var airportType: String = "airport"
        private var localityType: String = "locality"
        private var streetAddressType: String = "street_address"
        private var streetNumberType: String = "street_number"
        private var routeType: String = "route"
        private var transitStationType: String = "transit_station"
        private var countryType: String = "country"
        private var rangeInterpolatedType: String = "RANGE_INTERPOLATED"
        private var adminAreaLevel1Type: String = "administrative_area_level_1"
    }

    // The coordinate is appended last as "lat,lon"; result_type limits which result kinds come
    // back, and language=ru sets the language of the returned names.
    private val urlAddressInfo = ClientService.getInstance().settings.googleGeoURL + "/maps/api/geocode/json?key=" +
            getGeoApiKey() + "&result_type=street_address|country|political|airport&language=ru&latlng="

    // The URL-encoded user input is appended right after this prefix, followed by urlPlaceInfoEnd
    // and the district centre.
    private val urlPlaceInfoStart = ClientService.getInstance().settings.googleGeoURL + "/maps/api/place/autocomplete/json?key=" +
            getPlaceApiKey() + "&language=ru&input="

    private val urlPlaceInfoEnd = "&radius=1000&location="

    // The place id from a suggestion is appended as is, without encoding.
    private val urlPlaceLocInfo = ClientService.getInstance().settings.googleGeoURL + "/maps/api/place/details/json?key=" +
            getPlaceApiKey() + "&language=ru&placeid="

    private fun getPlaceApiKey() : String = ClientApplication.getInstance().getString(R.string.google_place_api_key)
    private fun getGeoApiKey() : String = ClientApplication.getInstance().getString(R.string.google_geo_api_key)


    // Center of the current district's bounds as "lat,lon"
    private fun getDistrictCenter(): String
    {
        val session = ClientService.getInstance()
        val settings = session.settings
        val dc = settings.currentConfig.districtInfo

        // With latne 56.0, latsw 55.0, lonne 38.0 and lonsw 37.0 this gives "55.5,37.5".
        return "${(dc.bound_latne + dc.bound_latsw) / 2},${(dc.bound_lonne + dc.bound_lonsw) / 2}"
    }

    // execute() blocks until the reply arrives, so callers must run this off the Android main
    // thread.
    fun reverseGeocode(lat: Double, lon: Double): List<Address>
    {
        val client = OkHttpClient()

        val req = Request.Builder()
            .url("$urlAddressInfo$lat,$lon")
            .build()

        val list = ArrayList<Address>()

        try
        {
            val response = client.newCall(req).execute()
            // A null body makes !! throw and a non-JSON body makes JSONObject throw; both land in
            // the catch and yield whatever was collected so far.
            val oMapper = ObjectMapper().readValue(JSONObject(response.body()!!.string()).toString(), GoogleGeoObject::class.java)

            for (loc in oMapper.results)
            {
                // Both classifiers check the same five types, so a result with none of them gets
                // null here and is then also rejected by geoResultToAddress.
                val t = pickPrimaryType(loc.types)

                if (t == localityType)
                    continue

                // Results with interpolated positions are dropped, so only the remaining results
                // are returned.
                if (loc.geometry.locationType == rangeInterpolatedType)
                    continue

                val addr = geoResultToAddress(loc) ?: continue
                list.add(addr)
            }
        }
        catch (e: Exception)
        {
        }

        return list
    }

    fun suggest(input: String): List<CustomSuggestGoogle>
    {
        var str = URLEncoder.encode(input, "UTF-8")

        val client = OkHttpClient()

        // Biases suggestions to a 1000 m radius around the district centre. The input is URL-encoded
        // and appended before the query parameters.
        str += urlPlaceInfoEnd + getDistrictCenter()

        val req = Request.Builder()
            .url(urlPlaceInfoStart + str)
            .build()

        val list = ArrayList<CustomSuggestGoogle>()

        try
        {
            val response = client.newCall(req).execute()

            val oMapper = ObjectMapper().readValue(JSONObject(response.body()!!.string()).toString(), GooglePlaceSuggestObj::class.java)

            for (item in oMapper.predictions)
            {
                val sug = CustomSuggestGoogle()

                // note keeps the raw Google type, e.g. "route". Predictions with none of the five
                // known types get "" and are skipped below.
                val t = pickPrimaryType(item.types) ?: ""

                sug.note = t

                if (sug.note.isEmpty())
                {
                    continue
                }

                // The place id is kept so that lookupPlace can later resolve the chosen suggestion
                // to coordinates.
                sug.address = item.placeId
                sug.title = item.structuredFormatting.mainText
                sug.subtitle = item.structuredFormatting.secondaryText
                list.add(sug)
            }
        }
        catch (e: Exception)
        {
        }

        return list
    }

    fun lookupPlace(str: String): GoogleAddress?
    {
        val client = OkHttpClient()

        val req = Request.Builder()
            .url("$urlPlaceLocInfo$str")
            .build()

        try
        {
            val response = client.newCall(req).execute()

            val oMapper = ObjectMapper().readValue(JSONObject(response.body()!!.string()).toString(), GooglePlaceByIdObj::class.java)

            // Returns null when the request or parsing fails, or when the place has no recognised
            // type.
            return placeResultToAddress(oMapper.result)
        }
        catch (e: Exception)
        {
        }

        return null
    }

    // The kind comes from resolveAddressKind. An airport takes the place name as its street, a
    // street requires a route component, and house or locality take route, number and city from
    // the components. For example, types ["route","geocode"] give "street" with no house number.
    private fun placeResultToAddress(r: Result): GoogleAddress?
    {
        try
        {
            val t = resolveAddressKind(r.types) ?: ""

            if (t.isEmpty())
                return null

            var num: String? = null
            var str: String? = null
            var city: String? = null
            var region: String? = null
            var country: String? = null

            if (t == "airport")
            {
                str = r.name

                country = findComponentLongName(r.addressComponents, countryType)
                region = findComponentLongName(r.addressComponents, adminAreaLevel1Type)
            }
            else if (t == "street")
            {
		        str = findComponentLongName(r.addressComponents, routeType)
                if (TextUtils.isEmpty(str))
		            // Throwing sends control to the catch below, so a street without a route name
		            // yields null instead of an empty address.
		            throw Exception()
                country = findComponentLongName(r.addressComponents, countryType)
                region = findComponentLongName(r.addressComponents, adminAreaLevel1Type)
		        city = findComponentLongName(r.addressComponents, localityType)
            }
            else
            {
                str = findComponentLongName(r.addressComponents, routeType)
                num = findComponentLongName(r.addressComponents, streetNumberType)
                country = findComponentLongName(r.addressComponents, countryType)
                region = findComponentLongName(r.addressComponents, adminAreaLevel1Type)
                city = findComponentLongName(r.addressComponents, localityType)
            }

            return GoogleAddress(
                r.geometry.location.lat,
                r.geometry.location.lng,
                t,
                country,
                region,
                city,
                str,
                num,
                null,
                null)
        }
        catch (e: Exception)
        {
            return null
        }
    }

    // Unlike placeResultToAddress, the airport name comes from a component typed airport, and a
    // street falls into the else branch with no check for a route name.
    private fun geoResultToAddress(r: GeoResult): GoogleAddress?
    {
        try
        {
            val t = resolveAddressKind(r.types) ?: ""

            if (t.isEmpty())
                return null

            var num: String? = null
            var str: String? = null
            var city: String? = null
            var region: String? = null
            var country: String? = null

            if (t == "airport")
            {
                str = findComponentLongName(r.addressComponents, airportType)

                country = findComponentLongName(r.addressComponents, countryType)
                region = findComponentLongName(r.addressComponents, adminAreaLevel1Type)
            }
            else
            {
                str = findComponentLongName(r.addressComponents, routeType)
                num = findComponentLongName(r.addressComponents, streetNumberType)
                country = findComponentLongName(r.addressComponents, countryType)
                region = findComponentLongName(r.addressComponents, adminAreaLevel1Type)
                city = findComponentLongName(r.addressComponents, localityType)
            }

            return GoogleAddress(
                r.geometry.location.lat,
                r.geometry.location.lng,
                t,
                country,
                region,
                city,
                str,
                num,
                null,
                null)
        }
        catch (e: Exception)
        {
            return null
        }
    }

    // Scans the components in list order and returns the long name of the first one whose types
    // contain the requested type. Returns "" when none matches, so callers get an empty string and
    // never null.
    private fun findComponentLongName(lst: List<AddressComponent>, type: String): String
    {
        for (cpn in lst)
        {
            for (t in cpn.types)
            {
                if (t == type)
                {
                    return cpn.longName
                }
            }
        }

        return ""
    }

    // Returns the first entry that is one of the five known types, so the order of Google's list
    // decides; ["political","locality"] gives "locality".
    private fun pickPrimaryType(types: List<String>): String?
    {
        for (t in types)
        {
            if (t == streetAddressType ||
                    t == routeType ||
                    t == airportType ||
                    t == localityType ||
                    t == transitStationType)
            {
                return t
            }
        }

        return null
    }

    // Maps street_address to "house", airport or transit_station to "airport", locality to
    // "locality" and route to "street". The first matching entry wins, so
    // ["route","street_address"] gives "street".
    private fun resolveAddressKind(types: List<String>): String?
    {
        for (t in types)
        {
            if (t == streetAddressType)
            {
                return "house"
            }
            if (t == airportType || t == transitStationType)
            {
                return "airport"
            }
            if (t == localityType)
            {
                return "locality"
            }
            if (t == routeType)
            {
                return "street"
            }
        }

        return null
    }
}
