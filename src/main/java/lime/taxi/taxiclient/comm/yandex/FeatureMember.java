/*
 * Wraps one geocoder hit in the featureMember list of a Yandex GeoObjectCollection.
 */
package lime.taxi.taxiclient.comm.yandex;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FeatureMember {
    /**
     * The hit sits under the capitalised GeoObject key, so the annotation is needed.
     */
    @JsonProperty("GeoObject")
    private GeoObject geoObject;

    public FeatureMember() {
    }

    public GeoObject getGeoObject() {
        return geoObject;
    }

    public void setGeoObject(GeoObject geoObject) {
        this.geoObject = geoObject;
    }
}
