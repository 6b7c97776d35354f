/*
 * Holds one car as sent by the server, with Jackson filling it through the setters and skipping
 * unknown keys. getRotate is marked @JsonIgnore, so it adds no rotate property to the JSON.
 * Equality looks at idx, waiting, azimuth and coord only. So two instances that differ in other
 * fields still count as equal, and hashCode uses a subset of those four fields.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AutoInfo {
    /**
     * Used by both equals and hashCode, together with coord.
     */
    private int idx;
    private Point coord;
    /**
     * getRotate returns this value unchanged. equals compares it with Float.compare, so NaN equals
     * NaN while 0.0f and -0.0f differ.
     */
    private float azimuth;
    private String auto_number;
    private String auto_model;
    private String auto_color;
    private int year;
    private String voditelname;
    private String voditel_phone;
    /**
     * Primitive numbers such as this one default to 0 when their keys are absent, so a missing
     * rating reads as 0.0.
     */
    private double rating;
    private int ratingcnt;
    private String transferCompanyDescrUser;
    private int waiting;
    private double distance;

    public AutoInfo() {
    }

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public Point getCoord() {
        return coord;
    }

    public void setCoord(Point coord) {
        this.coord = coord;
    }

    public float getAzimuth() {
        return azimuth;
    }

    public void setAzimuth(float azimuth) {
        this.azimuth = azimuth;
    }

    public String getAuto_number() {
        return auto_number;
    }

    public void setAuto_number(String auto_number) {
        this.auto_number = auto_number;
    }

    public String getAuto_model() {
        return auto_model;
    }

    public void setAuto_model(String auto_model) {
        this.auto_model = auto_model;
    }

    public String getAuto_color() {
        return auto_color;
    }

    public void setAuto_color(String auto_color) {
        this.auto_color = auto_color;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String getVoditelname() {
        return voditelname;
    }

    public void setVoditelname(String voditelname) {
        this.voditelname = voditelname;
    }

    public String getVoditel_phone() {
        return voditel_phone;
    }

    public void setVoditel_phone(String voditel_phone) {
        this.voditel_phone = voditel_phone;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public int getRatingcnt() {
        return ratingcnt;
    }

    public void setRatingcnt(int ratingcnt) {
        this.ratingcnt = ratingcnt;
    }

    public String getTransferCompanyDescrUser() {
        return transferCompanyDescrUser;
    }

    public void setTransferCompanyDescrUser(String transferCompanyDescrUser) {
        this.transferCompanyDescrUser = transferCompanyDescrUser;
    }

    public int getWaiting() {
        return waiting;
    }

    public void setWaiting(int waiting) {
        this.waiting = waiting;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    /** The marker's rotation on the map: the car's azimuth in degrees. */
    @JsonIgnore
    public float getRotate() {
        // Returns azimuth unchanged; @JsonIgnore keeps this getter out of Jackson's property list.
        return azimuth;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AutoInfo)) {
            return false;
        }
        AutoInfo a = (AutoInfo) o;
        // No other field is compared. Example: two objects with the same idx 7, the same coord,
        // azimuth 90.0 and waiting 0 are equal even if one has rating 4.5 and the other 4.8.
        // Objects.equals copes with a null coord on either side.
        return idx == a.idx && waiting == a.waiting && Float.compare(azimuth, a.azimuth) == 0 && Objects.equals(coord, a.coord);
    }

    @Override
    public int hashCode() {
        // Hashes only idx and coord, which equals also checks, so equal objects get equal hashes.
        // Objects that differ only in waiting or azimuth share a hash.
        return Objects.hash(idx, coord);
    }
}
