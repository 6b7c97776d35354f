/*
 * Address of a named place from the local address base, with optional details. Its icon comes from
 * the place category's icon file name through PlacesIcons, and any missing or unknown name falls
 * back to the plain place icon. The display shows the place label, then a line with the city and,
 * when both are known, the street and building. Coordinates come from the place itself, or else
 * from its building.
 */
package lime.taxi.key.lib.ngui.address.old;

import lime.taxi.key.id14.R;
import lime.taxi.key.lib.dao.addressbase.old.Place;
import lime.taxi.key.lib.ngui.address.Address;
import lime.taxi.key.lib.ngui.address.DisplayAddress;
import lime.taxi.key.lib.ngui.address.PlacesIcons;
import lime.taxi.key.lib.ngui.address.storeserialized.StoreSerializedAddress;
import lime.taxi.taxiclient.webAPIv2.Point;
import lime.taxi.taxiclient.webAPIv2.SerializedLimeAddress;
import lime.taxi.taxiclient.webAPIv2.SerializedLimePlaceAddress;

public class PlaceAddress extends LimeAddress {
    Place place;

    public PlaceAddress(Place place, String details) {
        this.place = place;
        this.details = details;
    }

    private Integer getIcon() {
        // A missing category or a null icon file name both go straight to the default icon.
        if (getPlace().getPlacesCatRef() != null && getPlace().getPlacesCatRef().getIconfilename() != null) {
            String iconFileName = getPlace().getPlacesCatRef().getIconfilename();
            try {
                // The lookup matches exact constant names: "cafe" gives the cafe icon, while
                // "Cafe" or "coffee" throw and fall through to the default.
                PlacesIcons desc = PlacesIcons.valueOf(iconFileName);
                return desc.getIconRes();
            } catch (IllegalArgumentException e) {
                return R.drawable.ic_place_grey600_24dp;
            }
        } else
            return R.drawable.ic_place_grey600_24dp;
    }

    private String cityLine() {
        String res = place.getCityRef().getName();
        String street = streetName();
        String building = buildingName();

        // Street and building are added only when both are non-empty. City "Springfield", street
        // "Main" and building "5" give "Springfield, Main, 5". With no building reference,
        // streetName gives "" and buildingName gives null, so only "Springfield" shows.
        if (street != null && building != null && !street.equals("") && !building.equals(""))
            res = res + ", " + street + ", " + building;
        return res;
    }

    private String streetName() {
        // Returns "" rather than null when the building or street is missing; the check in
        // cityLine treats both the same way.
        if (place.getBuildingRef() == null)
            return "";
        if (place.getBuildingRef().getUlicaRef() == null)
            return "";

        return place.getBuildingRef().getUlicaRef().getName().trim();

    }

    private String placeLabel() { // place, details
        String res = place.getName();
        if (details != null && !details.equals(""))
            res = res + ", " + details;

        return res;
    }

    private String buildingName() {
        if (place.getBuildingRef() == null)
            return null;

        String res = place.getBuildingRef().getName();
        // A building with no name gives null, which cityLine treats like an empty value.
        if (res == null)
            return null;


        return res.trim();
    }

    @Override
    public Address clone() {
        return new PlaceAddress(place, details);
    }

    public Place getPlace() {
        return place;
    }

    @Override
    public SerializedLimeAddress toSerialized() {
        return new SerializedLimePlaceAddress(place.getIdx(), details);
    }

    @Override
    public StoreSerializedAddress toStoreSerialized() {
        return null;
    }

    public Place getBaseAddress() {
        return place;
    }

    @Override
    public Point toPoint() {
        // Place coordinates count only when both are non-zero. Latitude 0 with longitude 30 is
        // treated as missing, so the building's point is used instead.
        if (place != null && place.getLatitude() != 0 && place.getLongitude() != 0)
            return new Point(place.getLatitude(), place.getLongitude());
        else if (place != null && place.getBuildingRef() != null) {
            // The building's coordinates are returned without checking them for zero.
            return new Point(place.getBuildingRef().getLatitude(), place.getBuildingRef().getLongitude());
        } else
            return null;
    }

    @Override
    public DisplayAddress toDisplayAddress() {
        return new DisplayAddress(getIcon(),"", placeLabel(), cityLine(), "");
    }
}
