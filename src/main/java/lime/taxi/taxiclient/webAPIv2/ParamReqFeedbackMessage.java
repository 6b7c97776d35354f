package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamReqFeedbackMessage {
    private ParamReqAuthRec authrec;
    private String refid;
    private String theme;
    private String message;

    public ParamReqFeedbackMessage() {
    }

    public ParamReqFeedbackMessage(ParamReqAuthRec authrec, String refid, String theme, String message) {
        this.authrec = authrec;
        this.refid = refid;
        this.theme = theme;
        this.message = message;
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

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
