/*
 * Response holding RouteSegment entries in list order. The list is null when absent, and unknown
 * keys are ignored.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamRespMapRouting {
    private List<RouteSegment> segments;

    public ParamRespMapRouting() {
    }

    public List<RouteSegment> getSegments() {
        return segments;
    }

    public void setSegments(List<RouteSegment> segments) {
        this.segments = segments;
    }
}
