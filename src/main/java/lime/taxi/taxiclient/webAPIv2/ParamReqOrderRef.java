package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** A request about one order of the client: who asks (authrec) and which order (its refid). */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class ParamReqOrderRef {
    private ParamReqAuthRec authrec;
    private String refid;

    public ParamReqAuthRec getAuthrec() {
        return authrec;
    }

    public void setAuthrec(ParamReqAuthRec authrec) {
        this.authrec = authrec;
    }

    public String getRefid() {
        return refid;
    }

    public void setRefid(String refid) {
        this.refid = refid;
    }
}
