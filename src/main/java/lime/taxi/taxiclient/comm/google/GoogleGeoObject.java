/*
 * Top level of a geocoding reply as read by Jackson; only results is kept.
 */
package lime.taxi.taxiclient.comm.google;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * A reply of the Google geocoding API (geocode/json).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GoogleGeoObject {
    /**
     * Stays null when the reply has no results key.
     */
    private List<GeoResult> results;

    public GoogleGeoObject() {
    }

    public List<GeoResult> getResults() {
        return results;
    }

    public void setResults(List<GeoResult> results) {
        this.results = results;
    }
}
