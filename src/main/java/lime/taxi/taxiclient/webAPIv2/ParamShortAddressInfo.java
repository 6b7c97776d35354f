/*
 * An index paired with a type string, bound by Jackson with unknown keys ignored.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamShortAddressInfo {
    private int idx;
    private String type;

    public ParamShortAddressInfo() {
    }

    /**
     * Sets both fields at once. The no-argument constructor, which Jackson uses, leaves idx at 0
     * and type null.
     */
    public ParamShortAddressInfo(int idx, String type) {
        this.idx = idx;
        this.type = type;
    }

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
