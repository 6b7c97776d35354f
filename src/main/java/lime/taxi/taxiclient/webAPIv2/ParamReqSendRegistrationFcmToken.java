/*
 * Request for sendRegistrationFcmToken: only a token string and an int configid, with no
 * ParamReqAuthRec, sent as JSON with unknown fields skipped.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamReqSendRegistrationFcmToken {
    private String token;
    /**
     * Reads as 0 when the JSON omits it.
     */
    private int configid;

    public ParamReqSendRegistrationFcmToken() {
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getConfigid() {
        return configid;
    }

    public void setConfigid(int configid) {
        this.configid = configid;
    }
}
