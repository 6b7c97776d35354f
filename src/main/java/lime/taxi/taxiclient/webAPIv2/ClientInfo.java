/*
 * Bound by Jackson, with unknown keys ignored.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The client's bonus balance and invite code.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ClientInfo {
    /**
     * Primitive, so an absent key reads as 0.0, not null.
     */
    private double bonusSum;
    /**
     * Null when its key is absent.
     */
    private String refInviterCode;

    public ClientInfo() {
    }

    public double getBonusSum() {
        return bonusSum;
    }

    public void setBonusSum(double bonusSum) {
        this.bonusSum = bonusSum;
    }

    public String getRefInviterCode() {
        return refInviterCode;
    }

    public void setRefInviterCode(String refInviterCode) {
        this.refInviterCode = refInviterCode;
    }
}
