/*
 * Request body for getInfoAdr: a ParamReqAuthRec plus a list of ParamShortAddressInfo entries,
 * with unknown JSON fields skipped.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamReqAddressInfoList {
    private ParamReqAuthRec authRec;
    /**
     * Starts as an empty ArrayList, so a fresh request holds an empty list rather than null unless
     * setAddressInfoList replaces it.
     */
    private List<ParamShortAddressInfo> addressInfoList = new ArrayList<>();

    public ParamReqAddressInfoList() {
    }

    public ParamReqAuthRec getAuthRec() {
        return authRec;
    }

    public void setAuthRec(ParamReqAuthRec authRec) {
        this.authRec = authRec;
    }

    public List<ParamShortAddressInfo> getAddressInfoList() {
        return addressInfoList;
    }

    public void setAddressInfoList(List<ParamShortAddressInfo> addressInfoList) {
        this.addressInfoList = addressInfoList;
    }
}
