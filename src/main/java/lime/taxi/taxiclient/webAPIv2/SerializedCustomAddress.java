/*
 * A point address with a user-given name, tagged "custom" in JSON. Latitude, longitude and
 * accuracy live in SerializedPointAddress.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SerializedCustomAddress extends SerializedPointAddress {
    private String name;

    /**
     * Jackson builds the object through this constructor and the setters.
     */
    public SerializedCustomAddress() {
    }

    public SerializedCustomAddress(double latitude, double longitude, int accuracy, String name) {
        super(latitude, longitude, accuracy);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getType() {
        // Must equal the name registered for this class in SerializedAddress's JsonSubTypes.
        return "custom";
    }
}
