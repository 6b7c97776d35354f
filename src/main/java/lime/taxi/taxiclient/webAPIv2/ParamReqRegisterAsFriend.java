/*
 * Request for registerAsFriend: a ParamReqAuthRec and a promoCode string, sent as JSON with
 * unknown fields skipped; it does not extend ParamReqOrderRef, so no refid goes with it.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamReqRegisterAsFriend {
    private ParamReqAuthRec authrec;
    private String promoCode;

    public ParamReqRegisterAsFriend() {
    }

    public ParamReqAuthRec getAuthrec() {
        return authrec;
    }

    public void setAuthrec(ParamReqAuthRec authrec) {
        this.authrec = authrec;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }
}
