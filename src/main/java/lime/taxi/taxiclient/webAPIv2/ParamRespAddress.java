/*
 * Response holding a list of RespAddressInfo entries, bound by Jackson, with unknown keys ignored.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamRespAddress {
    /**
     * Stays null, not empty, when the JSON has no adrlist key.
     */
    private List<RespAddressInfo> adrlist;

    public ParamRespAddress() {
    }

    public List<RespAddressInfo> getAdrlist() {
        return adrlist;
    }

    public void setAdrlist(List<RespAddressInfo> adrlist) {
        this.adrlist = adrlist;
    }
}
