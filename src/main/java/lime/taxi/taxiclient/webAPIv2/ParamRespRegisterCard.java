/*
 * Card-registration response with public fields: a nested success record, a URL and a string map.
 * The class is Serializable and has no accessors.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamRespRegisterCard implements Serializable {
    public ParamRespSucces result;
    public String url;
    /**
     * Null when the JSON has no ext object. Absent and empty maps are different.
     */
    public Map<String, String> ext;

    public ParamRespRegisterCard() {
    }
}
