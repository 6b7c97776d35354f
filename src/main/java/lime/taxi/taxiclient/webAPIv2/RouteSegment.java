package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One leg of a route: its geometry as an encoded polyline (precision 5).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RouteSegment {
    private String geometry;

    public RouteSegment() {
    }

    public String getGeometry() {
        return geometry;
    }

    public void setGeometry(String geometry) {
        this.geometry = geometry;
    }
}
