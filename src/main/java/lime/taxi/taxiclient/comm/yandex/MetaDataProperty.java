/*
 * Wraps the GeocoderMetaData object of a Yandex GeoObject.
 */
package lime.taxi.taxiclient.comm.yandex;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MetaDataProperty {
    /**
     * The key is capitalised in the JSON, hence the explicit name; without it, Jackson would look
     * for geocoderMetaData.
     */
    @JsonProperty("GeocoderMetaData")
    private GeocoderMetaData geocoderMetaData;

    public MetaDataProperty() {
    }

    public GeocoderMetaData getGeocoderMetaData() {
        return geocoderMetaData;
    }

    public void setGeocoderMetaData(GeocoderMetaData geocoderMetaData) {
        this.geocoderMetaData = geocoderMetaData;
    }
}
