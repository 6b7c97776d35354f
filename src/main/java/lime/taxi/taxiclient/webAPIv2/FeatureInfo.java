/*
 * Holds one extra feature of an order option, with unknown JSON fields skipped: idx, name,
 * comment, cost and a Boolean value. createCopy builds a fresh list of new FeatureInfo objects
 * field by field, so setting value on a copy leaves the objects of the source list unchanged.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FeatureInfo {
    private int idx;
    private String name;
    private String comment;
    private BigDecimal cost;
    /**
     * Boxed, so it can be null as well as true or false.
     */
    private Boolean value;

    public FeatureInfo() {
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

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public BigDecimal getCost() {
        return cost;
    }

    public void setCost(BigDecimal cost) {
        this.cost = cost;
    }

    public Boolean getValue() {
        return value;
    }

    public void setValue(Boolean value) {
        this.value = value;
    }

    /** Copies of the features, so a screen can change their values without touching the originals. */
    public static List<FeatureInfo> createCopy(List<FeatureInfo> list) {
        // A null input list yields an empty list rather than null.
        List<FeatureInfo> res = new ArrayList<>();
        if (list != null) {
            for (FeatureInfo f : list) {
                FeatureInfo c = new FeatureInfo();
                c.idx = f.idx;
                c.name = f.name;
                c.comment = f.comment;
                // BigDecimal, String and Boolean are immutable, so sharing these references cannot
                // carry a copy's later changes over to the original.
                c.cost = f.cost;
                c.value = f.value;
                res.add(c);
            }
        }
        return res;
    }
}
