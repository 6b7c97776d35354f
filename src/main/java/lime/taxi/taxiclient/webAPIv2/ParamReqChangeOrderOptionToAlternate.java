/*
 * Request for doChangeOrderOptionToAlternate: the order's authrec and refid from ParamReqOrderRef
 * plus an offerCost.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.math.BigDecimal;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamReqChangeOrderOptionToAlternate extends ParamReqOrderRef {
    /**
     * A BigDecimal, so it can be null and keeps exact decimal digits.
     */
    private BigDecimal offerCost;

    public ParamReqChangeOrderOptionToAlternate() {
    }

    public BigDecimal getOfferCost() {
        return offerCost;
    }

    public void setOfferCost(BigDecimal offerCost) {
        this.offerCost = offerCost;
    }
}
