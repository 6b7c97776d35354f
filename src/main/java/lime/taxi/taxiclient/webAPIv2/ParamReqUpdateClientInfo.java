/*
 * Request body that pairs the auth record with a push token string. Jackson binds it by accessor
 * names and ignores unknown keys when reading.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamReqUpdateClientInfo {
    private ParamReqAuthRec authrec;
    /**
     * A null token is kept as null, and whether it is sent as a JSON null depends on the mapper's
     * settings.
     */
    private String tokenpush;

    public ParamReqUpdateClientInfo() {
    }

    public ParamReqAuthRec getAuthrec() {
        return authrec;
    }

    public void setAuthrec(ParamReqAuthRec authrec) {
        this.authrec = authrec;
    }

    public String getTokenpush() {
        return tokenpush;
    }

    public void setTokenpush(String tokenpush) {
        this.tokenpush = tokenpush;
    }
}
