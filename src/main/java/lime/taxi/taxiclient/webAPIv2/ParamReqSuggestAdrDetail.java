/*
 * Request for getSuggestAdrDetail: a ParamReqAuthRec plus an int idx and a type string, sent as
 * JSON with unknown fields skipped.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Asks for the sub-points (entrances, terminals) of an address that has details.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamReqSuggestAdrDetail {
    private ParamReqAuthRec authrec;
    /**
     * idx is primitive and reads as 0 when absent, while type stays null unless set.
     */
    private int idx;
    private String type;

    public ParamReqSuggestAdrDetail() {
    }

    public ParamReqAuthRec getAuthrec() {
        return authrec;
    }

    public void setAuthrec(ParamReqAuthRec authrec) {
        this.authrec = authrec;
    }

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
