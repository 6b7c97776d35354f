/*
 * The two display texts of an autocomplete prediction, bound by Jackson from main_text and
 * secondary_text.
 */
package lime.taxi.taxiclient.comm.google.placesuggest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StructuredFormatting {
    /**
     * Both fields stay null when their keys are absent. The annotations, not the field names,
     * decide which JSON keys are read.
     */
    @JsonProperty("main_text")
    private String mainText;
    @JsonProperty("secondary_text")
    private String secondaryText;

    public StructuredFormatting() {
    }

    public String getMainText() {
        return mainText;
    }

    public void setMainText(String mainText) {
        this.mainText = mainText;
    }

    public String getSecondaryText() {
        return secondaryText;
    }

    public void setSecondaryText(String secondaryText) {
        this.secondaryText = secondaryText;
    }
}
