/*
 * Request for sendFeedbackMessage: the inherited authrec and refid plus a theme and the message
 * text, with unknown JSON fields skipped.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamReqFeedbackMessage extends ParamReqOrderRef {
    private String theme;
    private String message;

    public ParamReqFeedbackMessage() {
    }

    /**
     * The inherited fields are private to ParamReqOrderRef, so they are set through their setters,
     * while theme and message are assigned directly.
     */
    public ParamReqFeedbackMessage(ParamReqAuthRec authrec, String refid, String theme, String message) {
        setAuthrec(authrec);
        setRefid(refid);
        this.theme = theme;
        this.message = message;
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
