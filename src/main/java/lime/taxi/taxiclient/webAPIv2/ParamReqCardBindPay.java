/*
 * Request for payBindCard and payByCash: it inherits authrec and refid from ParamReqOrderRef and
 * adds a binding string and an int tip.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamReqCardBindPay extends ParamReqOrderRef {
    private String binding;
    /**
     * Primitive, so an unset tip is sent as 0.
     */
    private int tip;

    public ParamReqCardBindPay() {
    }

    public String getBinding() {
        return binding;
    }

    public void setBinding(String binding) {
        this.binding = binding;
    }

    public int getTip() {
        return tip;
    }

    public void setTip(int tip) {
        this.tip = tip;
    }
}
