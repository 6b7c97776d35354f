/*
 * Holds one district as the server sends it in JSON, with unknown fields skipped: an idx, a name
 * and four bound_ coordinates. Jackson takes the JSON keys from the getter and setter names, so
 * bound_latne and the rest travel under exactly those underscored keys, and renaming an accessor
 * renames the key.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DistrictInfo {
    /**
     * Primitive, so a district whose JSON lacks idx reads as 0; the bound_ fields likewise default
     * to 0.0.
     */
    private int idx;
    private String name;
    private double bound_latne;
    private double bound_latsw;
    private double bound_lonne;
    private double bound_lonsw;

    public DistrictInfo() {
    }

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getBound_latne() {
        return bound_latne;
    }

    public void setBound_latne(double bound_latne) {
        this.bound_latne = bound_latne;
    }

    public double getBound_latsw() {
        return bound_latsw;
    }

    public void setBound_latsw(double bound_latsw) {
        this.bound_latsw = bound_latsw;
    }

    public double getBound_lonne() {
        return bound_lonne;
    }

    public void setBound_lonne(double bound_lonne) {
        this.bound_lonne = bound_lonne;
    }

    public double getBound_lonsw() {
        return bound_lonsw;
    }

    public void setBound_lonsw(double bound_lonsw) {
        this.bound_lonsw = bound_lonsw;
    }
}
