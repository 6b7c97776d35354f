/*
 * Request for getNearestMapAdr: a ParamReqAuthRec and a single Point, without the radius and limit
 * of ParamReqNearestAdr; unknown JSON fields are skipped.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamReqNearestMapAdr {
    private ParamReqAuthRec authrec;
    private Point coord;

    public ParamReqNearestMapAdr() {
    }

    public ParamReqAuthRec getAuthrec() {
        return authrec;
    }

    public void setAuthrec(ParamReqAuthRec authrec) {
        this.authrec = authrec;
    }

    public Point getCoord() {
        return coord;
    }

    public void setCoord(Point coord) {
        this.coord = coord;
    }
}
