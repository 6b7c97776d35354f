/*
 * Request body with an auth record, an order reference and a start timestamp. Jackson reads and
 * writes it through the getter and setter pairs, and it skips JSON keys this class does not
 * declare.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamReqTrackData {
    private ParamReqAuthRec authrec;
    private String refId;
    /**
     * A Long rather than a long, so "not given" stays null and is not turned into 0, both when the
     * caller leaves it unset and when the JSON omits the key.
     */
    private Long starttimestamp;

    public ParamReqTrackData() {
    }

    public ParamReqAuthRec getAuthrec() {
        return authrec;
    }

    public void setAuthrec(ParamReqAuthRec authrec) {
        this.authrec = authrec;
    }

    public String getRefId() {
        return refId;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public Long getStarttimestamp() {
        return starttimestamp;
    }

    public void setStarttimestamp(Long starttimestamp) {
        this.starttimestamp = starttimestamp;
    }
}
