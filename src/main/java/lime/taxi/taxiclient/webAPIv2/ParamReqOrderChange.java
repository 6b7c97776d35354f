/*
 * Request for changeOrder: the inherited authrec and refid plus a map of string parameters.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamReqOrderChange extends ParamReqOrderRef {
    /**
     * Starts as an empty HashMap, so callers can put entries straight away; setMapParams replaces
     * it, and passing null leaves it null.
     */
    private Map<String, String> mapParams = new HashMap<>();

    public ParamReqOrderChange() {
    }

    public ParamReqOrderChange(ParamReqAuthRec authrec) {
        setAuthrec(authrec);
    }

    public Map<String, String> getMapParams() {
        return mapParams;
    }

    public void setMapParams(Map<String, String> mapParams) {
        this.mapParams = mapParams;
    }
}
