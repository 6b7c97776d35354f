/*
 * Track response with a coordinate list and the timestamp of its last point. Unknown keys are
 * ignored.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamRespTrackData {
    private List<Point> coords;
    /**
     * A Long, so a missing value stays null and is not confused with 0.
     */
    private Long lastTimestamp;

    public ParamRespTrackData() {
    }

    public List<Point> getCoords() {
        return coords;
    }

    public void setCoords(List<Point> coords) {
        this.coords = coords;
    }

    public Long getLastTimestamp() {
        return lastTimestamp;
    }

    public void setLastTimestamp(Long lastTimestamp) {
        this.lastTimestamp = lastTimestamp;
    }
}
