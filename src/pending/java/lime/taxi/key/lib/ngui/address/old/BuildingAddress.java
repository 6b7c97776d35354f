/*
 * Address of a building from the local address base, with optional free-text details. It
 * serializes by building index plus details, takes coordinates from the building, and displays a
 * home icon with the street line and the city name.
 */
package lime.taxi.key.lib.ngui.address.old;

import lime.taxi.key.id14.R;
import lime.taxi.key.lib.dao.addressbase.old.BaseAddress;
import lime.taxi.key.lib.dao.addressbase.old.Building;
import lime.taxi.key.lib.ngui.address.Address;
import lime.taxi.key.lib.ngui.address.DisplayAddress;
import lime.taxi.key.lib.ngui.address.storeserialized.StoreSerializedAddress;
import lime.taxi.taxiclient.webAPIv2.Point;
import lime.taxi.taxiclient.webAPIv2.SerializedLimeAddress;
import lime.taxi.taxiclient.webAPIv2.SerializedLimeBuildingAddress;

public class BuildingAddress extends LimeAddress {
    /**
     * Package-visible and not final, so code in this package can replace it after construction.
     */
    Building building;

    public BuildingAddress(Building building, String details) {
        this.building = building;
        this.details = details;
    }

    /**
     * Prefixing the empty string turns a null city name into the text "null" rather than throwing.
     */
    private String cityName() {
        return "" + building.getUlicaRef().getCityRef().getName();
    }

    private String streetLine() {
        // Street name, a space, then the building name, for example "Main 5"; details add ",
        // details", as in "Main 5, apt 3".
        String res = building.getUlicaRef().getName() + " " + building.getName();
        if (details != null && !details.equals(""))
            res = res + ", " + details;

        return res;
    }

    @Override
    public Address clone() {
        // A new object with the same building reference and details; the building itself is
        // shared.
        return new BuildingAddress(building, details);
    }

    public BaseAddress getBaseAddress() {
        return building;
    }

    @Override
    public SerializedLimeAddress toSerialized() {
        return new SerializedLimeBuildingAddress(building.getIdx(), details);
    }

    @Override
    public StoreSerializedAddress toStoreSerialized() {
        return null;
    }

    @Override
    public Point toPoint() {
        // A null building gives a null point instead of throwing.
        if (building != null)
            return new Point(building.getLatitude(), building.getLongitude());
        else
            return null;
    }

    public Integer getIcon() {
        return R.drawable.ic_home_grey600_24dp;
    }

    @Override
    public DisplayAddress toDisplayAddress() {
        return new DisplayAddress(getIcon(),"",streetLine(), cityName(), "");
    }
}
