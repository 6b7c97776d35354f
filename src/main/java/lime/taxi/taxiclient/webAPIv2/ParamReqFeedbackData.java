package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamReqFeedbackData {
    private ParamReqAuthRec authrec;
    private String refid;

    public ParamReqFeedbackData() {
    }

    public ParamReqFeedbackData(ParamReqAuthRec authrec, String refid) {
        this.authrec = authrec;
        this.refid = refid;
    }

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
