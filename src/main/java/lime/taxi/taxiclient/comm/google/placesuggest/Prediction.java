/*
 * One autocomplete suggestion: its type tags, the place id, and the display text split into a main
 * part and a secondary part.
 */
package lime.taxi.taxiclient.comm.google.placesuggest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Prediction {
    private List<String> types;
    /**
     * Bound to the snake_case place_id key by the annotation. The types field keeps its own name
     * as its key.
     */
    @JsonProperty("place_id")
    private String placeId;
    /**
     * Maps the nested structured_formatting object onto StructuredFormatting.
     */
    @JsonProperty("structured_formatting")
    private StructuredFormatting structuredFormatting;

    public Prediction() {
    }

    public List<String> getTypes() {
        return types;
    }

    public void setTypes(List<String> types) {
        this.types = types;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public StructuredFormatting getStructuredFormatting() {
        return structuredFormatting;
    }

    public void setStructuredFormatting(StructuredFormatting structuredFormatting) {
        this.structuredFormatting = structuredFormatting;
    }
}
