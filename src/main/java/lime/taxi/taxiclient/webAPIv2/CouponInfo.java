/*
 * Holds one coupon as exchanged with the server in JSON: its idx, name, nominal and end date, with
 * unknown JSON fields skipped on reading. The end date is written and read through the
 * DateSerializer and DateDeserializer pair, and compareTo gives coupons a natural order, so a list
 * of them can be sorted directly.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Date;

import lime.taxi.key.lib.utils.DateDeserializer;
import lime.taxi.key.lib.utils.DateSerializer;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CouponInfo implements Comparable<CouponInfo> {
    private Integer idx;
    private String name;
    private double nominal;
    @JsonSerialize(using = DateSerializer.class)
    @JsonDeserialize(using = DateDeserializer.class)
    private Date dateEnd;

    public CouponInfo() {
    }

    public Integer getIdx() {
        return idx;
    }

    public void setIdx(Integer idx) {
        this.idx = idx;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getNominal() {
        return nominal;
    }

    public void setNominal(double nominal) {
        this.nominal = nominal;
    }

    public Date getDateEnd() {
        return dateEnd;
    }

    public void setDateEnd(Date dateEnd) {
        this.dateEnd = dateEnd;
    }

    /**
     * The order the coupon lists show: the soonest end date first (no end date last), and among
     * equal dates the highest nominal first, as pickBestCoupon prefers them.
     */
    @Override
    public int compareTo(CouponInfo other) {
        // When both dates are present and differ, the earlier date sorts first, whatever the
        // nominals are.
        if (dateEnd != null && other.dateEnd != null && !dateEnd.equals(other.dateEnd))
            return dateEnd.compareTo(other.dateEnd);
        // A coupon with no end date sorts after any dated one; the next check mirrors this, so
        // comparing in either direction agrees.
        if (dateEnd == null && other.dateEnd != null)
            return 1;
        if (dateEnd != null && other.dateEnd == null)
            return -1;
        // Reached only when the dates are equal or both absent; the arguments are swapped so that
        // the larger nominal sorts first, e.g. this=100 against other=200 gives
        // Double.compare(200, 100) = 1, placing the 100 coupon after.
        return Double.compare(other.nominal, nominal);
    }
}
