/*
 * Request for requestPin: a phone, an int configid and a secret string, sent as JSON without any
 * ParamReqAuthRec, with unknown fields skipped.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamReqRequestPin {
    private String phone;
    private int configid;
    private String secret;

    public ParamReqRequestPin() {
    }

    /**
     * Two of the three parameters are Strings, so swapping phone and secret still compiles; keep
     * the order phone, configid, secret.
     */
    public ParamReqRequestPin(String phone, int configid, String secret) {
        this.phone = phone;
        this.configid = configid;
        this.secret = secret;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getConfigid() {
        return configid;
    }

    public void setConfigid(int configid) {
        this.configid = configid;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }
}
