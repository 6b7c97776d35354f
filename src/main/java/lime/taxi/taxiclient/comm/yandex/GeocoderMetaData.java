/*
 * Precision and kind strings of a Yandex geocoder hit, reached through MetaDataProperty. Both stay
 * null when absent, and unknown keys are ignored.
 */
package lime.taxi.taxiclient.comm.yandex;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GeocoderMetaData {
    private String precision;
    private String kind;

    public GeocoderMetaData() {
    }

    public String getPrecision() {
        return precision;
    }

    public void setPrecision(String precision) {
        this.precision = precision;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }
}
