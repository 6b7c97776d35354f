package lime.taxi.taxiclient.comm.yandex;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A point of the Yandex geocoder: "longitude latitude".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GeoPoint {
    private String pos;

    public GeoPoint() {
    }

    public String getPos() {
        return pos;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }
}
