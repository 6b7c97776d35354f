/*
 * Request for mapRouting: a ParamReqAuthRec and a list of Point objects, sent as JSON with unknown
 * fields skipped.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamReqMapRouting {
    private ParamReqAuthRec authrec;
    private List<Point> points;

    public ParamReqMapRouting() {
    }

    public ParamReqMapRouting(ParamReqAuthRec authrec, List<Point> points) {
        this.authrec = authrec;
        // Stores the list reference as given, so any change the caller later makes to that list is
        // seen by this request.
        this.points = points;
    }

    public ParamReqAuthRec getAuthrec() {
        return authrec;
    }

    public void setAuthrec(ParamReqAuthRec authrec) {
        this.authrec = authrec;
    }

    public List<Point> getPoints() {
        return points;
    }

    public void setPoints(List<Point> points) {
        this.points = points;
    }
}
