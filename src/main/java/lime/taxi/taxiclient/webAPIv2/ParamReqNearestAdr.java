/*
 * Request for getNearestAdr: a ParamReqAuthRec, a Point, a radius and a limit, sent as JSON with
 * unknown fields skipped.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Asks for the known addresses nearest to a point, within radius (km), at most limit.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamReqNearestAdr {
    private ParamReqAuthRec authrec;
    private Point coord;
    /**
     * radius and limit are primitives, so leaving either one unset sends 0.0 or 0 rather than
     * omitting the value.
     */
    private double radius;
    private int limit;

    public ParamReqNearestAdr() {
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

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
