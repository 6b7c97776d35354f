/*
 * Bundles a version string with a map of string keys to string values, sent as JSON with unknown
 * fields skipped; ParamReqOrder carries one as its formData.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamReqFormData {
    private String version;
    private Map<String, String> data;

    public ParamReqFormData() {
    }

    public ParamReqFormData(String version, Map<String, String> data) {
        this.version = version;
        // Keeps the given map itself rather than a copy, so later changes the caller makes to that
        // map show up in this request.
        this.data = data;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Map<String, String> getData() {
        return data;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }
}
