/*
 * One place from a Google place-details reply, held inside GooglePlaceByIdObj. It reuses
 * AddressComponent and Geometry from the geocoding classes, so both replies parse address parts
 * and position the same way.
 */
package lime.taxi.taxiclient.comm.google.placebyid;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lime.taxi.taxiclient.comm.google.AddressComponent;
import lime.taxi.taxiclient.comm.google.Geometry;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Result {
    private List<String> types;
    private String name;
    /**
     * Read from the address_components key. The other fields take their own names as keys, and
     * unknown keys are skipped.
     */
    @JsonProperty("address_components")
    private List<AddressComponent> addressComponents;
    private Geometry geometry;

    public Result() {
    }

    public List<String> getTypes() {
        return types;
    }

    public void setTypes(List<String> types) {
        this.types = types;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<AddressComponent> getAddressComponents() {
        return addressComponents;
    }

    public void setAddressComponents(List<AddressComponent> addressComponents) {
        this.addressComponents = addressComponents;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }
}
