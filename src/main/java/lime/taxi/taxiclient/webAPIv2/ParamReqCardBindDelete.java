/*
 * Request for deleteBindCard: the client's ParamReqAuthRec and a binding string, sent as JSON with
 * unknown fields skipped. Unlike ParamReqCardBindPay, it does not extend ParamReqOrderRef, so it
 * carries no refid.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamReqCardBindDelete {
    private ParamReqAuthRec authrec;
    private String binding;

    public ParamReqCardBindDelete() {
    }

    public ParamReqAuthRec getAuthrec() {
        return authrec;
    }

    public void setAuthrec(ParamReqAuthRec authrec) {
        this.authrec = authrec;
    }

    public String getBinding() {
        return binding;
    }

    public void setBinding(String binding) {
        this.binding = binding;
    }
}
