package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The point on the map that the server snaps a chosen point to.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamRespNearestMapAdr {
    private Point point;

    public ParamRespNearestMapAdr() {
    }

    public Point getPoint() {
        return point;
    }

    public void setPoint(Point point) {
        this.point = point;
    }
}
