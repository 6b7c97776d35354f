/*
 * One entry of a geocoding reply's results list as read by Jackson: type tags, geometry and
 * address parts. Any other keys are ignored.
 */
package lime.taxi.taxiclient.comm.google;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GeoResult {
    private List<String> types;
    private Geometry geometry;
    /**
     * Maps the JSON key address_components onto this field; types and geometry use their field
     * names as keys.
     */
    @JsonProperty("address_components")
    private List<AddressComponent> addressComponents;

    public GeoResult() {
    }

    public List<String> getTypes() {
        return types;
    }

    public void setTypes(List<String> types) {
        this.types = types;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public List<AddressComponent> getAddressComponents() {
        return addressComponents;
    }

    public void setAddressComponents(List<AddressComponent> addressComponents) {
        this.addressComponents = addressComponents;
    }
}
