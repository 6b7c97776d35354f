/*
 * Position data shared by GeoResult and the place-details Result: a location type string and a
 * Location holding the coordinates.
 */
package lime.taxi.taxiclient.comm.google;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Geometry {
    /**
     * Reads the snake_case location_type key.
     */
    @JsonProperty("location_type")
    private String locationType;
    private Location location;

    public Geometry() {
    }

    public String getLocationType() {
        return locationType;
    }

    public void setLocationType(String locationType) {
        this.locationType = locationType;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }
}
