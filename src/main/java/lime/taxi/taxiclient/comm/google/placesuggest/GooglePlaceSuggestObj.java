/*
 * Top level of an autocomplete reply as read by Jackson, keeping just the predictions list.
 */
package lime.taxi.taxiclient.comm.google.placesuggest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * A reply of the Google place autocomplete API (place/autocomplete/json).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GooglePlaceSuggestObj {
    /**
     * Null if the reply has no predictions key; an empty JSON array gives an empty list.
     */
    private List<Prediction> predictions;

    public GooglePlaceSuggestObj() {
    }

    public List<Prediction> getPredictions() {
        return predictions;
    }

    public void setPredictions(List<Prediction> predictions) {
        this.predictions = predictions;
    }
}
