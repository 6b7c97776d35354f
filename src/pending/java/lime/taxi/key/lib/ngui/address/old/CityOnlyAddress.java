/*
 * Address that names only a city, with optional details. It serializes by city index plus details
 * and takes coordinates from the city. Its display uses a city icon, the city name with details,
 * and a localized "exact address not specified" text from the application's string resources.
 */
package lime.taxi.key.lib.ngui.address.old;

import lime.taxi.key.id14.R;
import lime.taxi.key.lib.dao.addressbase.old.BaseAddress;
import lime.taxi.key.lib.dao.addressbase.old.City;
import lime.taxi.key.lib.ngui.ClientApplication;
import lime.taxi.key.lib.ngui.address.Address;
import lime.taxi.key.lib.ngui.address.DisplayAddress;
import lime.taxi.key.lib.ngui.address.storeserialized.StoreSerializedAddress;
import lime.taxi.taxiclient.webAPIv2.Point;
import lime.taxi.taxiclient.webAPIv2.SerializedLimeAddress;
import lime.taxi.taxiclient.webAPIv2.SerializedLimeCityAddress;

public class CityOnlyAddress extends LimeAddress {
    private City city;

    public CityOnlyAddress(City city, String details) {
        this.city = city;
        this.details = details;
    }

    private Integer getIcon() {
        return R.drawable.ic_location_city_grey600_24dp;
    }

    private String notSpecifiedText() {
        // Reads the string through the application singleton, so it needs the ClientApplication
        // instance to exist.
        return ClientApplication.getInstance().getString(R.string.address_notspecified_exact);
    }

    private String fullName() {
        // City name, with ", details" added when details are non-empty, for example "Springfield,
        // near station".
        String res = getCity().getName();
        if (details != null && !details.equals(""))
            res = res + ", " + details;

        return res;
    }

    @Override
    public Address clone() {
        // Shares the same City reference and copies only the details string reference.
        return new CityOnlyAddress(city, details);
    }

    public BaseAddress getBaseAddress() {
        return getCity();
    }

    @Override
    public SerializedLimeAddress toSerialized() {
        return new SerializedLimeCityAddress(getCity().getIdx(), details);
    }

    @Override
    public StoreSerializedAddress toStoreSerialized() {
        return null;
    }

    @Override
    public Point toPoint() {
        // Returns null when there is no city; otherwise it returns the city's latitude and
        // longitude.
        if (getCity() != null)
            return new Point(getCity().getLatitude(), getCity().getLongitude());
        else
            return null;
    }

    public City getCity() {
        return city;
    }

    @Override
    public DisplayAddress toDisplayAddress() {
        return new DisplayAddress(getIcon(), "", fullName(), notSpecifiedText(), "");
    }
}
