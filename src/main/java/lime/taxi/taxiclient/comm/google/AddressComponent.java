/*
 * Holds one address part of a Google result for Jackson, namely its long name and type tags, with
 * unknown JSON keys skipped.
 */
package lime.taxi.taxiclient.comm.google;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AddressComponent {
    /**
     * Binds the snake_case long_name key to the camelCase field.
     */
    @JsonProperty("long_name")
    private String longName;
    private List<String> types;

    public AddressComponent() {
    }

    public String getLongName() {
        return longName;
    }

    public void setLongName(String longName) {
        this.longName = longName;
    }

    public List<String> getTypes() {
        return types;
    }

    public void setTypes(List<String> types) {
        this.types = types;
    }
}
